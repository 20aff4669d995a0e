package com.jalrefen.screentranslator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.jalrefen.screentranslator.translate.TranslatorDictionaryTest;
import com.jalrefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {
    private StandInServer server;
    private Context context;
    private SharedPreferences prefs;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        base = "http://127.0.0.1:" + server.getPort();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("server_address", base).putString("fromlang", "en").putString("tolang", "ru").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String translate(String key, String text) {
        prefs.edit().putString("translator", key).commit();
        return new Translator(context).translate(text);
    }

    @Test
    public void translatesWithEachOldKey() throws Exception {
        // Each of the four keys must yield the same translation; the key is the assertion message,
        // so a failure names it.
        for (String key : new String[]{"googleweb", "yandexapi", "sdlweb", "microsoftapi"}) {
            assertEquals(key, "привет мир", translate(key, "hello world"));
        }
        // a dictionary package: its APK holds the StarDict files at the root
        PackageInfo dictionaryPackage = new PackageInfo();
        // The dictenru key finds its dictionary through this installed package.
        dictionaryPackage.packageName = "com.jalrefen.stdictenru";
        dictionaryPackage.applicationInfo = new ApplicationInfo();
        dictionaryPackage.applicationInfo.packageName = dictionaryPackage.packageName;
        // sourceDir points at the dictionary file fetched by TranslatorDictionaryTest, standing in
        // the place of the package's APK.
        dictionaryPackage.applicationInfo.sourceDir = TranslatorDictionaryTest.fetchDictionary("enru",
                new File(context.getCacheDir(), "stdictenru.apk"), null).getPath();
        shadowOf(context.getPackageManager()).installPackage(dictionaryPackage);
        assertEquals("привет", translate("dictenru", "hello"));
        // The engine picked for the dictenru key reports that key as its translator name.
        assertEquals("dictenru", new Translator(context).getEngine().getTranslatorMeta(context).getTranslatorName());
        // a dictionary whose package is gone translates nothing
        assertEquals("", translate("dictruen", "привет"));
    }

    @Test
    public void urlGivesTheTranslatorsPageUrl() {
        String url = "https://example.com/news";
        // The same encoded page URL goes into each engine's own form: googleweb uses /translate
        // with sl, tl and u; yandexapi uses lang=en-ru and url; microsoftapi uses the root with
        // from, to and a.
        assertEquals(base + "/translate?sl=en&tl=ru&u=https%3A%2F%2Fexample.com%2Fnews", translate("googleweb", url));
        assertEquals(base + "/translate?lang=en-ru&url=https%3A%2F%2Fexample.com%2Fnews", translate("yandexapi", url));
        assertEquals(base + "/?from=en&to=ru&a=https%3A%2F%2Fexample.com%2Fnews", translate("microsoftapi", url));
    }
}
