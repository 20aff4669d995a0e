package com.jalrefen.screentranslator.translate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** A translator. Language codes are those of the fromlang_values / tolang_values arrays ("auto" = detect). */
public abstract class TranslateEngine {

    public interface TranslateListener {
        void onTranslate(String translatedText);

        void onFailure(Exception e);
    }

    public abstract TranslatorMeta getTranslatorMeta(Context context);

    /** Blocking: call it off the main thread. */
    public abstract String translate(String text, String from, String to) throws Exception;

    /** The address of a web page translated by this translator; those without their own use Google's. */
    public String getPageUrl(String url, String from, String to) throws Exception {
        return new TranslatorGoogleWeb().getPageUrl(url, from, to);
    }

    /** Translates on a worker thread; the listener hears on the main thread. */
    public void translateAsync(final String text, final String from, final String to, final TranslateListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new thread per call; the listener gets one callback, success or failure, on the main
        // looper.
        new Thread(() -> {
            try {
                final String result = translate(text, from, to);
                mainHandler.post(() -> listener.onTranslate(result));
            } catch (final Exception e) {
                mainHandler.post(() -> listener.onFailure(e));
            }
        }).start();
    }

    static String encode(String value) throws IOException {
        // Form encoding: a space becomes "+", so "a b" gives "a+b".
        return URLEncoder.encode(value, "UTF-8");
    }

    /** Sends a GET (body null) or a POST and returns the reply; an error reply throws with its text. */
    static String request(String url, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            // The charset named here matches the UTF-8 bytes written below.
            connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // getResponseCode sends the request; for 400 and above getInputStream would throw, so the
        // error stream is read instead.
        int code = connection.getResponseCode();
        String reply = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
        if (code >= 400) {
            throw new IOException("Server error " + code + ": " + reply);
        }
        return reply;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // Stops at end of stream (-1); a read into a non-empty buffer never returns 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Closes the stream even when a read fails.
            in.close();
        }
        // Decoded once at the end, so multibyte characters split across buffer reads stay whole.
        return out.toString("UTF-8");
    }
}
