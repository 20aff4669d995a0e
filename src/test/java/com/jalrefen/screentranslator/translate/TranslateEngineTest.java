/*
 * Runs every TranslateEngine implementation against a StandInServer on a free loopback port. The
 * server_address preference points at that server before the engines are built, while the custom
 * server is given its URL directly. Each engine must translate in both directions, once with an
 * explicit source and once with auto. Each must also turn the server's 400 reply into onFailure,
 * with the code in the message. TranslatorDictionaryTest reuses the translate helper.
 */
package com.jalrefen.screentranslator.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalrefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TranslateEngineTest {
    private StandInServer server;
    private Context context;
    private List<TranslateEngine> engines;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which getPort then reports.
        server = StandInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the address is stored before any engine below is
        // constructed.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_address", "http://127.0.0.1:" + server.getPort()).commit();
        engines = Arrays.asList(new TranslatorGoogleWeb(), new TranslatorYandexApi(context), new TranslatorSdlWeb(context),
                new TranslatorMicrosoftApi(context),
                new TranslatorCustomServer("Custom server #1", "http://127.0.0.1:" + server.getPort() + "/custom"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs translateAsync and waits for its answer on the main thread: {translation, failure}. */
    static Object[] translate(TranslateEngine engine, String text, String from, String to) throws Exception {
        // Slot 0 holds the translation and slot 1 the exception. An array is used because the
        // anonymous listener cannot assign a local variable.
        final Object[] result = new Object[2];
        engine.translateAsync(text, from, to, new TranslateEngine.TranslateListener() {
            @Override
            public void onTranslate(String translatedText) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result[0] = translatedText;
            }

            @Override
            public void onFailure(Exception e) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result[1] = e;
            }
        });
        // Polls up to 1000 times, 10 ms apart, which is about 10 seconds. Each pass drains the
        // main looper so that callbacks posted to it can run. If neither callback fires, both
        // slots stay null and the callers' assertions fail.
        for (int i = 0; i < 1000 && result[0] == null && result[1] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void eachEngineTranslatesThroughTheServer() throws Exception {
        for (TranslateEngine engine : engines) {
            String name = engine.getTranslatorMeta(context).getTranslatorName();
            // The engine name is the assertion message, so a failure shows which engine broke.
            assertEquals(name, "привет мир", translate(engine, "hello world", "en", "ru")[0]);
            // With auto, the server detects Russian from "привет" and keeps the capitals and
            // punctuation, giving "Hello, world!".
            assertEquals(name, "Hello, world!", translate(engine, "Привет, мир!", "auto", "en")[0]);
        }
    }

    @Test
    public void eachEngineReportsAServerError() throws Exception {
        for (TranslateEngine engine : engines) {
            // The server rejects empty parameters as a bad request, so each engine should receive
            // a 400.
            Object[] result = translate(engine, "", "", "");
            assertNotNull(engine.getTranslatorMeta(context).getTranslatorName(), result[1]);
            assertTrue(((Exception) result[1]).getMessage().contains("400"));
        }
    }
}
