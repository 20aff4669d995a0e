/*
 * Seeds three history rows, two of them favorites, and opens FavoritesActivity. It checks the
 * list, the search filter, and that tapping a row's favorite control removes the row and clears
 * the flag in the table.
 */
package com.jalrefen.screentranslator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The favorites screen lists only favorites, filters, and unfavoriting removes the row. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @Test
    public void listsFiltersAndUnfavorites() throws Exception {
        Screen.device();
        // "hello", inserted first, is expected to get id 1 and sit at position 0; both the
        // unfavorite tap and queryForId(1L) rely on this.
        Screen.row("hello", "Hallo", "google_web_translator", true);
        Screen.row("cat", "Katze", "google_web_translator", false);
        Screen.row("house", "Haus", "TRANSLATOR_YANDEX_API", true);
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());

        SearchView search = activity.findViewById(R.id.search);
        // Lowercase "haus" matches only the row translated "Haus", so the filter is expected to
        // ignore case.
        search.setQuery("haus", false);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("", false);

        Screen.rowView(list, 0).findViewById(R.id.favorite).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(DatabaseHelper.getInstance(activity).getTranslateDao().queryForId(1L).isFavorite());
    }
}
