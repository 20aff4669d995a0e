/*
 * Drives MainActivity under Robolectric with one history row already stored and languages set to
 * auto and ru, then checks both the database record and the list row that a send produces. setUp
 * keeps the StandInServer returned by Screen.server() so that tearDown can stop it after each
 * test.
 */
package com.jalrefen.screentranslator.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.db.DatabaseHelper;
import com.jalrefen.screentranslator.model.database.TranslateEntity;
import com.jalrefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Typed text is translated, saved and shown as the last row; empty input does nothing. */
@RunWith(RobolectricTestRunner.class)
public class TranslateInputTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        Screen.device();
        server = Screen.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedTextIsTranslatedSavedAndShownLast() throws Exception {
        // This single preset row explains two later checks: exactly one row after the empty send,
        // and the new translation being read back under id 2.
        Screen.row("cat", "кошка", "google_web_translator", false);
        Screen.languages("auto", "ru");
        MainActivity activity = Screen.start().get();
        RecyclerView list = activity.findViewById(R.id.translateHistory);
        EditText input = activity.findViewById(R.id.input_text);
        // This is the count before any send, so the new translation must appear at adapter
        // position rows, which is the end of the list.
        int rows = list.getAdapter().getItemCount();

        // Sending with nothing typed must leave the wait indicator hidden and add no row.
        activity.findViewById(R.id.button_send).performClick();
        Screen.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.button_send_wait).getVisibility());
        assertEquals(1, Screen.rows());

        input.setText("Hello world");
        activity.findViewById(R.id.button_send).performClick();
        // The translation arrives asynchronously, so the test polls until the adapter has grown by
        // exactly one row.
        Screen.waitFor(() -> list.getAdapter().getItemCount() == rows + 1);
        TranslateEntity last = DatabaseHelper.getInstance(activity).getTranslateDao().queryForId(2L);
        assertEquals("Привет мир", last.getText_dst());
        assertEquals("auto", last.getLang_src());
        assertEquals("ru", last.getLang_dst());
        assertEquals("google_web_translator", last.getTranslator());
        View row = Screen.rowView(list, rows);
        assertEquals("Привет мир", ((android.widget.TextView) row.findViewById(R.id.textDst)).getText().toString());
        // A successful send clears the input field.
        assertEquals("", input.getText().toString());
    }
}
