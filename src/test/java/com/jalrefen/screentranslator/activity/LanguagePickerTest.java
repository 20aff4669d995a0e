/*
 * Checks the source and target ListPickers on MainActivity against what AppHelper stores: the
 * current codes, a recent list per side, swapping both sides, and the swap button hidden while the
 * source is auto-detect. A second test recreates the activity with a picker dialog open and picks
 * from the restored dialog. Screen.languages seeds auto and ru before each start.
 */
package com.jalrefen.screentranslator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jalrefen.listpicker.ListPicker;
import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.util.AppHelper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The pickers store the positions and the recently used list; swap exchanges them; auto-detect hides swap. */
@RunWith(RobolectricTestRunner.class)
public class LanguagePickerTest {

    @Test
    public void pickersStoreLanguagesAndSwapExchangesThem() {
        Screen.device();
        Screen.languages("auto", "ru");
        MainActivity activity = Screen.start().get();
        ListPicker from = activity.findViewById(R.id.list_picker_langs_from);
        ListPicker to = activity.findViewById(R.id.list_picker_langs_to);
        View swap = activity.findViewById(R.id.swap);
        // INVISIBLE keeps the swap button's space in the layout while auto-detect is the source.
        assertEquals(View.INVISIBLE, swap.getVisibility());

        // Screen.pick filters the dialog by a label prefix and taps the first row of the result,
        // so each prefix must put its language first.
        Screen.pick(from, "Engl");
        Screen.pick(to, "Germ");
        assertEquals("en", AppHelper.INSTANCE.getCurrentLangFromShort(activity));
        assertEquals("de", AppHelper.INSTANCE.getCurrentLangToShort(activity));
        assertEquals(Collections.singletonList("en"), AppHelper.INSTANCE.getRecentLanguages(activity, true));
        assertEquals(Collections.singletonList("de"), AppHelper.INSTANCE.getRecentLanguages(activity, false));
        // the rebuilt list offers it under "recently used"
        assertEquals("English", from.getObjectList().get(1).getLabel());
        assertEquals(View.VISIBLE, swap.getVisibility());

        swap.performClick();
        // Advances the looper one second so work posted by the swap finishes before the labels are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("German", from.getTextView().getText().toString());
        assertEquals("English", to.getTextView().getText().toString());
        assertEquals("de", AppHelper.INSTANCE.getCurrentLangFromShort(activity));
        assertEquals("en", AppHelper.INSTANCE.getCurrentLangToShort(activity));

        Screen.pick(from, "Auto");
        assertEquals(View.INVISIBLE, swap.getVisibility());
    }

    @Test
    public void dialogLeftOpenOverARotationStillPicks() {
        Screen.device();
        Screen.languages("auto", "ru");
        ActivityController<MainActivity> controller = Screen.start();
        // The open dialog is a fragment. recreate() rebuilds the activity, and Screen.choose finds
        // the restored dialog by the tag "asd" plus the picker id.
        controller.get().findViewById(R.id.list_picker_langs_to).performClick();
        Screen.idle();
        MainActivity activity = controller.recreate().get();
        Screen.idle();
        ListPicker to = activity.findViewById(R.id.list_picker_langs_to);

        Screen.choose(to, "Germ");
        assertEquals("German", to.getTextView().getText().toString());
        assertEquals("de", AppHelper.INSTANCE.getCurrentLangToShort(activity));
        // Choosing is expected to dismiss the restored dialog and remove its fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("asd" + to.getId()));
    }
}
