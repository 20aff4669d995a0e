/*
 * Runs the main translation screen: the user picks source and target languages and a translator,
 * types or dictates text, and each successful translation is saved through an ORMLite DAO and
 * added to a swipe-to-delete history list with ad rows mixed in. onCreate binds the views, builds
 * the drawer and starts the translate service. onResume rebuilds the icons, the history, the
 * switch state and the language pickers from the values AppHelper stores, so those stored values
 * are the state this screen shares with the rest of the app. The service is bound in onStart and
 * unbound in onStop. The copy switch saves its flag, refreshes the home-screen widget and starts
 * or stops listening on the bound service. A dialog that cannot be cancelled keeps asking for
 * overlay permission until it is granted or the activity finishes.
 */
package com.jalrefen.screentranslator.activity

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.speech.RecognizerIntent
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.DeleteBuilder
import com.jalrefen.listpicker.ListPicker
import com.jalrefen.screentranslator.R
import com.jalrefen.screentranslator.SettingsActivity
import com.jalrefen.screentranslator.TranslateToggleWidget
import com.jalrefen.screentranslator.adapter.AdEntityItem
import com.jalrefen.screentranslator.adapter.TranslateEntityItem
import com.jalrefen.screentranslator.db.DatabaseHelper
import com.jalrefen.screentranslator.model.database.TranslateEntity
import com.jalrefen.screentranslator.ServiceTranslate as TranslateService
import com.jalrefen.screentranslator.translate.TranslateEngine
import com.jalrefen.screentranslator.translate.TranslatorDictionary
import com.jalrefen.screentranslator.util.AppHelper
import com.jalrefen.screentranslator.util.PurchaseFlags
import com.jalrefen.screentranslator.util.OverlayPermission
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import java.sql.SQLException
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * The lateinit view fields are set only in bindViews, which onCreate calls right after
 * setContentView, so no other method may touch them before that.
 */
class MainActivity : AppCompatActivity() {

    lateinit var buttonSendWait: ProgressBar
    lateinit var noHistoryPlaceholder: TextView
    lateinit var translateHistory: RecyclerView
    lateinit var swap: ImageView
    lateinit var inputText: EditText
    lateinit var buttonSend: AppCompatImageView
    lateinit var toolbar: Toolbar
    lateinit var selectTranslatorGoogle: AppCompatImageView
    lateinit var selectTranslatorYandex: AppCompatImageView
    lateinit var selectCustomTranslator: AppCompatImageView
    lateinit var copySwitch: SwitchCompat
    lateinit var mic: AppCompatImageView
    lateinit var translatorIcons: LinearLayout
    lateinit var chatFooterSettings: LinearLayout
    lateinit var chatFooter: LinearLayout
    lateinit var listPickerLangsFrom: ListPicker
    lateinit var listPickerLangsTo: ListPicker
    lateinit var adView: AdView
    lateinit var selectTranslator: AppCompatImageView
    lateinit var selectLanguagesPanel: LinearLayout
    lateinit var currentDictionaryTitle: TextView
    /**
     * Set in setupHistory, which runs on each onResume. translateInput and the swipe-delete action
     * dereference it with !!, so they rely on setupHistory having run first.
     */
    private var translateEntityDao: Dao<TranslateEntity, Long>? = null
    private var searchView: SearchView? = null
    private var searchMenuItem: MenuItem? = null
    private var analytics: FirebaseAnalytics? = null

    /**
     * The label list and the matching short list are parallel: the label at index i belongs to the
     * code at index i. The stored spinner positions are indices into these lists.
     */
    lateinit var langsFrom: List<String>
    lateinit var langsFromShort: List<String>
    lateinit var langsTo: List<String>
    lateinit var langsToShort: List<String>
    /**
     * Stays null until the background lookup in onCreate, translateInput or switchTranslator
     * assigns it.
     */
    var translateEngine: TranslateEngine? = null
    lateinit var alertDialog: AlertDialog
    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop. Every use
     * of the lateinit mService is guarded by it.
     */
    var serviceBound: Boolean = false
    /**
     * Created in onCreate on the main thread, so the delayed history deletes it posts also run on
     * the main thread.
     */
    lateinit var deleteHandler: Handler
    /**
     * The pending deletion of a swiped history row, or null when no swipe is waiting for its undo
     * window to end.
     */
    private var undoAction: Runnable? = null
    /**
     * The backing list of the adapter. Each TranslateEntityItem also receives it, and setupHistory
     * replaces it on every call.
     */
    lateinit var historyItems: MutableList<IFlexible<*>>
    lateinit var drawer: Drawer
    private var layoutManager: LinearLayoutManager? = null
    lateinit var mService: TranslateService
    lateinit var adapter: FlexibleAdapter<IFlexible<*>>
    /**
     * Callbacks for the binding made in onStart. mService becomes usable only after
     * onServiceConnected has run.
     */
    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast requires the service to return its own TranslateBinder, that is, a service
            // running in this process.
            val binder = service as TranslateService.TranslateBinder
            mService = binder.getService()
            serviceBound = true
            // Listening follows the copy switch's stored flag.
            if (AppHelper.isServiceActive(this@MainActivity)) mService.startListening() else mService.stopListening()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // Android calls this only when the connection is lost unexpectedly, not on a normal
            // unbind. That is why onStop clears the flag itself.
            serviceBound = false
        }
    }

    /**
     * Looks up every view, attaches a single click listener that dispatches on the view id, and
     * builds the overlay-permission dialog that checkOverlayPermission shows later.
     */
    private fun bindViews() {
        noHistoryPlaceholder = findViewById(R.id.no_history_placeholder) as TextView
        translateHistory = findViewById(R.id.translateHistory) as RecyclerView
        swap = findViewById(R.id.swap) as ImageView
        inputText = findViewById(R.id.input_text) as EditText
        buttonSend = findViewById(R.id.button_send) as AppCompatImageView
        toolbar = findViewById(R.id.toolbar) as Toolbar
        buttonSendWait = findViewById(R.id.button_send_wait) as ProgressBar
        selectTranslatorGoogle = findViewById(R.id.select_translator_google) as AppCompatImageView
        selectTranslatorYandex = findViewById(R.id.select_translator_yandex) as AppCompatImageView
        // This uses the same id as selectTranslator below, so both fields hold the same view.
        selectCustomTranslator = findViewById(R.id.select_translator) as AppCompatImageView
        copySwitch = findViewById(R.id.copy_switch) as SwitchCompat
        mic = findViewById(R.id.mic) as AppCompatImageView
        translatorIcons = findViewById(R.id.translator_icons) as LinearLayout
        chatFooterSettings = findViewById(R.id.chat_footer_settings) as LinearLayout
        chatFooter = findViewById(R.id.chat_footer) as LinearLayout
        listPickerLangsFrom = findViewById(R.id.list_picker_langs_from) as ListPicker
        listPickerLangsTo = findViewById(R.id.list_picker_langs_to) as ListPicker
        adView = findViewById(R.id.adViewMainActivity) as AdView
        selectTranslator = findViewById(R.id.select_translator) as AppCompatImageView
        selectLanguagesPanel = findViewById(R.id.select_languages_panel) as LinearLayout
        currentDictionaryTitle = findViewById(R.id.current_dictionary_title) as TextView

        val listener = View.OnClickListener { view ->
            when (view.id) {
                R.id.button_send -> translateInput()
                R.id.copy_switch -> {
                    // The flag is saved before anything else, because onServiceConnected and
                    // onResume read this saved value rather than the switch itself.
                    AppHelper.setServiceActive(copySwitch.isChecked, this@MainActivity)

                    // Sends APPWIDGET_UPDATE with the id of every placed TranslateToggleWidget, so
                    // each instance on the home screen is asked to redraw.
                    val widgetUpdateIntent = Intent(this@MainActivity, TranslateToggleWidget::class.java)
                    widgetUpdateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    val appWidgetManager = AppWidgetManager.getInstance(application)
                    val appWidgetIds = appWidgetManager
                            .getAppWidgetIds(ComponentName(application, TranslateToggleWidget::class.java))
                    widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                    sendBroadcast(widgetUpdateIntent)

                    // When the service is not bound yet, nothing happens here, and
                    // onServiceConnected applies the saved flag once the binding completes.
                    if (serviceBound && copySwitch.isChecked) {
                        mService.startListening()
                    } else if (serviceBound) {
                        mService.stopListening()
                    }
                }
                R.id.select_translator -> {
                    val translators = ArrayList<CharSequence>()
                    // The dialog lists only the translators from index 2 onward, and the which
                    // index of the chosen entry maps straight back into this sublist. For example,
                    // with five available translators the dialog shows entries 2, 3 and 4.
                    val allTranslators = AppHelper.getAvailableTranslators(this@MainActivity).subList(2,
                            AppHelper.getAvailableTranslators(this@MainActivity).size)
                    for (engine in allTranslators) {
                        translators.add(engine.getTranslatorMeta(this@MainActivity).getTranslatorTitle())
                    }
                    AlertDialog.Builder(this@MainActivity)
                            .setItems(translators.toTypedArray()
                            ) { dialog, which ->
                                switchTranslator(allTranslators[which].getTranslatorMeta(this@MainActivity)
                                        .getTranslatorName())
                                // The switch must come first, because the icon update reads
                                // the saved translator to decide whether a dictionary is active.
                                updateTranslatorIcons()
                            }.create().show()
                }
                R.id.select_translator_google -> {
                    // These name strings must match the names that updateTranslatorIcons compares
                    // against.
                    switchTranslator("google_web_translator")
                    updateTranslatorIcons()
                }
                R.id.select_translator_yandex -> {
                    switchTranslator("TRANSLATOR_YANDEX_API")
                    updateTranslatorIcons()
                }
                R.id.mic -> {
                    // The recognised text comes back through onActivityResult under
                    // speechRequestCode.
                    AppHelper.startSpeechRecognition(this@MainActivity, speechRequestCode, getString(R.string.pronounce_for_translation), AppHelper.getSpeechLanguage(this@MainActivity))
                    val bundle = Bundle()
                    bundle.putString("action", "Clicked micro button in main activity")
                    analytics!!.logEvent("action_event", bundle)
                }
            }
        }

        selectTranslatorGoogle.setOnClickListener(listener)
        selectTranslatorYandex.setOnClickListener(listener)
        selectTranslator.setOnClickListener(listener)
        copySwitch.setOnClickListener(listener)
        buttonSend.setOnClickListener(listener)
        mic.setOnClickListener(listener)

        // Built once here and shown by checkOverlayPermission. Because it cannot be cancelled, the
        // user must either allow the permission or exit.
        alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle(getString(R.string.permission))
        alertDialog.setCancelable(false)
        alertDialog.setMessage(getString(R.string.for_usging_app_allow_show_window_on_top))
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.exit)) { dialog, which ->
            alertDialog.dismiss()
            finish()
        }
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.allow)) { dialog, which ->
            dialog.dismiss()
            // Checks the permission again at click time: on Android M and later through
            // Settings.canDrawOverlays, and otherwise through OverlayPermission whenever it
            // reports that a check is required.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
                    || (OverlayPermission.isRequired() && !OverlayPermission.canDraw(this))) {
                if (OverlayPermission.isRequired()) {
                    // The intent from OverlayPermission is tried first. If starting it throws, the
                    // code falls back to the system overlay-settings screen for this package.
                    // Either result returns to onActivityResult, which checks again and shows the
                    // dialog again if the permission is still missing.
                    try {
                        if (!OverlayPermission.canDraw(this)) {
                            startActivityForResult(OverlayPermission.createIntent(this, packageName), overlayRequestCode)
                        }
                    } catch (e: Exception) {
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:$packageName"))
                        startActivityForResult(intent, overlayRequestCode)
                    }
                } else {
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:$packageName"))
                    startActivityForResult(intent, overlayRequestCode)
                }
            }
        }
    }

    /**
     * Loads the four language lists, then fills both pickers and selects the language at each
     * stored position. Selecting an item saves its position, records it as recently used and
     * rebuilds that picker's list so the recent section includes it.
     */
    private fun setupLanguagePickers() {
        // The !! requires AppHelper to return all four lists. buildFromLanguageItems and
        // buildToLanguageItems read these fields, so they must be set before the pickers are
        // filled.
        langsFrom = AppHelper.getLanguageList(AppHelper.LanguageListType.LANG_FROM, this)!!
        langsFromShort = AppHelper.getLanguageList(AppHelper.LanguageListType.LANG_FROM_SHORT, this)!!
        langsTo = AppHelper.getLanguageList(AppHelper.LanguageListType.LANG_TO, this)!!
        langsToShort = AppHelper.getLanguageList(AppHelper.LanguageListType.LANG_TO_SHORT, this)!!

        listPickerLangsFrom.objectList = buildFromLanguageItems()
        // The first item whose label matches is selected. Recent entries come before the full
        // list, so a recent entry with the same label and code wins.
        for (item in listPickerLangsFrom.objectList) {
            if (item.label == langsFrom[AppHelper.getLangFromSpinnerPosition(this)]) {
                listPickerLangsFrom.selectedObject = item
                break
            }
        }
        // The picker's visible text is set separately from selectedObject, so the two must be kept
        // in step by hand, here and in the swap handler.
        listPickerLangsFrom.textView.text = langsFrom[AppHelper.getLangFromSpinnerPosition(this)]
        // The first entry of R.array.fromlang serves as the auto-detect label. While it is the
        // source language, the swap button is hidden.
        val autoTranslateItemLabel = resources.getStringArray(R.array.fromlang)[0]
        listPickerLangsFrom.setOnSelectListener { item, position ->
            if (item.label == autoTranslateItemLabel) {
                swap.visibility = View.INVISIBLE
            } else {
                swap.visibility = View.VISIBLE
            }
            // Saves the index of the chosen code in langsFromShort, not the item's position in the
            // picker, which also counts headers and recent entries.
            AppHelper.setLangFromSpinnerPosition(langsFromShort.indexOf(item.data.toString()), this)
            AppHelper.addRecentLanguage(item.data.toString(), true, this)
            listPickerLangsFrom.objectList = buildFromLanguageItems()
        }
        // Applies the same swap-visibility rule to the initial selection, since the select
        // listener runs only on later picks.
        if (listPickerLangsFrom.selectedObject.label == autoTranslateItemLabel) {
            swap.visibility = View.INVISIBLE
        } else {
            swap.visibility = View.VISIBLE
        }

        listPickerLangsTo.objectList = buildToLanguageItems()
        for (item in listPickerLangsTo.objectList) {
            if (item.label == langsTo[AppHelper.getLangToSpinnerPosition(this)]) {
                listPickerLangsTo.selectedObject = item
                break
            }
        }
        listPickerLangsTo.textView.text = langsTo[AppHelper.getLangToSpinnerPosition(this)]
        listPickerLangsTo.setOnSelectListener { item, position ->
            AppHelper.setLangToSpinnerPosition(langsToShort.indexOf(item.data.toString()), this)
            AppHelper.addRecentLanguage(item.data.toString(), false, this)
            listPickerLangsTo.objectList = buildToLanguageItems()
        }
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder()
                .build()
        adView.loadAd(adRequest)
    }

    /**
     * onResume and onActivityResult can both call this. The isShowing check stops the same dialog
     * from being shown on top of itself.
     */
    private fun checkOverlayPermission() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
                || OverlayPermission.isRequired() && !OverlayPermission.canDraw(this)) {
            if (!alertDialog.isShowing) {
                alertDialog.show()
            }
        }
    }

    /**
     * Saves the choice first and then reloads the engine from the saved value, so translateEngine
     * always matches what AppHelper stores.
     */
    private fun switchTranslator(name: String) {
        AppHelper.setCurrentTranslator(name, this)
        translateEngine = AppHelper.getCurrentTranslator(this)
        updateCustomTranslatorButton()
    }

    /**
     * Rebuilds the history from the database on every call, creating a new list and a new adapter,
     * and attaches the swipe-to-delete handling with undo.
     */
    fun setupHistory() {
        translateHistory.layoutManager = layoutManager
        var items: List<TranslateEntity> = ArrayList()
        try {
            translateEntityDao = DatabaseHelper.getInstance(this).getTranslateDao()
            // Sorted by translation_date ascending, so the oldest row is at the top and the newest
            // at the bottom, which is where the scroll at the end of this method lands. If the
            // query throws, the list stays empty and the placeholder shows.
            items = translateEntityDao!!.queryBuilder().orderBy("translation_date", true).query()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        // Rows from the previous list leave the EventBus before that list is replaced.
        if (::historyItems.isInitialized) unregisterRows(historyItems)
        historyItems = ArrayList<IFlexible<*>>()
        // A new adapter is created each time, so any search filter set on the old adapter is gone.
        adapter = FlexibleAdapter<IFlexible<*>>(historyItems)

        var adShowCounter = 0
        val isAdEnabled = !PurchaseFlags.isAdsRemoved(this)

        for (entity in items) {
            historyItems.add(TranslateEntityItem.fromEntity(this, adapter, historyItems, entity))
            // Interleave ad entries with the history items
            if (isAdEnabled) {
                // An ad row follows an entity when the counter, read before it is increased, is 7
                // or a multiple of 21. So ads come after the 1st, 8th, 22nd and 43rd entities, and
                // so on.
                if (adShowCounter == 7 || adShowCounter % 21 == 0) {
                    historyItems.add(AdEntityItem())
                }
                adShowCounter++
            }
        }
        updateNoHistoryPlaceholder()
        translateHistory.adapter = adapter
        adapter.addListener(object : FlexibleAdapter.OnItemSwipeListener {
            override fun onActionStateChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {

            }

            override fun onItemSwipe(position: Int, direction: Int) {
                val item = adapter.getItem(position)
                // Swipes on ad rows fail this cast and are ignored.
                val entityItem = item as? TranslateEntityItem
                if (entityItem != null) {
                    deleteHandler.removeCallbacks(null)
                    // A waiting delete is carried out at once, so only the latest swipe keeps an
                    // undo window open.
                    if (undoAction != null) {
                        undoAction!!.run()
                    }
                    // Deletes the row by entity_id, then removes it from the list and from the
                    // EventBus. If the SQL call throws, it returns before the placeholder is
                    // updated.
                    undoAction = object : Runnable {
                        override fun run() {
                            try {
                                val deleteBuilder: DeleteBuilder<TranslateEntity, Long> = translateEntityDao!!.deleteBuilder()
                                deleteBuilder.where().eq("entity_id", entityItem.getEntity_id())
                                translateEntityDao!!.delete(deleteBuilder.prepare())
                                historyItems.remove(entityItem)
                                unregisterRows(listOf(entityItem))
                            } catch (e: SQLException) {
                                e.printStackTrace()
                                return
                            }

                            updateNoHistoryPlaceholder()
                        }
                    }

                    // The row leaves the adapter immediately, but the database delete waits for
                    // the undo window to pass.
                    adapter.removeItem(position)
                    adapter.notifyItemChanged(position)
                    Snackbar.make(translateHistory, R.string.deleted, Snackbar.LENGTH_LONG)
                            .setAction(R.string.undo) {
                                adapter.addItem(position, entityItem)
                                deleteHandler.removeCallbacks(undoAction)
                                undoAction = null
                            }
                            .setDuration(undoDelay)
                            .show()
                    // The delay equals the Snackbar duration, 3000 ms, so the row is deleted just
                    // as the undo option disappears.
                    deleteHandler.postDelayed(undoAction, undoDelay.toLong())
                    AppHelper.hideKeyboard(inputText, this@MainActivity)
                }
            }
        })
        adapter.setAnimationOnForwardScrolling(true)
        adapter.setAnimationInitialDelay(1000L)
        adapter.setAnimationDuration(1000L)
        adapter.setSwipeEnabled(true)
        // Scrolls to the last row, which is the newest translation because of the ascending sort.
        translateHistory.scrollToPosition(adapter.itemCount - 1)//scroll to end of chat
    }

    /**
     * Produces a header, then the recent source codes with their labels, then a second header,
     * then every source language. For example, with recent codes [de] and languages English/en and
     * German/de, the result is: Recently used, German/de, All languages, English/en, German/de.
     * Each recent code must be present in langsFromShort.
     */
    fun buildFromLanguageItems(): List<ListPicker.Item> {
        val items = ArrayList<ListPicker.Item>()
        items.add(ListPicker.createItem(getString(R.string.recently_used)))
        for (langCode in AppHelper.getRecentLanguages(this, true)) {
            items.add(ListPicker.Item(langsFrom[langsFromShort.indexOf(langCode)], langCode))
        }
        items.add(ListPicker.createItem(getString(R.string.all_languages)))
        for (lang in langsFrom) {
            // indexOf gives the first index with this label, so each label is paired with the code
            // at its first position.
            val i = langsFrom.indexOf(lang)
            items.add(ListPicker.Item(langsFrom[i], langsFromShort[i]))
        }
        return items
    }

    /**
     * The same layout as buildFromLanguageItems, but built from the target lists and the target
     * recent codes.
     */
    fun buildToLanguageItems(): List<ListPicker.Item> {
        val items = ArrayList<ListPicker.Item>()
        items.add(ListPicker.createItem(getString(R.string.recently_used)))
        for (langCode in AppHelper.getRecentLanguages(this, false)) {
            items.add(ListPicker.Item(langsTo[langsToShort.indexOf(langCode)], langCode))
        }
        items.add(ListPicker.createItem(getString(R.string.all_languages)))
        for (lang in langsTo) {
            val i = langsTo.indexOf(lang)
            items.add(ListPicker.Item(langsTo[i], langsToShort[i]))
        }
        return items
    }

    /**
     * Shows the custom-translator button only when more than two translators are available, which
     * is exactly when the dialog's list from index 2 onward is non-empty. A long press shows the
     * title of a dictionary translator, and returning false leaves the long click unconsumed.
     */
    fun updateCustomTranslatorButton() {
        if (AppHelper.getAvailableTranslators(this).size > 2) {
            selectCustomTranslator.visibility = View.VISIBLE
        } else {
            selectCustomTranslator.visibility = View.GONE
        }
        if (AppHelper.getCurrentTranslator(this) is TranslatorDictionary) {
            selectCustomTranslator.setOnLongClickListener {
                Toast.makeText(this@MainActivity, AppHelper.getCurrentTranslator(this@MainActivity).getTranslatorMeta(this@MainActivity).getTranslatorTitle(), Toast.LENGTH_SHORT).show()
                false
            }
        } else {
            selectCustomTranslator.setOnLongClickListener(null)
        }
    }

    /**
     * Builds the navigation drawer with Settings and Favorites items tied to the toolbar toggle.
     * Each item closes the drawer itself after starting its activity and logs an analytics event.
     */
    fun setupDrawer() {
        drawer = DrawerBuilder().withActivity(this)
                .withHeader(R.layout.drawer_header)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .addDrawerItems(
                        com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIcon(R.drawable.ic_settings_black).withName(R.string.settings).withOnDrawerItemClickListener { view, i, drawerItem ->
                            startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
                            drawer.closeDrawer()
                            val bundle = Bundle()
                            bundle.putString("action", "Clicked drawer item: settings")
                            analytics!!.logEvent("action_event", bundle)
                            true
                        },
                        com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIcon(R.drawable.ic_star_border).withName(R.string.favorites).withOnDrawerItemClickListener { view, i, drawerItem ->
                            startActivity(Intent(this@MainActivity, FavoritesActivity::class.java))
                            drawer.closeDrawer()
                            val bundle = Bundle()
                            bundle.putString("action", "Clicked drawer item: favorites")
                            analytics!!.logEvent("action_event", bundle)
                            true
                        }
                )
                .withOnDrawerListener(object : Drawer.OnDrawerListener {
                    override fun onDrawerOpened(drawerView: View) {
                        // Hides the keyboard whenever the drawer opens, so it does not stay up
                        // behind the drawer.
                        AppHelper.hideKeyboard(inputText, this@MainActivity)
                    }

                    override fun onDrawerClosed(drawerView: View) {}

                    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
                }).build()

        drawer.header.findViewById<View>(R.id.imageView).setOnClickListener {
            try {
                // Tapping the header image shows the app name and version. A failed package lookup
                // is only logged.
                Toast.makeText(this@MainActivity, AppHelper.getAppNameWithVersion(this@MainActivity), Toast.LENGTH_LONG).show()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * History rows register on the EventBus when bound. Rows being dropped leave it here, so they
     * and this activity can be freed.
     */
    private fun unregisterRows(rows: List<Any>) {
        for (row in rows) if (EventBus.getDefault().isRegistered(row)) EventBus.getDefault().unregister(row)
    }

    /**
     * The size also counts ad rows.
     */
    fun updateNoHistoryPlaceholder() {
        if (historyItems.size > 0) {
            noHistoryPlaceholder.visibility = View.GONE
        } else {
            noHistoryPlaceholder.visibility = View.VISIBLE
        }
    }

    /**
     * Starts an async translation of the input text. The send button is swapped for a spinner
     * until the engine answers. On success the result is saved, added to the history and the input
     * is cleared. On failure only the button is restored.
     */
    fun translateInput() {
        val input = inputText.text.toString()
        // Empty input does nothing: no animation, no request and no analytics.
        if (input.isEmpty()) {
            return
        }
        buttonSendWait.visibility = View.VISIBLE
        // Fades the send button out and, once that animation ends, fades the spinner in.
        YoYo.with(Techniques.FadeOutRight).duration(200).repeat(1).onEnd {
            buttonSend.visibility = View.GONE
            YoYo.with(Techniques.FadeInRight).duration(200).repeat(1).playOn(buttonSendWait)
        }.playOn(buttonSend)
        // The language codes are read from the picker items' data, not from the stored positions.
        val srcLangShort = listPickerLangsFrom.selectedObject.data.toString()
        val dstLangShort = listPickerLangsTo.selectedObject.data.toString()
        // Covers the case where the background lookup in onCreate has not finished yet.
        if (translateEngine == null) {
            translateEngine = AppHelper.getCurrentTranslator(this@MainActivity)
        }
        translateEngine!!.translateAsync(input, srcLangShort, dstLangShort, object : TranslateEngine.TranslateListener {
            override fun onTranslate(translatedText: String) {
                val entity = TranslateEntity()
                entity.setText_src(input)
                entity.setText_dst(translatedText)
                entity.setLang_src(srcLangShort)
                entity.setLang_dst(dstLangShort)
                entity.setTranslation_date(Date())
                // Records which translator produced this text, by name, alongside the languages
                // and the date.
                entity.setTranslator(translateEngine!!.getTranslatorMeta(this@MainActivity).getTranslatorName())
                try {
                    // The entity is saved before the UI changes. If saving fails, a short toast
                    // appears and the history stays unchanged.
                    translateEntityDao!!.create(entity)
                } catch (e: SQLException) {
                    e.printStackTrace()
                    Toast.makeText(this@MainActivity, "Ошибка записи в базу данных", Toast.LENGTH_SHORT).show()
                    return
                }

                historyItems.add(TranslateEntityItem.fromEntity(this@MainActivity, adapter, historyItems, entity))
                updateNoHistoryPlaceholder()
                adapter.notifyDataSetChanged()
                // Clears any active search filter and filters again, so the new row is visible
                // even while a search was running.
                adapter.setFilter("")
                adapter.filterItems(historyItems)
                layoutManager!!.scrollToPositionWithOffset(adapter.itemCount - 1, 0)
                inputText.setText("")
                // The !! requires onCreateOptionsMenu to have run, since that is where
                // searchMenuItem is set.
                searchMenuItem!!.collapseActionView()
                YoYo.with(Techniques.FadeOutRight).duration(200).repeat(1).onEnd {
                    YoYo.with(Techniques.FadeInRight).duration(200).repeat(1).playOn(buttonSend)
                    buttonSend.visibility = View.VISIBLE
                    buttonSendWait.visibility = View.GONE
                }.playOn(buttonSendWait)
            }

            override fun onFailure(e: Exception) {
                com.orhanobut.logger.Logger.e(e.message.toString())
                YoYo.with(Techniques.FadeOutRight).duration(200).repeat(1).onEnd {
                    YoYo.with(Techniques.FadeInRight).duration(200).repeat(1).playOn(buttonSend)
                    buttonSend.visibility = View.VISIBLE
                    buttonSendWait.visibility = View.GONE
                }.playOn(buttonSendWait)
            }
        })
        // This event is logged as soon as the request starts, so it counts every attempt,
        // including ones that later fail.
        val bundle = Bundle()
        bundle.putInt("translate_text_length", input.length)
        bundle.putString("activity", javaClass.simpleName)
        bundle.putString("translator", translateEngine!!.getTranslatorMeta(this@MainActivity).getTranslatorTitle())
        bundle.putString("language_from", srcLangShort)
        bundle.putString("language_to", dstLangShort)
        analytics!!.logEvent("translate_event", bundle)
    }

    /**
     * Resets all three icons and then marks the current one. A dictionary translator also replaces
     * the language panel with its title.
     */
    fun updateTranslatorIcons() {
        resetTranslatorIcons()

        // The saved choice, not translateEngine, which the background lookup in onCreate may not
        // have set yet.
        val currentEngine = AppHelper.getCurrentTranslator(this)
        val currentTranslator = currentEngine.getTranslatorMeta(this).getTranslatorName()
        // Any translator name other than the two fixed names is shown as the custom translator.
        when (currentTranslator) {
            "google_web_translator" -> selectTranslatorGoogle.setImageDrawable(resources.getDrawable(R.drawable.ic_google_selected))
            "TRANSLATOR_YANDEX_API" -> selectTranslatorYandex.setImageDrawable(resources.getDrawable(R.drawable.ic_yandex_selected))
            else -> selectCustomTranslator.setImageDrawable(resources.getDrawable(R.drawable.ic_book_drop_selected))
        }

        // A dictionary translator hides the language panel and shows its own title in its place.
        if (currentEngine is TranslatorDictionary) {
            selectLanguagesPanel.visibility = View.INVISIBLE
            currentDictionaryTitle.visibility = View.VISIBLE
            currentDictionaryTitle.text = currentEngine.getTranslatorMeta(this).getTranslatorTitle()
        } else {
            selectLanguagesPanel.visibility = View.VISIBLE
            currentDictionaryTitle.visibility = View.INVISIBLE
        }
    }

    fun resetTranslatorIcons() {
        selectTranslatorGoogle.setImageDrawable(resources.getDrawable(R.drawable.ic_google_unselected))
        selectTranslatorYandex.setImageDrawable(resources.getDrawable(R.drawable.ic_yandex_unselected))
        selectCustomTranslator.setImageDrawable(resources.getDrawable(R.drawable.ic_book_drop_unselected))
    }

    /**
     * An overlay result triggers another check whatever the result code is. A speech result is
     * used only on RESULT_OK, and the first match fills the input field.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == overlayRequestCode) {
            checkOverlayPermission()
        } else if (requestCode == speechRequestCode && resultCode == RESULT_OK) {
            val textMatchList = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            inputText.setText(textMatchList?.get(0))
        }
    }

    /**
     * Sets up views, storage, analytics, the drawer and the service, and wires up the swap button.
     * It also starts loading the saved translator in the background and, on the first run, picks
     * the target language from the device locale.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bindViews()
        // Hawk must be initialised before the first-run Hawk lookups at the end of this method.
        com.orhanobut.hawk.Hawk.init(this).build()
        analytics = FirebaseAnalytics.getInstance(this)
        // Handler() attaches to the looper of the thread that creates it, here the main thread.
        deleteHandler = Handler()
        layoutManager = LinearLayoutManager(this)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        setupDrawer()
        // Starting the service as well as binding to it keeps it running after onStop unbinds,
        // following Android's rules for started services.
        startService(Intent(this, TranslateService::class.java))
        swap.setOnClickListener { view ->
            val rotateLeft = AnimationUtils.loadAnimation(this@MainActivity, R.anim.animation_swap_left)
            listPickerLangsFrom.startAnimation(rotateLeft)
            val rotateRight = AnimationUtils.loadAnimation(this@MainActivity, R.anim.animation_swap_right)
            listPickerLangsTo.startAnimation(rotateRight)
            // The exchange happens when the right-hand rotation starts, so both pickers show their
            // new languages while they turn.
            rotateRight.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    val buf = listPickerLangsFrom.selectedObject
                    listPickerLangsFrom.selectedObject = listPickerLangsTo.selectedObject
                    listPickerLangsFrom.textView.text = listPickerLangsFrom.selectedObject.label
                    listPickerLangsTo.selectedObject = buf
                    listPickerLangsTo.textView.text = listPickerLangsTo.selectedObject.label
                    // Saves each new selection as the index of its code in the matching short
                    // list, in the same way the pickers' select listeners do.
                    AppHelper.setLangFromSpinnerPosition(langsFromShort.indexOf(listPickerLangsFrom.selectedObject.data.toString()), this@MainActivity)
                    AppHelper.setLangToSpinnerPosition(langsToShort.indexOf(listPickerLangsTo.selectedObject.data.toString()), this@MainActivity)
                }

                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {}
            })
            val bundle = Bundle()
            bundle.putString("action", "Clicked swap button in main activity")
            analytics!!.logEvent("action_event", bundle)
        }
        // When ads are removed, the ad view is hidden. onResume then skips loading ads.
        if (PurchaseFlags.isAdsRemoved(this)) {
            adView.visibility = View.GONE
        }

        // Create the current translator in the background
        doAsync {
            // Checks for null twice: first on the worker thread, then again on the UI thread,
            // because translateInput or switchTranslator may have set the engine in between. The
            // UI-thread check keeps whichever assignment came first.
            if (translateEngine == null) {
                val currentTranslator = AppHelper.getCurrentTranslator(this@MainActivity)
                runOnUiThread {
                    if (translateEngine == null) {
                        translateEngine = currentTranslator
                        // Sends one request with empty text and empty language codes, and both
                        // callbacks ignore the outcome.
                        translateEngine!!.translateAsync("", "", "", object : TranslateEngine.TranslateListener {
                            override fun onTranslate(translatedText: String) {}

                            override fun onFailure(e: Exception) {}
                        })
                    }
                }
            }
        }
        // On first run preselect the target language from the device locale
        if (!com.orhanobut.hawk.Hawk.get("first_run_language_selected", false)) {
            // The flag is set before the lookup, so this runs only once even when no language
            // matches.
            com.orhanobut.hawk.Hawk.put("first_run_language_selected", true)
            val langsToShort = AppHelper.getLanguageList(AppHelper.LanguageListType.LANG_TO_SHORT, this)!!
            val defaultLocale = Locale.getDefault().language
            // For example, if the device language is "de" and "de" sits at index 5 of the target
            // codes, position 5 is saved. A language missing from the list gives -1, and nothing
            // is saved. onResume then reads this saved position when setupLanguagePickers runs.
            val defaultLanguageIndex = langsToShort.indexOf(defaultLocale)
            if (defaultLanguageIndex != -1) {
                AppHelper.setLangToSpinnerPosition(defaultLanguageIndex, this)
            }
        }
    }

    /**
     * Stores the search item for translateInput and filters the history as the query text changes.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_main, menu)
        searchMenuItem = menu.findItem(R.id.action_search)
        searchView = searchMenuItem!!.actionView as SearchView
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // hasNewFilter skips filtering again when the text matches the current filter.
                if (adapter.hasNewFilter(newText)) {
                    adapter.setFilter(newText)
                    adapter.filterItems(historyItems)
                    return true
                }
                return false
            }
        })

        return true
    }

    public override fun onDestroy() {
        // Removes every history row from the EventBus, guarded because onResume may never have
        // built the list.
        if (::historyItems.isInitialized) unregisterRows(historyItems)
        adView.destroy()
        super.onDestroy()
    }

    /**
     * Clearing the history asks for confirmation first. It then resets the table and empties both
     * the list and the adapter.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.clear_history -> {
                AlertDialog.Builder(this)
                        .setTitle(R.string.delete_)
                        .setMessage(R.string.are_you_sure_to_clear_history)
                        .setPositiveButton(android.R.string.yes) { dialog, whichButton ->
                            val helper = DatabaseHelper(this@MainActivity)
                            helper.resetTable()
                            // Rows leave the EventBus before the list that holds them is cleared.
                            unregisterRows(historyItems)
                            historyItems.clear()
                            adapter.clear()
                            adapter.notifyDataSetChanged()
                            updateNoHistoryPlaceholder()
                        }.setNegativeButton(android.R.string.cancel, null).show()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs any waiting swipe delete right away, so the deletion is saved before the screen leaves
     * the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (undoAction != null) {
            undoAction!!.run()
        }
        adView.pause()
    }

    /**
     * Rebuilds the whole screen from stored state on each return, so changes made in other
     * activities, such as the chosen translator or the languages, show up here.
     */
    override fun onResume() {
        super.onResume()
        updateTranslatorIcons()
        setupHistory()
        copySwitch.isChecked = AppHelper.isServiceActive(this)
        updateCustomTranslatorButton()
        setupLanguagePickers()
        checkOverlayPermission()
        if (!PurchaseFlags.isAdsRemoved(this)) {
            loadAd()
            adView.resume()
        }

        //ANALYTICS
        val bundle = Bundle()
        bundle.putString("action", "MainActivity.onResume")
        analytics!!.logEvent("action_event", bundle)
    }

    override fun onStart() {
        super.onStart()
        val intent = Intent(this@MainActivity, TranslateService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not already running. The binding result
        // arrives in serviceConnection.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // onStart always binds, so the binding is released even if its callback has not come yet
        // or the service has disconnected.
        unbindService(serviceConnection)
        // Cleared here because a normal unbind does not trigger onServiceDisconnected.
        serviceBound = false
    }

    companion object {

        /**
         * Used both as the Snackbar duration and as the delay before a swiped row is deleted.
         */
        private var undoDelay = 3000//ms
        /**
         * Request codes that let onActivityResult tell the overlay-permission result apart from
         * the speech result.
         */
        private var overlayRequestCode = 101
        private var speechRequestCode = 102

        /**
         * Runs once when the class loads, before any instance inflates its layout. It lets vector
         * drawables be loaded from resources through AppCompat.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
