/*
 * Looks up one word in an offline StarDict dictionary and returns that word's entry text as the
 * translation; from and to are not used. The files are opened on the first translate call. load
 * reads data.ifo as properties for the word count and index size, builds a DictionaryIndex over
 * data.idx, and opens a DictionaryFileReader for the entries, taking them from a folder or from a
 * package's APK. translate then finds the trimmed text in the index and reads the slice at the
 * offset and length stored in that entry.
 */
package com.jalrefen.screentranslator.translate;

import android.content.Context;

import com.google.gson.Gson;
import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.dictionary.DictionaryFileReader;
import com.jalrefen.screentranslator.dictionary.DictionaryIndex;
import com.jalrefen.screentranslator.dictionary.IndexEntry;
import com.jalrefen.screentranslator.rest.ServerUtils.ServerApi.DictionaryEntity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * An offline StarDict dictionary (data.ifo, data.idx, data.dict): installed in a folder beside its
 * info.json, or at the root of a dictionary package's APK. The languages are the dictionary's own.
 */
public class TranslatorDictionary extends TranslateEngine {
    private final Context context;
    private final TranslatorMeta meta;
    /** The folder, or the package's name when fromZip. */
    private final String path;
    private final boolean fromZip;
    /**
     * Null until load has run; a non-null index makes later load calls return at once.
     */
    private DictionaryIndex index;
    /**
     * Set by load together with index; translate reads entry text through it.
     */
    private DictionaryFileReader reader;

    /** An installed dictionary: the path of its info.json. */
    public TranslatorDictionary(Context context, String infoJsonPath) throws IOException {
        // The info.json supplies the id and the title; a missing file or a read error throws out
        // of the constructor.
        DictionaryEntity info;
        try (Reader in = new InputStreamReader(new FileInputStream(infoJsonPath), "UTF-8")) {
            info = new Gson().fromJson(in, DictionaryEntity.class);
        }
        this.context = context;
        // Prefixing the id gives a name that does not clash with the other engines' names.
        this.meta = new TranslatorMeta("dictionary_" + info.id, info.title);
        // The StarDict files are looked up beside info.json, in the same folder.
        this.path = new File(infoJsonPath).getParent();
        this.fromZip = false;
    }

    /** A dictionary package: its APK (a zip) holds the files at its root. */
    public TranslatorDictionary(Context context, String name, String title, String packageName) {
        this.context = context;
        this.meta = new TranslatorMeta(name, title);
        this.path = packageName;
        this.fromZip = true;
    }

    @Override
    public TranslatorMeta getTranslatorMeta(Context context) {
        return meta;
    }

    @Override
    public String translate(String text, String from, String to) throws Exception {
        // load is synchronized, so two first calls running at once open the files only once.
        load();
        long position = index.findIndex(text.trim());
        // Any position outside 0 to getCount() - 1 counts as not found. For example, with
        // getCount() 5000, a position of -1 or 5000 returns the not-found message holding the
        // trimmed word.
        if (position < 0 || position >= index.getCount()) {
            return context.getString(R.string.dictionary_word_not_found, text.trim());
        }
        IndexEntry entry = index.getEntries().get((int) position);
        return reader.readSlice(entry.getOffset(), entry.getLength());
    }

    private synchronized void load() throws Exception {
        if (index != null) {
            return;
        }
        Properties ifo = new Properties();
        if (fromZip) {
            // sourceDir is the installed APK's path; an APK is a zip archive, so ZipFile can open
            // it.
            String apk = context.getPackageManager().getApplicationInfo(path, 0).sourceDir;
            try (ZipFile zip = new ZipFile(apk)) {
                ifo.load(new InputStreamReader(zip.getInputStream(zip.getEntry("data.ifo")), "UTF-8"));
                InputStream idx = new BufferedInputStream(zip.getInputStream(zip.getEntry("data.idx")));
                // The idx stream belongs to the zip, and closing the ZipFile at the end of this
                // block also closes the stream.
                index = new DictionaryIndex(new DataInputStream(idx), null, count(ifo), size(ifo));
            }
            // Here the reader gets the APK path and true, whereas the folder case passes
            // data.dict's path and false.
            reader = new DictionaryFileReader(apk, true);
        } else {
            try (Reader in = new InputStreamReader(new FileInputStream(new File(path, "data.ifo")), "UTF-8")) {
                ifo.load(in);
            }
            index = new DictionaryIndex(new File(path, "data.idx").getPath(), count(ifo), size(ifo));
            reader = new DictionaryFileReader(new File(path, "data.dict").getPath(), false);
        }
    }

    private static long count(Properties ifo) {
        // A data.ifo without wordcount makes trim fail with a NullPointerException, and a
        // non-number throws NumberFormatException.
        return Long.parseLong(ifo.getProperty("wordcount").trim());
    }

    private static long size(Properties ifo) {
        // Read the same way as count, with the same failures when the key is missing or not a
        // number.
        return Long.parseLong(ifo.getProperty("idxfilesize").trim());
    }
}
