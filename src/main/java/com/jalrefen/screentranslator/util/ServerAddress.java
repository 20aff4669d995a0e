package com.jalrefen.screentranslator.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The one setting that every server address is built from: "server_address" in the default
 * preferences when set, else the public address.
 */
public class ServerAddress {

    /**
     * A null context stands for the running application, for the callers that are built without
     * one (TranslatorGoogleWeb(), ServerUtils.newInstance()).
     */
    public static String get(Context context, String publicBase) {
        if (context == null) {
            try {
                // currentApplication is looked up by reflection. Any failure falls back to the
                // public address.
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return publicBase;
            }
        }
        String address = PreferenceManager.getDefaultSharedPreferences(context).getString("server_address", "");
        // An empty setting means unset. A set address replaces the public base for every engine
        // and page URL alike.
        return address.isEmpty() ? publicBase : address;
    }
}
