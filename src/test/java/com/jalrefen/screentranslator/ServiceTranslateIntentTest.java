package com.jalrefen.screentranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalrefen.screentranslator.db.DatabaseHelper;
import com.jalrefen.screentranslator.model.database.TranslateEntity;
import com.jalrefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceTranslateIntentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; getPort reads the real one, which base and the
        // expected URLs embed.
        server = StandInServer.start(0);
        base = "http://127.0.0.1:" + server.getPort();
        // commit writes synchronously, so the service sees these values on its first read.
        AppUtils.getPrefs(app).edit().putString("server_address", base)
                .putString("fromlang", "en").putString("tolang", "ru").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void copied(String text) {
        // handleIntent runs the work on the test thread, so the server request has finished on
        // return; the idle then delivers the toasts and activity starts it posted.
        Robolectric.buildIntentService(ServiceTranslateIntent.class, new Intent(app, ServiceTranslateIntent.class).putExtra("text", text)).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void translatesRecordsAndShowsByMessageMode() throws Exception {
        copied("hello world");
        Intent window = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), window.getComponent().getClassName());
        assertEquals("hello world", window.getStringExtra("originaltext"));
        assertEquals("привет мир", window.getStringExtra("text"));
        // Descending entity_id with queryForFirst gives the newest row, the one this copy just
        // wrote.
        TranslateEntity row = DatabaseHelper.getInstance(app).getTranslateDao().queryBuilder().orderBy("entity_id", false).queryForFirst();
        assertEquals("hello world", row.getText_src());
        assertEquals("привет мир", row.getText_dst());
        assertEquals("en", row.getLang_src());
        assertEquals("ru", row.getLang_dst());
        // No translator pref is set in this test, so this is the name recorded for the default
        // engine.
        assertEquals("google_web_translator", row.getTranslator());

        // Mode "1" shows the translation only as a toast: no activity is started.
        AppUtils.putPref(app, "message_mode", "1");
        copied("good morning");
        assertEquals("хороший утро", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Mode "4" shows both: a toast and the MessageActivity window carry the same text.
        AppUtils.putPref(app, "message_mode", "4");
        copied("cat");
        assertEquals("кошка", ShadowToast.getTextOfLatestToast());
        assertEquals("кошка", shadowOf(app).getNextStartedActivity().getStringExtra("text"));
    }

    @Test
    public void instantCopyIsNotTranslatedAgain() {
        // The running service listens to the clipboard; with instantcopy on, the translation is
        // put on the clipboard, and no second ServiceTranslateIntent start follows for that copy.
        Robolectric.buildService(ServiceTranslate.class).create().startCommand(0, 1);
        AppUtils.putPref(app, "instantcopy", true);
        copied("dog");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("собака", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void urlOpensItsPageTranslationOnlyWhileTranslateUrlIsOn() {
        // With translate_url left at its default, a URL opens the server's page translation, the
        // page URL percent-encoded in u: ":" becomes %3A and "/" becomes %2F.
        copied("https://example.com/page");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(base + "/translate?sl=en&tl=ru&u=https%3A%2F%2Fexample.com%2Fpage", view.getDataString());

        // With translate_url off, the URL is translated as plain text and shown in the window.
        AppUtils.putPref(app, "translate_url", false);
        copied("https://example.com/cat");
        Intent window = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), window.getComponent().getClassName());
        assertEquals("https://example.com/кошка", window.getStringExtra("text"));
    }
}
