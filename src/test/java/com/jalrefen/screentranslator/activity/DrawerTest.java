/*
 * Starts MainActivity through Screen with a fresh database and the translate service bound. It
 * clicks drawer rows and the header image, then checks the started activities through
 * Robolectric's activity shadow and checks the text of the latest toast.
 */
package com.jalrefen.screentranslator.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The drawer opens settings and favorites; the header image shows name and version. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void drawerItemsOpenScreensAndHeaderShowsVersion() {
        Screen.device();
        MainActivity activity = Screen.start().get();
        RecyclerView items = activity.drawer.getRecyclerView();
        // Rows are clicked at adapter positions 1 and 2. getNextStartedActivity pops each recorded
        // intent, so each assert sees only the intent started by the click just before it.
        Screen.rowView(items, 1).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screen.rowView(items, 2).performClick();
        assertEquals(FavoritesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.drawer.getHeader().findViewById(R.id.imageView).performClick();
        assertEquals("Screen Translator 1.0 (1)", ShadowToast.getTextOfLatestToast());
    }
}
