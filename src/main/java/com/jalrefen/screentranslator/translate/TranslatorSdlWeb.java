/*
 * Translates by POSTing the text and both languages as a JSON object to the FreeTranslation
 * endpoint, under the base from ServerAddress. It returns the reply's translation field.
 */
package com.jalrefen.screentranslator.translate;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrefen.screentranslator.util.ServerAddress;

/** SDL FreeTranslation: POST a JSON {"text","source","target"}, JSON {"translation"} back. */
public class TranslatorSdlWeb extends TranslateEngine {
    private static final String PUBLIC_BASE = "https://api.freetranslation.com";
    private final Context context;

    public TranslatorSdlWeb(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public TranslatorMeta getTranslatorMeta(Context context) {
        return new TranslatorMeta("sdl_web_translator", "SDL");
    }

    @Override
    public String translate(String text, String from, String to) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        // from is sent as given, including "auto", with no special case.
        body.addProperty("source", from);
        body.addProperty("target", to);
        String reply = request(ServerAddress.get(context, PUBLIC_BASE) + "/freetranslation/translations/text",
                "application/json", body.toString());
        // If the reply has no translation field, get returns null and getAsString then throws a
        // NullPointerException.
        return JsonParser.parseString(reply).getAsJsonObject().get("translation").getAsString();
    }
}
