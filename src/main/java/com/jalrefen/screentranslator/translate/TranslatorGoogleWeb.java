/*
 * Translates through Google's public web endpoint and builds links for translating whole pages.
 * Both URLs start from ServerAddress with a null context, so the server_address setting replaces
 * the public base. translate sends a GET request with the languages and text as query parameters
 * and joins the translated pieces of the reply.
 */
package com.jalrefen.screentranslator.translate;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalrefen.screentranslator.util.ServerAddress;

/** Google's web translator: GET translate_a/single, a nested JSON array of translated segments. */
public class TranslatorGoogleWeb extends TranslateEngine {
    private static final String PUBLIC_BASE = "https://translate.google.com";

    @Override
    public TranslatorMeta getTranslatorMeta(Context context) {
        return new TranslatorMeta("google_web_translator", "Google");
    }

    @Override
    public String translate(String text, String from, String to) throws Exception {
        String reply = request(ServerAddress.get(null, PUBLIC_BASE) + "/translate_a/single?client=gtx&dt=t&sl="
                + encode(from) + "&tl=" + encode(to) + "&q=" + encode(text), null, null);
        StringBuilder result = new StringBuilder();
        // Only the reply's first array is read. Each of its segments holds the translated string
        // at position 0. For example, a reply of [[["a","x"],["b","y"]]] yields "ab".
        for (JsonElement segment : JsonParser.parseString(reply).getAsJsonArray().get(0).getAsJsonArray()) {
            // A segment that is not an array makes the cast throw a ClassCastException.
            result.append(((JsonArray) segment).get(0).getAsString());
        }
        return result.toString();
    }

    @Override
    public String getPageUrl(String url, String from, String to) throws Exception {
        // The page to translate goes in u, encoded, so its own query string survives.
        return ServerAddress.get(null, PUBLIC_BASE) + "/translate?sl=" + encode(from) + "&tl=" + encode(to) + "&u=" + encode(url);
    }
}
