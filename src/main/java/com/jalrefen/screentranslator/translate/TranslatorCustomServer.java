package com.jalrefen.screentranslator.translate;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

/** A translation server of the user's own (settings): GET url?text&from&to, the translation as plain text. */
public class TranslatorCustomServer extends TranslateEngine {
    private final String title;
    private final String url;

    /** An address that is no URL throws. */
    public TranslatorCustomServer(String title, String url) throws MalformedURLException {
        // Parsed only to check the address: a malformed one fails here rather than at the first
        // translation. The parsed URL is not kept.
        new URL(url);
        this.title = title;
        this.url = url;
    }

    @Override
    public TranslatorMeta getTranslatorMeta(Context context) {
        // The name is built from the address, so two servers with the same address get the same
        // name.
        return new TranslatorMeta("custom_server_" + url, title);
    }

    @Override
    public String translate(String text, String from, String to) throws Exception {
        return request(url + "?text=" + encode(text) + "&from=" + encode(from) + "&to=" + encode(to), null, null);
    }
}
