/*
 * Covers the history list on MainActivity: rows loaded from the table, ad items between them when
 * unpaid, toolbar search, swipe to delete with a snackbar undo and a delayed delete, and clearing
 * through a confirmation dialog. setUp gives each test a fresh database and a bound service. Seed
 * rows go in before start() unless a test wants them picked up on resume. tearDown resets the
 * Billing flag, which outlives a test.
 */
package com.jalrefen.screentranslator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;

import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.adapter.AdEntityItem;
import com.jalrefen.standin.Billing;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** History from the database, search, swipe to delete with undo, clear all. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Kept so a test can pause and resume the same activity; activity holds its get() result.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        Screen.device();
    }

    @After
    public void tearDown() {
        Billing.setPurchased(false);
    }

    void start() {
        controller = Screen.start();
        activity = controller.get();
    }

    FlexibleAdapter adapter() {
        return (FlexibleAdapter) list().getAdapter();
    }

    RecyclerView list() {
        return activity.findViewById(R.id.translateHistory);
    }

    int placeholder() {
        return activity.findViewById(R.id.no_history_placeholder).getVisibility();
    }

    @Test
    public void rowsComeBackOnResumeWithAdsBetween() throws Exception {
        start();
        assertEquals(0, adapter().getItemCount());
        assertEquals(View.VISIBLE, placeholder());

        // These rows are inserted after start, so they appear only once pause().resume() reloads
        // the list.
        for (int i = 0; i < 9; i++) {
            Screen.row("word" + i, "Wort" + i, "google_web_translator", false);
        }
        controller.pause().resume();
        // an ad follows the entries counted 0 and 7
        assertEquals(11, adapter().getItemCount());
        // Worked positions: entry 0 at 0, an ad at 1, entries 1 to 7 at 2 to 8, an ad at 9, and
        // entry 8 at 10. That makes 9 entries plus 2 ads, 11 items.
        assertTrue(adapter().getItem(1) instanceof AdEntityItem);
        assertTrue(adapter().getItem(9) instanceof AdEntityItem);
        assertEquals(View.GONE, placeholder());
        // Laying out position 0 binds it, after which its item is expected to be registered on the
        // default EventBus.
        Screen.rowView(list(), 0);
        Object bound = adapter().getItem(0);
        assertTrue(EventBus.getDefault().isRegistered(bound));

        Billing.setPurchased(true);
        controller.pause().resume();
        assertEquals(9, adapter().getItemCount());
        // rows of the earlier build leave the EventBus
        assertFalse(EventBus.getDefault().isRegistered(bound));
    }

    @Test
    public void searchFiltersRows() throws Exception {
        Screen.row("hello", "hallo", "google_web_translator", false);
        Screen.row("cat", "Katze", "google_web_translator", false);
        Screen.row("house", "Haus", "google_web_translator", false);
        start();
        SearchView search = (SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView();

        search.setQuery("katz", false);
        assertEquals(1, adapter().getItemCount());
        assertEquals("cat", ((com.jalrefen.screentranslator.model.database.TranslateEntity) adapter().getItem(0)).getText_src());
        search.setQuery("", false);
        // Three rows give four items; the extra one matches the ad after the first entry seen in
        // the first test, since Billing is unpaid here.
        assertEquals(4, adapter().getItemCount());
    }

    /**
     * Synthesizes a leftward drag across the middle of the row: DOWN at x=400, three MOVEs, then
     * UP at x=10, each 20 ms apart. It then advances the main looper 500 ms so the swipe's
     * animations and callbacks finish.
     */
    void swipe(int position) {
        View row = Screen.rowView(list(), position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] xs = {400, 380, 300, 150, 10};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void swipeDeletesAfterDelayUnlessUndone() throws Exception {
        // Set as purchased so there are no ad items and adapter positions are the stored entries.
        Billing.setPurchased(true);
        Screen.row("one", "eins", "google_web_translator", false);
        Screen.row("two", "zwei", "google_web_translator", false);
        start();

        swipe(0);
        // The swiped row leaves the adapter at once but stays in the table until the delay runs
        // out.
        assertEquals(1, adapter().getItemCount());
        assertEquals(2, Screen.rows());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(2, adapter().getItemCount());
        // Idling past that delay after the undo shows the pending delete was cancelled, not just
        // that the item was put back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, Screen.rows());

        swipe(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, Screen.rows());

        swipe(0);
        // Pausing is expected to run the pending delete at once, without waiting for the delay.
        controller.pause();
        assertEquals(0, Screen.rows());
    }

    @Test
    public void clearHistoryEmptiesListAndTable() throws Exception {
        Screen.row("one", "eins", "google_web_translator", false);
        start();
        // Screen.idle() lets the work posted by the dialog's positive button finish before the
        // asserts run.
        shadowOf(activity).clickMenuItem(R.id.clear_history);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        assertEquals(0, adapter().getItemCount());
        assertEquals(0, Screen.rows());
        assertEquals(View.VISIBLE, placeholder());
    }
}
