/*
 * AppHelper gathers app-wide helpers behind one object: it reads and writes settings through
 * PreferenceHelper (current translator, spinner positions, service flag) and keeps two short
 * recent-language lists in Hawk storage. It also builds the translator list from built-in engines,
 * downloaded dictionaries and custom servers, and getCurrentTranslator matches the stored name
 * against that list. File helpers unzip with a path check, delete recursively and write text, and
 * UI helpers drive the keyboard, clipboard and speech recognition. Language codes come from
 * string-array resources indexed by the stored spinner positions, so those positions must stay
 * valid indexes.
 */
package com.jalrefen.screentranslator.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import android.support.v7.preference.PreferenceManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.jalrefen.screentranslator.R
import com.jalrefen.screentranslator.translate.TranslateDictionarySingleton
import com.jalrefen.screentranslator.translate.TranslateEngine
import com.jalrefen.screentranslator.translate.TranslatorCustomServer
import com.jalrefen.screentranslator.translate.TranslatorGoogleWeb
import com.jalrefen.screentranslator.translate.TranslatorYandexApi
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.util.Locale
import java.util.zip.ZipInputStream

object AppHelper {

    /**
     * Builds a fresh translator list and returns the first engine whose meta name equals the
     * stored name. It falls back to a new Google web translator when nothing is stored or no
     * engine matches, for example after a custom server is removed.
     */
    fun getCurrentTranslator(context: Context): TranslateEngine {
        val translatorPref = PreferenceHelper.getPreferences(context).getString("PREFERENCE_CURRENT_TRANSLATOR", "")
        getAvailableTranslators(context).forEach {
            if (translatorPref == it.getTranslatorMeta(context).translatorName) {
                return it
            }
        }
        return TranslatorGoogleWeb()
    }

    /**
     * Returns the text after the last slash: "a/b/c.zip" gives "c.zip". With no slash, lastIndexOf
     * is -1 and the whole string is returned. A trailing slash gives an empty string.
     */
    fun getUrlFileName(url: String): String {
        return url.substring(url.lastIndexOf('/') + 1, url.length)
    }

    fun getRecentLanguages(context: Context, isFrom: Boolean): List<String> {
        // Hawk is initialised on every call so that the read below works whatever the caller has
        // done before.
        Hawk.init(context).build()
        val prefName = if (isFrom) "recent_langs_from" else "recent_langs_to"
        val list = Hawk.get(prefName) as List<String>?
        Logger.d("${prefName}_$list")
        // Nothing stored yet under the key yields an empty list rather than null.
        if (list == null) {
            return ArrayList()
        }
        return list
    }

    /**
     * Each branch of the when assigns the list, so for the four enum values the result is
     * non-null. The _SHORT types read the *_values arrays, and the others read the display arrays.
     */
    fun getLanguageList(type: LanguageListType, context: Context): List<String>? {
        var list: List<String>? = null
        when (type) {
            LanguageListType.LANG_TO -> list = context.resources.getStringArray(R.array.tolang).toList()
            LanguageListType.LANG_FROM -> list = context.resources.getStringArray(R.array.fromlang).toList()
            LanguageListType.LANG_FROM_SHORT -> list =
                    context.resources.getStringArray(R.array.fromlang_values).toList()
            LanguageListType.LANG_TO_SHORT -> list =
                    context.resources.getStringArray(R.array.tolang_values).toList()
        }
        return list
    }

    fun listSubdirectories(directory: File): List<File> {
        val subdirectories = mutableListOf<File>()
        // listFiles returns null when the path is not a readable directory, and the result is then
        // an empty list. Only direct children are checked.
        directory.listFiles()?.forEach {
            if (it.isDirectory) {
                subdirectories.add(it)
            }
        }
        return subdirectories.toList()
    }

    fun setLangFromSpinnerPosition(position: Int, context: Context) {
        PreferenceHelper.setPreference(context, "PREFERENCE_LANG_FROM_SPINNER_POSITION", position)
    }

    /**
     * The recogniser's result is delivered to the activity's onActivityResult under requestCode.
     * If no installed app handles the intent, a long toast is shown instead of crashing.
     */
    fun startSpeechRecognition(activity: Activity, requestCode: Int, title: String, language: String) {
        try {
            val i = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            i.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
            i.putExtra(RecognizerIntent.EXTRA_PROMPT, title)
            activity.startActivityForResult(i, requestCode)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(
                activity,
                R.string.no_voice_recognition_applications_found_,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Focus is requested before showSoftInput, which only shows the keyboard for a focused view.
     */
    fun showKeyboard(editText: EditText, context: Context) {
        editText.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun setCurrentTranslator(translatorName: String, context: Context) {
        PreferenceHelper.setPreference(context, "PREFERENCE_CURRENT_TRANSLATOR", translatorName)
    }

    /**
     * Failures are caught as IOException and only printed, so the caller cannot tell whether
     * extraction finished.
     */
    fun unzip(zipFile: String, outputFolder: String) {
        val BUFFER_SIZE = 1024
        val buffer = ByteArray(BUFFER_SIZE)
        var zipIn: ZipInputStream? = null
        try {
            File(outputFolder).run {
                if (!exists()) {
                    // mkdir creates only the last folder level, so the parent of outputFolder must
                    // already exist.
                    mkdir()
                }
            }
            val outputDir = File(outputFolder + File.separator)
            zipIn = ZipInputStream(FileInputStream(zipFile))
            var entry = zipIn.nextEntry
            // iterates over entries in the zip file
            while (entry != null) {
                val filePath = outputFolder + File.separator + entry.name
                val file = File(filePath)
                // Entry names such as "../x" resolve outside outputFolder and are skipped rather
                // than written.
                if (!isInsideFolder(file, outputDir)) {
                    println("file unzip skipped : " + entry.name)
                    entry = zipIn.nextEntry
                    continue
                }
                println("file unzip : " + file.absoluteFile)
                if (entry.isDirectory) {
                    file.mkdirs()
                    entry = zipIn.nextEntry
                    continue
                }
                // Parent folders are created here because an archive may list a file before its
                // directory entry, or have no directory entry at all.
                File(file.parent).mkdirs()
                // extracts the entry into the file
                val bos = FileOutputStream(file)
                try {
                    var bytesIn = zipIn.read(buffer)
                    // read returns -1 at the end of the current entry, which ends the copy loop.
                    while (bytesIn > 0) {
                        bos.write(buffer, 0, bytesIn)
                        bytesIn = zipIn.read(buffer)
                    }
                } finally {
                    bos.close()
                }
                entry = zipIn.nextEntry
            }
            zipIn.closeEntry()
            zipIn.close()
            println("Done")
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            zipIn?.close()
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Adding the separator
     * stops a folder "/data/out" from accepting "/data/outside/f".
     */
    private fun isInsideFolder(file: File, folder: File): Boolean {
        val base = folder.canonicalPath
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return file.canonicalPath.startsWith(prefix)
    }

    fun writeToFile(data: String, filePath: String, context: Context) {
        // FileWriter without an append flag truncates the file, so the call replaces any earlier
        // content.
        val fileWriter = FileWriter(File(filePath))
        try {
            fileWriter.append(data)
            fileWriter.flush()
        } finally {
            fileWriter.close()
        }
    }

    /**
     * A code already in the list is ignored, which leaves its position unchanged. Otherwise the
     * new code goes to the front and the list is capped at five: [a,b,c,d,e] plus f becomes
     * [f,a,b,c,d].
     */
    fun addRecentLanguage(languageNameShort: String, isFrom: Boolean, context: Context) {
        Hawk.init(context).build()
        if (getRecentLanguages(context, isFrom).contains(languageNameShort)) {
            Logger.d("recent contains")
            return
        }
        val prefName = if (isFrom) "recent_langs_from" else "recent_langs_to"
        var list = Hawk.get(prefName) as MutableList<String>?
        Logger.d("${prefName}_$list")
        if (list == null) {
            list = ArrayList()
        }
        val listNew = ArrayList<String>()
        // When the list is at five or more, every item except the last is copied, which drops the
        // oldest one.
        if (list.size >= 5) {
            var i = 0
            while (i < list.size - 1) {
                listNew.add(list[i])
                i++
            }
        } else {
            listNew.addAll(list)
        }
        listNew.add(0, languageNameShort)
        Logger.d("${prefName}_$listNew")
        Hawk.put(prefName, listNew)
    }

    fun setServiceActive(isActive: Boolean, context: Context) {
        PreferenceHelper.setPreference(context, "PREFERENCE_SERVICE_ACTIVE", isActive)
    }

    /**
     * The order is Google web, Yandex, one engine per stored dictionary, then the custom servers.
     * getCurrentTranslator depends on this list to resolve the stored name.
     */
    fun getAvailableTranslators(context: Context): MutableList<TranslateEngine> {
        val list = mutableListOf<TranslateEngine>()
        list.add(TranslatorGoogleWeb())
        list.add(TranslatorYandexApi(context))

        val baseDictPath = DictionaryStorage.getDictionariesPath(context)

        DictionaryStorage.getDictionaries(context)?.forEach {
            // Each dictionary is described by info.json inside a folder named after its id under
            // the dictionaries path.
            val pathToDict = "$baseDictPath${it.id}/info.json"
            val dictOffline = TranslateDictionarySingleton.getInstance(
                context.applicationContext,
                pathToDict
            )
            list.add(dictOffline.getItem(pathToDict))
        }

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The count is stored as a string. The default "0" gives -1, so the loop does not run. A
        // count of 2 creates "Custom server #1" and "Custom server #2" from custom_server_url_0
        // and custom_server_url_1.
        val lastServerIndex = (prefs.getString("custom_server_count", "0")!!.toInt() - 1)
        for (i in 0..lastServerIndex) {
            try {
                list.add(
                    TranslatorCustomServer(
                        "Custom server #${i + 1}",
                        prefs.getString("custom_server_url_$i", "")
                    )
                )
            } catch (ex: Exception) {
                // A server that fails to build is logged and left out, and the remaining servers
                // are still added.
                Logger.i(ex.message.toString())
            }
        }
        return list
    }

    fun copyToClipboard(text: String, context: Context) {
        val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The app name serves as the clip label, and the text is stored as plain text.
        val clip = ClipData.newPlainText(context.getString(R.string.app_name), text)
        clipboard.setPrimaryClip(clip)
    }

    fun setLangToSpinnerPosition(position: Int, context: Context) {
        PreferenceHelper.setPreference(context, "PREFERENCE_LANG_TO_SPINNER_POSITION", position)
    }

    fun hideKeyboard(editText: EditText, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Only the window token of the view is needed here, and the flags are 0.
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. The result
     * reports only whether the top-level file was deleted.
     */
    fun deleteRecursively(file: File): Boolean {
        file.listFiles()?.forEach {
            deleteRecursively(it)
        }

        return file.delete()
    }

    fun getCurrentLangFromShort(context: Context): String {
        val position = PreferenceHelper.getPreferences(context)
            .getInt("PREFERENCE_LANG_FROM_SPINNER_POSITION", 0)
        // The stored spinner position indexes the short-code array. It must be within the array
        // bounds, and 0 is used when nothing is stored.
        return getLanguageList(LanguageListType.LANG_FROM_SHORT, context)!![position]
    }

    fun getCurrentLangToShort(context: Context): String {
        val position = PreferenceHelper.getPreferences(context)
            .getInt("PREFERENCE_LANG_TO_SPINNER_POSITION", 0)
        // This is the same lookup as the source language, using the target spinner position and
        // the target code array.
        return getLanguageList(LanguageListType.LANG_TO_SHORT, context)!![position]
    }

    /**
     * The recogniser listens for the chosen source language, or for the device's language while
     * the source is detected automatically.
     */
    fun getSpeechLanguage(context: Context): String {
        val lang = getCurrentLangFromShort(context)
        return if (lang == "auto") Locale.getDefault().language else lang
    }

    fun getLangFromSpinnerPosition(context: Context): Int {
        return PreferenceHelper.getPreferences(context)
            .getInt("PREFERENCE_LANG_FROM_SPINNER_POSITION", 0)
    }

    fun getLangToSpinnerPosition(context: Context): Int {
        return PreferenceHelper.getPreferences(context)
            .getInt("PREFERENCE_LANG_TO_SPINNER_POSITION", 0)
    }

    fun isServiceActive(context: Context): Boolean {
        // The service counts as inactive until it has been switched on once.
        return PreferenceHelper.getPreferences(context).getBoolean("PREFERENCE_SERVICE_ACTIVE", false)
    }

    @SuppressLint("DefaultLocale")
    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppNameWithVersion(context: Context): String {
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val version = pInfo.versionName
        val verCode = pInfo.versionCode
        // The result reads like "AppName 1.2 (12)", with the version name followed by the version
        // code in parentheses.
        return String.format(
            "%s %s (%d)",
            context.resources.getString(R.string.app_name),
            version,
            verCode
        )
    }

    /**
     * The _SHORT variants select the code arrays used for stored positions and requests, and the
     * others select the display names.
     */
    enum class LanguageListType {
        LANG_TO, LANG_TO_SHORT, LANG_FROM, LANG_FROM_SHORT
    }
}
