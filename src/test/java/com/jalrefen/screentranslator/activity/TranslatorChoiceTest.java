/*
 * Checks that the Google and Yandex buttons swap both their selected and unselected icons and the
 * translator that AppHelper reports. It then picks entries from the book button's dialog: item 0
 * is the dictionary installed beforehand and item 1 is the one custom server set in preferences.
 * It asserts how each choice changes the language panel, the dictionary title and the long-press
 * toast.
 */
package com.jalrefen.screentranslator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.util.AppHelper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Google / Yandex buttons; the book button lists dictionaries and custom servers; a dictionary hides the languages. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorChoiceTest {
    MainActivity activity;

    /**
     * Compares icons by the resource id that Robolectric's shadow records for the drawable, not by
     * pixels.
     */
    int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens the book dialog and clicks the given list item, with its position and id both set to
     * which. It then drains the main looper so the choice has taken effect before any assertion
     * runs.
     */
    void choose(int which) {
        activity.findViewById(R.id.select_translator).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, which, which);
        Screen.idle();
    }

    @Test
    public void buttonsAndBookListSwitchTranslator() throws Exception {
        Screen.device();
        Screen.installDictionary();
        // The count is stored as a string. URL index 0 becomes the dialog item titled Custom
        // server #1, as asserted below. The test never sends a request to that port.
        PreferenceManager.getDefaultSharedPreferences(Screen.app()).edit().putString("custom_server_count", "1")
                .putString("custom_server_url_0", "http://127.0.0.1:1/custom").commit();
        activity = Screen.start().get();
        // With no translator chosen beforehand, Google starts out selected.
        assertEquals(R.drawable.ic_google_selected, icon(R.id.select_translator_google));

        activity.findViewById(R.id.select_translator_yandex).performClick();
        assertEquals("TRANSLATOR_YANDEX_API", AppHelper.INSTANCE.getCurrentTranslator(activity).getTranslatorMeta(activity).getTranslatorName());
        assertEquals(R.drawable.ic_yandex_selected, icon(R.id.select_translator_yandex));
        assertEquals(R.drawable.ic_google_unselected, icon(R.id.select_translator_google));

        View book = activity.findViewById(R.id.select_translator);
        assertEquals(View.VISIBLE, book.getVisibility());
        choose(0);
        assertEquals(R.drawable.ic_book_drop_selected, icon(R.id.select_translator));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.select_languages_panel).getVisibility());
        TextView title = activity.findViewById(R.id.current_dictionary_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("English-Russian", title.getText().toString());
        // While a dictionary is chosen, a long press on the book toasts its title.
        book.performLongClick();
        assertEquals("English-Russian", ShadowToast.getTextOfLatestToast());

        choose(1);
        assertEquals("Custom server #1", AppHelper.INSTANCE.getCurrentTranslator(activity).getTranslatorMeta(activity).getTranslatorTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_languages_panel).getVisibility());
        // Clearing the toasts first means the null check below can only fail on a toast raised by
        // this long press.
        ShadowToast.reset();
        book.performLongClick();
        assertNull(ShadowToast.getLatestToast());
    }
}
