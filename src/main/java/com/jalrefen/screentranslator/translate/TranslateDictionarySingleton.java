/*
 * Caches TranslatorDictionary objects by info JSON path behind a single lazily created instance.
 * Both getInstance and getItem are synchronized, so concurrent callers share one instance and one
 * engine per path.
 */
package com.jalrefen.screentranslator.translate;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Keeps one engine per installed dictionary, so that each index is read once. */
public class TranslateDictionarySingleton {
    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static TranslateDictionarySingleton instance;
    private final Context context;
    private final Map<String, TranslatorDictionary> items = new HashMap<>();

    private TranslateDictionarySingleton(Context context) {
        // The application context, so the cached engines don't keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized TranslateDictionarySingleton getInstance(Context context, String infoJsonPath) {
        if (instance == null) {
            instance = new TranslateDictionarySingleton(context);
        }
        return instance;
    }

    /**
     * Synchronized so two threads can't build two engines for the same path.
     */
    public synchronized TranslatorDictionary getItem(String infoJsonPath) throws IOException {
        TranslatorDictionary item = items.get(infoJsonPath);
        if (item == null) {
            // If the constructor throws, nothing is cached and the next call tries again.
            item = new TranslatorDictionary(context, infoJsonPath);
            items.put(infoJsonPath, item);
        }
        return item;
    }
}
