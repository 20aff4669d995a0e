/*
 * Translates one text through Microsoft Translator v3.0 and builds page-translation links on a
 * second site. translate POSTs a one-element JSON array and reads the first translation of the
 * first result. Both bases come from ServerAddress with the application context, so the
 * server_address setting redirects both kinds of request. A source language of "auto" leaves the
 * from parameter out of the API call and empty in the page link.
 */
package com.jalrefen.screentranslator.translate;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrefen.screentranslator.util.ServerAddress;

/** Microsoft Translator: POST translate?from&to with [{"Text"}], [{"translations":[{"text"}]}] back. */
public class TranslatorMicrosoftApi extends TranslateEngine {
    private static final String PUBLIC_BASE = "https://api.cognitive.microsofttranslator.com";
    private static final String PUBLIC_PAGE_BASE = "https://www.translatetheweb.com";
    private final Context context;

    public TranslatorMicrosoftApi(Context context) {
        // The engine keeps only the application context, so it does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public TranslatorMeta getTranslatorMeta(Context context) {
        return new TranslatorMeta("microsoft_api_translator", "Microsoft");
    }

    @Override
    public String translate(String text, String from, String to) throws Exception {
        JsonObject item = new JsonObject();
        item.addProperty("Text", text);
        JsonArray body = new JsonArray();
        // For the text "hello" the body is [{"Text":"hello"}].
        body.add(item);
        // Without "from" the source language is detected
        String reply = request(ServerAddress.get(context, PUBLIC_BASE) + "/translate?api-version=3.0&to=" + encode(to)
                + ("auto".equals(from) ? "" : "&from=" + encode(from)), "application/json", body.toString());
        // The reply is read as result 0, then translations 0, then text. For example,
        // [{"translations":[{"text":"hallo","to":"de"}]}] gives "hallo".
        return JsonParser.parseString(reply).getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonArray("translations").get(0).getAsJsonObject().get("text").getAsString();
    }

    @Override
    public String getPageUrl(String url, String from, String to) throws Exception {
        // For the page link, "auto" keeps the parameter but leaves it empty, as in
        // /?from=&to=de&a=....
        return ServerAddress.get(context, PUBLIC_PAGE_BASE) + "/?from=" + ("auto".equals(from) ? "" : encode(from))
                + "&to=" + encode(to) + "&a=" + encode(url);
    }
}
