/*
 * Lists the dictionaries offered by the server and lets a purchased user download or delete each
 * one. loadDictionaries fetches the entities, wraps each in a DictionaryFlexibleItem backed by
 * dictionaryList, and marks installed ones as selected. Clicking an item either opens the purchase
 * screen, asks to delete an installed dictionary, or calls downloadDictionary. That method streams
 * the archive with FileDownloader, then writes info.json, unzips the archive and flags the row.
 * The two progress dialogs must exist before either flow runs, so initProgressDialogs runs in
 * onCreate ahead of loadDictionaries.
 */
package com.jalrefen.screentranslator.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.Toast
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.jalrefen.screentranslator.R
import com.jalrefen.screentranslator.adapter.DictionaryFlexibleItem
import com.jalrefen.screentranslator.rest.ServerUtils
import com.jalrefen.screentranslator.util.AppHelper
import com.jalrefen.screentranslator.util.DictionaryStorage
import com.jalrefen.screentranslator.util.PurchaseHelper
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.jetbrains.anko.alert
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.ArrayList

class DictionariesActivity : AppCompatActivity() {
	lateinit var toolbar: Toolbar
	lateinit var list: RecyclerView
	lateinit var adapter: FlexibleAdapter<DictionaryFlexibleItem>
	/**
	 * The adapter is built over this list, so list indices equal adapter positions; click handlers
	 * index it with the position they receive.
	 */
	val dictionaryList: MutableList<DictionaryFlexibleItem> = ArrayList()
	lateinit var progressDialogDictionaries: ProgressDialog
	lateinit var progressDialogDownloadingDict: ProgressDialog

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_dictionaries)
		toolbar = findViewById(R.id.toolbar) as Toolbar
		list = findViewById(R.id.list) as RecyclerView

		// Called before any FileDownloader.getImpl().create in this activity.
		FileDownloader.setup(this)
		list.layoutManager = LinearLayoutManager(this)
		adapter = FlexibleAdapter(dictionaryList)
		list.adapter = adapter

		// Must precede loadDictionaries, which shows progressDialogDictionaries; reading an unset
		// lateinit property would throw.
		initProgressDialogs()

		setSupportActionBar(toolbar)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		supportActionBar!!.setDisplayShowHomeEnabled(true)

		loadDictionaries()
	}

	override fun onResume() {
		super.onResume()
	}

	companion object {

		fun createIntent(context: Context): Intent = Intent(context, DictionariesActivity::class.java)
	}

	/**
	 * Id of the most recent download task, read by the cancel button to pause it.
	 */
	var downloadTaskId: Int = 0

	private fun downloadDictionary(url: String, fileName: String, dictId: String, entity: ServerUtils.ServerApi.DictionaryEntity, position: Int) {
		val path = DictionaryStorage.getDictionariesPath(this) + dictId + "/" + fileName
		val dictDir = filesDir.absolutePath + "/dict/" + dictId + "/"
		// Canonical paths resolve segments such as "..", so a dictId or file name that climbs out
		// of the dictionary folders is rejected with an error toast and nothing is downloaded.
		if (!isInsideDir(DictionaryStorage.getDictionariesPath(this), path)
				|| !isInsideDir(filesDir.absolutePath + "/dict/", dictDir)) {
			Toast.makeText(this, R.string.error_response_is_not_success, Toast.LENGTH_SHORT).show()
			return
		}
		progressDialogDownloadingDict.progress = 0
		progressDialogDownloadingDict.show()

		// Re-enabled on every start because completed disables it.
		progressDialogDownloadingDict.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = true
		downloadTaskId = FileDownloader.getImpl().create(url).addHeader("token", "123")
				.setPath(path).setListener(object : FileDownloadListener() {

					// Steps run in order: info.json, unzip into the same folder, remove the
					// archive, then mark the row installed.
					override fun completed(task: BaseDownloadTask) {
						progressDialogDownloadingDict.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = false
						// Store the dictionary info next to the unpacked files, then drop the downloaded archive
						AppHelper.writeToFile(DictionaryStorage.toJson(entity),
								filesDir.absolutePath + "/dict/" + dictId + "/info.json", this@DictionariesActivity)
						AppHelper.unzip(task.path, filesDir.absolutePath + "/dict/" + dictId + "/")
						File(path).delete()
						val item = adapter.getItem(position)
						item.isSelected = true
						adapter.notifyItemChanged(position)

						progressDialogDownloadingDict.dismiss()
					}

					override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

					}

					override fun error(task: BaseDownloadTask, e: Throwable) {
						progressDialogDownloadingDict.dismiss()
						Toast.makeText(this@DictionariesActivity, "Downloading error: " + e.message,
								Toast.LENGTH_SHORT).show()
						e.printStackTrace()
					}

					override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
						// A server that sends no length leaves the total unknown (zero or less), and the bar as it is.
						if (totalBytes > 0) progressDialogDownloadingDict.progress = Math.round((soFarBytes.toLong() * 100 / totalBytes).toFloat())
					}

					override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

					}

					override fun warn(task: BaseDownloadTask) {

					}
				}).start()
	}

	/**
	 * The separator appended to the base keeps a sibling such as "/data/dictX" from passing as
	 * inside "/data/dict"; the base directory itself returns false.
	 */
	private fun isInsideDir(baseDir: String, path: String): Boolean {
		val base = File(baseDir).canonicalFile
		val target = File(path).canonicalFile
		return target.path.startsWith(base.path + File.separator)
	}

	/**
	 * Both dialogs are non-cancelable, so they close only through code or the Cancel button. The
	 * download dialog shows a 0 to 100 horizontal bar.
	 */
	private fun initProgressDialogs() {
		progressDialogDictionaries = ProgressDialog(this)
		progressDialogDictionaries.setCancelable(false)
		progressDialogDictionaries.setMessage(getString(R.string.please_wait_dict_info_refreshing))
		progressDialogDictionaries.setTitle(getString(R.string.please_wait))

		progressDialogDownloadingDict = ProgressDialog(this)
		progressDialogDownloadingDict.setCancelable(false)
		progressDialogDownloadingDict.max = 100
		// Cancel resets the bar, pauses the tracked task and then every running task, and tells
		// the user.
		progressDialogDownloadingDict.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
				DialogInterface.OnClickListener { dialog, button ->
					progressDialogDownloadingDict.progress = 0
					progressDialogDownloadingDict.dismiss()
					FileDownloader.getImpl().pause(downloadTaskId)
					FileDownloader.getImpl().pauseAll()
					Toast.makeText(this, R.string.canceled, Toast.LENGTH_SHORT).show()
				})
		progressDialogDownloadingDict.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
		progressDialogDownloadingDict.setMessage(getString(R.string.please_wait_dict_info_refreshing))
		progressDialogDownloadingDict.setTitle(getString(R.string.please_wait))
	}

	/**
	 * Keeps the blocking dialog up until the server answers; both the failure path and a
	 * non-success response close the activity.
	 */
	private fun loadDictionaries() {
		progressDialogDictionaries.show()

		ServerUtils.newInstance().getDictionaries("123").enqueue(object : Callback<List<ServerUtils.ServerApi.DictionaryEntity>> {
			override fun onResponse(call: Call<List<ServerUtils.ServerApi.DictionaryEntity>>,
			                        response: Response<List<ServerUtils.ServerApi.DictionaryEntity>>) {

				progressDialogDictionaries.dismiss()
				if (response.isSuccessful) {
					val data = response.body()!!

					// Each listener captures this iteration's entity, its index i and its
					// flexibleItem.
					for (i in 0..data.size-1){
						val item = data[i]
						val flexibleItem = DictionaryFlexibleItem()
						flexibleItem.setDictionaryEntity(item)
						flexibleItem.itemClickListener = object : DictionaryFlexibleItem.OnItemClickListener {
							override fun onItemClick(position: Int) {

								// Unpurchased users are sent to PurchaseActivity instead of
								// downloading or deleting.
								if (!PurchaseHelper.isPurchased(this@DictionariesActivity)) {
									startActivity(PurchaseActivity.createIntent(this@DictionariesActivity))
								} else {
									// A selected item means an installed dictionary, so a click
									// offers deletion; otherwise it starts a download.
									if (flexibleItem.isSelected) {
										alert(getString(R.string.are_you_sure_delete_dict_),
												getString(R.string.attention)) {
											positiveButton(android.R.string.yes) {
												// The row is cleared only when DictionaryStorage
												// reports the deletion succeeded.
												if (DictionaryStorage.deleteDictionary(dictionaryList[position].dictionaryEntity.id, this@DictionariesActivity)) {
													dictionaryList[position].isSelected = false
													adapter.notifyItemChanged(position)
												}
											}
											negativeButton(android.R.string.no) { it.dismiss() }
										}.show()
									} else {
										val file = dictionaryList[position].dictionaryEntity.file
										val dictId = dictionaryList[position].dictionaryEntity.id
										downloadDictionary(file, AppHelper.getUrlFileName(file), dictId, item, i)
									}
								}
							}
						}
						// Selection reflects whether the dictionary is already on the device.
						flexibleItem.isSelected = DictionaryStorage.isInstalled(item.id, this@DictionariesActivity)
						dictionaryList.add(flexibleItem)
					}
					// Refreshes the whole list once, after all items are added.
					adapter.notifyDataSetChanged()
				} else {
					Toast.makeText(this@DictionariesActivity, R.string.error_response_is_not_success, Toast.LENGTH_SHORT).show()
					finish()
				}
			}

			override fun onFailure(call: Call<List<ServerUtils.ServerApi.DictionaryEntity>>, t: Throwable) {
				progressDialogDictionaries.dismiss()
				Toast.makeText(this@DictionariesActivity, resources.getString(R.string.error_) + t.message, Toast.LENGTH_SHORT).show()
				com.orhanobut.logger.Logger.e(t.message.toString())
				finish()
			}
		})
	}

	/**
	 * The toolbar's up arrow acts like the back button and reports the event as handled.
	 */
	override fun onSupportNavigateUp(): Boolean {
		onBackPressed()
		return true
	}
}
