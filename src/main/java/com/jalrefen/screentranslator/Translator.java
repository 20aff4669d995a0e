package com.jalrefen.screentranslator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;

import com.jalrefen.screentranslator.translate.TranslateEngine;
import com.jalrefen.screentranslator.translate.TranslatorDictionary;
import com.jalrefen.screentranslator.translate.TranslatorGoogleWeb;
import com.jalrefen.screentranslator.translate.TranslatorMicrosoftApi;
import com.jalrefen.screentranslator.translate.TranslatorSdlWeb;
import com.jalrefen.screentranslator.translate.TranslatorYandexApi;

import java.util.Locale;

/** The older version's translator: the engine and the languages chosen in the settings, synchronously. */
public class Translator {
    private final Context context;

    public Translator(Context context) {
        this.context = context;
    }

    /** The engine of the "translator" pref: googleweb, yandexapi, sdlweb, microsoftapi or dict + language pair. */
    public TranslateEngine getEngine() {
        // Unknown keys, "googleweb" included, fall back to the Google web translator.
        String key = prefs().getString("translator", "googleweb");
        switch (key) {
            case "yandexapi":
                return new TranslatorYandexApi(context);
            case "sdlweb":
                return new TranslatorSdlWeb(context);
            case "microsoftapi":
                return new TranslatorMicrosoftApi(context);
        }
        if (key.startsWith("dict")) {
            // The part after "dict": key "dictende" gives pair "ende", "ENDE" for the engine, and
            // "ende" appended to the package name.
            String pair = key.substring(4);
            return new TranslatorDictionary(context, key, pair.toUpperCase(Locale.ROOT), "com.jalrefen.stdict" + pair);
        }
        return new TranslatorGoogleWeb();
    }

    /** The translation, or for a URL while "translate_url" is on the address of its translated page; "" when that fails. */
    public String translate(String text) {
        // Same keys and defaults as AppUtils and HistoryDatabase; change them together.
        String from = prefs().getString("fromlang", "auto");
        String to = prefs().getString("tolang", Locale.getDefault().getLanguage());
        try {
            TranslateEngine engine = getEngine();
            // On by default; a text that is one whole URL after trimming gets a translated page's
            // address rather than a translation.
            if (prefs().getBoolean("translate_url", true) && Patterns.WEB_URL.matcher(text.trim()).matches()) {
                return engine.getPageUrl(text.trim(), from, to);
            }
            return engine.translate(text, from, to);
        } catch (Exception e) {
            Log.e("Translator", "translation failed", e);
            return "";
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
