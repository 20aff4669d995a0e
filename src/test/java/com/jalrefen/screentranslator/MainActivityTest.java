/*
 * Robolectric tests of MainActivity against a local server started anew for each test. setUp
 * points server_address at that server, sets the languages to en and ru, and empties the
 * translations table. One test covers the licence dialog, the intro on first start, sending a
 * message and waiting for its translation, history kept when the activity is reopened, and
 * clearing it. The other covers the service switch, the language spinners and the swap button, and
 * choosing a translator in the drawer.
 */
package com.jalrefen.screentranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalrefen.screentranslator.chatview.message.ChatMessage;
import com.jalrefen.screentranslator.db.DatabaseHelper;
import com.jalrefen.standin.StandInServer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.rubengees.introduction.IntroductionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server starts on port 0, and getPort reports the port it actually uses.
        server = StandInServer.start(0);
        // commit writes the values before returning, so the activity reads them when it starts.
        AppUtils.getPrefs(app).edit().putString("server_address", "http://127.0.0.1:" + server.getPort())
                .putString("fromlang", "en").putString("tolang", "ru").commit();
        // Emptying the table keeps history from an earlier test out of the chat.
        DatabaseHelper.getInstance(app).resetTable();
        // as the service's notification opens it; the licence check refuses and the tests go on behind its dialog
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        // Runs the work the activity posted while starting, including the licence dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port before the next test starts another one.
        server.stop();
    }

    private ListAdapter chat() {
        return ((ListView) activity.findViewById(R.id.chat)).getAdapter();
    }

    /**
     * The chat items are ChatMessage objects, and the text of a reply still pending is null.
     */
    private String bubble(int position) {
        return ((ChatMessage) chat().getItem(position)).getText();
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.chat_input)).setText(text);
        activity.findViewById(R.id.chat_send).performClick();
    }

    @Test
    public void licenceRefusedIntroOnceChatHistoryAndClear() throws Exception {
        AlertDialog licence = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(licence.isShowing());
        assertEquals(app.getString(R.string.buy), licence.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(ServiceTranslate.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(IntroductionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Sending empty text adds no bubble.
        send("");
        assertEquals(0, chat().getCount());
        send("hello world");
        assertEquals("hello world", bubble(0));
        assertNull(bubble(1));
        // Polls for at most 100 × 50 ms = 5 s, idling the main looper each time so the
        // translation's result is delivered.
        for (int i = 0; i < 100 && bubble(1) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("привет мир", bubble(1));
        // The translated message is saved as one row.
        assertEquals(1, DatabaseHelper.getInstance(app).getTranslateDao().countOf());

        // reopened: the history shows, the intro doesn't
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, chat().getCount());
        assertEquals("hello world", bubble(0));
        assertEquals("привет мир", bubble(1));

        // Clearing history asks for confirmation, and it takes the positive button to empty both
        // the chat and the table.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemClearHistory));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chat().getCount());
        assertEquals(0, DatabaseHelper.getInstance(app).getTranslateDao().countOf());
    }

    @Test
    public void switchLanguagesAndTranslatorChoice() {
        // The first click starts ServiceTranslate. Idling for a second lets the background change
        // to the running colour.
        activity.serviceSwitch.performClick();
        assertEquals(ServiceTranslate.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getResources().getColor(R.color.bgRunnedColor), ((ColorDrawable) activity.backgroundLayout.getBackground()).getColor());
        // The service is reported as running before the second click, which then stops it.
        RunningServices.report(true);
        activity.serviceSwitch.performClick();
        assertEquals(ServiceTranslate.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        Spinner to = activity.findViewById(R.id.spinnerToLang);
        // Selects the last target language, at index length - 1.
        to.setSelection(app.getResources().getStringArray(R.array.tolang_values).length - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected code is taken at the spinner's last position, so this relies on the spinner
        // listing tolang_values in order.
        String last = app.getResources().getStringArray(R.array.tolang_values)[to.getCount() - 1];
        assertEquals(last, AppUtils.getPrefs(app).getString("tolang", null));
        // The swap moves the chosen target into fromlang and the earlier source "en" into tolang.
        activity.findViewById(R.id.changeLangButton).performClick();
        assertEquals(last, AppUtils.getPrefs(app).getString("fromlang", null));
        assertEquals("en", AppUtils.getPrefs(app).getString("tolang", null));

        activity.drawer.openDrawer();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = activity.drawer.getRecyclerView();
        // The drawer item is matched by its title, and its view holder is clicked as a user would.
        // This stores "yandexapi" as the translator.
        for (IDrawerItem item : activity.drawer.getDrawerItems()) {
            if (item instanceof PrimaryDrawerItem && app.getString(R.string.yandex_api).equals(((PrimaryDrawerItem) item).getName().getText(app))) {
                items.findViewHolderForAdapterPosition(activity.drawer.getPosition(item)).itemView.performClick();
            }
        }
        assertEquals("yandexapi", AppUtils.getPrefs(app).getString("translator", null));
    }
}
