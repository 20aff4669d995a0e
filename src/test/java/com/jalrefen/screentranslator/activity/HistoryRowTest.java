/*
 * Seeds two unfavorited rows and starts MainActivity with Billing purchased and a StandInServer
 * answering requests, then works through the history row actions. Local actions are checked at
 * once against the table, the share chooser, the input field and the clipboard. Retranslating by
 * target language or by translator runs off the main thread, so those steps poll with
 * Screen.waitFor before checking both the adapter item and the stored row.
 */
package com.jalrefen.screentranslator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrefen.expandablelayout.ExpandableLayout;
import com.jalrefen.listpicker.ListPicker;
import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.db.DatabaseHelper;
import com.jalrefen.screentranslator.model.database.TranslateEntity;
import com.jalrefen.standin.Billing;
import com.jalrefen.standin.StandInServer;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Expand (others collapse), favorite, share, copy, put back, retranslate to another language or translator. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRowTest {

    /**
     * Re-reads by id through the DatabaseHelper singleton, so asserts see what was persisted
     * rather than the object the adapter holds.
     */
    TranslateEntity stored(long id) throws Exception {
        return DatabaseHelper.getInstance(Screen.app()).getTranslateDao().queryForId(id);
    }

    @Test
    public void rowActions() throws Exception {
        Screen.device();
        StandInServer server = Screen.server();
        // Set as purchased before start, so no ad items are mixed in and adapter positions 0 and 1
        // are the two seeded rows; HistoryTest shows ads appearing when unpaid.
        Billing.setPurchased(true);
        Screen.row("hello world", "Hallo Welt", "google_web_translator", false);
        Screen.row("cat", "Katze", "google_web_translator", false);
        MainActivity activity = Screen.start().get();
        RecyclerView list = activity.findViewById(R.id.translateHistory);
        View first = Screen.rowView(list, 0);
        View second = Screen.rowView(list, 1);

        first.findViewById(R.id.textbox).performClick();
        assertTrue(((ExpandableLayout) first.findViewById(R.id.expandableLayout)).isExpanded());
        second.findViewById(R.id.textbox).performClick();
        assertTrue(((ExpandableLayout) second.findViewById(R.id.expandableLayout)).isExpanded());
        assertFalse(((ExpandableLayout) first.findViewById(R.id.expandableLayout)).isExpanded());

        second.findViewById(R.id.favorite).performClick();
        assertTrue(stored(2).isFavorite());
        second.findViewById(R.id.textDst).performClick();
        second.findViewById(R.id.share).performClick();
        // The share click starts a chooser, and the intent to send is wrapped in the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Katze", send.getStringExtra(Intent.EXTRA_TEXT));
        second.findViewById(R.id.retranslate).performClick();
        assertEquals("Katze", ((EditText) activity.findViewById(R.id.input_text)).getText().toString());
        second.findViewById(R.id.textSrc).performLongClick();
        assertEquals("cat", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // Changing the first row's target language sends it for translation again. Both the row's
        // view and the stored lang_dst are expected to follow.
        Screen.pick((ListPicker) first.findViewById(R.id.languages_dst), "Russ");
        TextView dst = first.findViewById(R.id.textDst);
        Screen.waitFor(() -> dst.getText().toString().equals("привет мир"));
        assertEquals("ru", stored(1).getLang_dst());
        TranslateEntity item = (TranslateEntity) ((FlexibleAdapter) list.getAdapter()).getItem(0);
        assertEquals("привет мир", item.getText_dst());

        // The icon opens a list dialog in which item 1 is expected to be TRANSLATOR_YANDEX_API,
        // matching the translator order checked in OfflineDictionaryTest.
        first.findViewById(R.id.translator_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Screen.waitFor(() -> "TRANSLATOR_YANDEX_API".equals(item.getTranslator()));
        assertEquals("TRANSLATOR_YANDEX_API", stored(1).getTranslator());
        assertEquals("привет мир", stored(1).getText_dst());
        // Resets shared state so later tests start unpaid with no server running; these lines do
        // not run if an assert above fails.
        server.stop();
        Billing.setPurchased(false);
    }
}
