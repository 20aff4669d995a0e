/*
 * A Robolectric test of ListPicker. It places the picker in a plain activity, clicks it to open
 * its PickerDialog, and then checks three things. A header row cannot be picked, the search
 * filters without regard to case, and picking a row reports that row's data and position, sets the
 * label and closes the dialog.
 */
package com.jalrefen.listpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListPickerTest {

    @Test
    public void searchShowsMatchingItemsAndPickingOneSetsLabelAndCallsListener() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ListPicker picker = new ListPicker(activity, Robolectric.buildAttributeSet().build());
        // The picker is built in code, not inflated from XML, so onFinishInflate is called by
        // hand.
        picker.onFinishInflate();
        activity.setContentView(picker);
        List<ListPicker.Item> items = new ArrayList<>(Arrays.asList(
                ListPicker.createItem("Recently used"),
                new ListPicker.Item("English", "en"),
                new ListPicker.Item("Russian", "ru"),
                new ListPicker.Item("Prussian blue", "pb")));
        final List<Object> picked = new ArrayList<>();
        picker.setObjectList(items).setOnSelectListener(new ListPicker.OnSelectListener() {
            @Override
            public void onSelect(ListPicker.Item item, int position) {
                picked.add(item.getData());
                picked.add(position);
            }
        });

        picker.performClick();
        // Idling the main looper runs the pending fragment transaction, so the dialog exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by the tag "asd" followed by the picker's id.
        PickerDialog dialog = (PickerDialog) activity.getSupportFragmentManager().findFragmentByTag("asd" + picker.getId());
        RecyclerView list = dialog.getDialog().findViewById(R.id.list);
        layout(list);
        // All four items are shown, the header row included.
        assertEquals(4, list.getAdapter().getItemCount());

        // A header row is not pickable.
        ((TextView) list.getChildAt(0).findViewById(R.id.text)).performClick();
        // Clicking the header row must not call the listener.
        assertEquals(0, picked.size());

        // "rUS" matches both Russian and Prussian, never the header.
        ((SearchView) dialog.getDialog().findViewById(R.id.search)).setQuery("rUS", false);
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        ((TextView) list.getChildAt(1).findViewById(R.id.text)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The position reported is 1, the row's place in the filtered list, not its index 3 in the
        // full list.
        assertEquals(Arrays.<Object>asList("pb", 1), picked);
        assertEquals("Prussian blue", picker.getTextView().getText().toString());
        assertEquals("pb", picker.getSelectedObject().getData());
        // Once an item is picked, the dialog fragment is no longer in the fragment manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("asd" + picker.getId()));
    }

    /**
     * A RecyclerView creates its child views only after measure and layout, so getChildAt would
     * return null without this.
     */
    private static void layout(RecyclerView list) {
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
    }
}
