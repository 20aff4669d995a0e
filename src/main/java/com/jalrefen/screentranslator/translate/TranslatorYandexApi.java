/*
 * Translates through the Yandex API v1.5 and builds page links on the Yandex translate site. Both
 * requests take their language pair from lang. translate sends text and lang as a form-encoded
 * POST and joins every string in the reply's text array. The bases come from ServerAddress with
 * the application context, so the server_address setting overrides them.
 */
package com.jalrefen.screentranslator.translate;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalrefen.screentranslator.util.ServerAddress;

/** Yandex Translate API: POST tr.json/translate with text and lang ("to" or "from-to"), JSON {"text":[...]}. */
public class TranslatorYandexApi extends TranslateEngine {
    private static final String PUBLIC_BASE = "https://translate.yandex.net";
    private static final String PUBLIC_PAGE_BASE = "https://translate.yandex.com";
    /**
     * The application context is kept so the engine holds no activity, and it serves the
     * ServerAddress lookups.
     */
    private final Context context;

    public TranslatorYandexApi(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public TranslatorMeta getTranslatorMeta(Context context) {
        return new TranslatorMeta("TRANSLATOR_YANDEX_API", "Yandex");
    }

    @Override
    public String translate(String text, String from, String to) throws Exception {
        String reply = request(ServerAddress.get(context, PUBLIC_BASE) + "/api/v1.5/tr.json/translate",
                "application/x-www-form-urlencoded", "text=" + encode(text) + "&lang=" + encode(lang(from, to)));
        StringBuilder result = new StringBuilder();
        // Each part of the array is joined with no separator. For example,
        // {"code":200,"text":["a","b"]} gives "ab".
        for (JsonElement part : JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("text")) {
            result.append(part.getAsString());
        }
        return result.toString();
    }

    @Override
    public String getPageUrl(String url, String from, String to) throws Exception {
        // The page link uses the same lang value as the API call.
        return ServerAddress.get(context, PUBLIC_PAGE_BASE) + "/translate?lang=" + encode(lang(from, to)) + "&url=" + encode(url);
    }

    /** Yandex detects the source language when only the target is given. */
    private static String lang(String from, String to) {
        // For example, lang("auto", "ru") gives "ru" and lang("en", "ru") gives "en-ru".
        return "auto".equals(from) ? to : from + "-" + to;
    }
}
