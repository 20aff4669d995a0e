/*
 * Downloads the English-Russian StarDict zip from a local StandInServer and unpacks it into the
 * app's dictionary folder. It writes an info.json that DictionaryStorage can list, then runs the
 * dictionary engine on known, padded and unknown words. Finally it checks that deleteDictionary
 * removes the dictionary again.
 */
package com.jalrefen.screentranslator.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.rest.ServerUtils.ServerApi.DictionaryEntity;
import com.jalrefen.screentranslator.util.DictionaryStorage;
import com.jalrefen.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class TranslatorDictionaryTest {

    /** Saves the stand-in's StarDict zip for a language pair; unpacks it into dir when dir is given. */
    public static File fetchDictionary(String pair, File zip, File dir) throws Exception {
        // The server lives only for this one download, and finally stops it even when the request
        // throws.
        StandInServer server = StandInServer.start(0);
        try {
            URLConnection connection = new URL("http://127.0.0.1:" + server.getPort() + "/dictionaries/" + pair + ".zip").openConnection();
            // The server serves zips only when a non-empty token header is sent; it never checks
            // the value.
            connection.setRequestProperty("token", "123");
            copy(connection.getInputStream(), zip);
        } finally {
            server.stop();
        }
        // With a null dir, only the zip is saved.
        if (dir != null) {
            dir.mkdirs();
            try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    // copy reads the current entry until the ZipInputStream reports that entry's
                    // end, so each file gets exactly its own bytes.
                    copy(in, new File(dir, entry.getName()));
                }
            }
        }
        return zip;
    }

    private static void copy(InputStream in, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end. Because the buffer is not empty, any other call returns
            // at least one byte, so the loop stops only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    @Test
    public void installedDictionaryFindsWordsAndSaysWhenOneIsMissing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The folder name is appended directly to the returned path, with no separator added.
        File dir = new File(DictionaryStorage.getDictionariesPath(context) + "enru");
        fetchDictionary("enru", new File(context.getCacheDir(), "enru.zip"), dir);
        DictionaryEntity entity = new DictionaryEntity();
        entity.id = "enru";
        entity.title = "English-Russian";
        File info = new File(dir, "info.json");
        try (OutputStream out = new FileOutputStream(info)) {
            out.write(DictionaryStorage.toJson(entity).getBytes(StandardCharsets.UTF_8));
        }
        // The list holds only the dictionary installed above, so it is first.
        assertEquals("enru", DictionaryStorage.getDictionaries(context).get(0).id);

        // The engine is looked up by the path of its info.json.
        TranslateEngine engine = TranslateDictionarySingleton.getInstance(context, info.getPath()).getItem(info.getPath());
        assertEquals("English-Russian", engine.getTranslatorMeta(context).getTranslatorTitle());
        // "Hello" matches the entry despite its capital, and the answer comes back in lowercase.
        assertEquals("привет", TranslateEngineTest.translate(engine, "Hello", "en", "ru")[0]);
        // The trailing space does not prevent the match.
        assertEquals("мир", TranslateEngineTest.translate(engine, "world ", "en", "ru")[0]);
        // An unknown word still goes to onTranslate, carrying the app's not-found text with the
        // word filled in; onFailure is not called.
        assertEquals(context.getString(R.string.dictionary_word_not_found, "zebra"),
                TranslateEngineTest.translate(engine, "zebra", "en", "ru")[0]);
        assertTrue(DictionaryStorage.deleteDictionary("enru", context));
        assertTrue(DictionaryStorage.getDictionaries(context).isEmpty());
    }
}
