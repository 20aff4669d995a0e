/*
 * Tests SettingsActivity: it lists two headers, each opening its own preference fragment, and a
 * list preference's summary follows its value. openHeader builds a new activity on every call and
 * clicks the header at the given position. It then runs the pending fragment transactions and
 * returns the first attached fragment.
 */
package com.jalrefen.screentranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private PreferenceFragment openHeader(int position) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The header list has exactly two entries: 0 general, 1 language.
        assertEquals(2, settings.getListAdapter().getCount());
        settings.onHeaderClick((PreferenceActivity.Header) settings.getListAdapter().getItem(position), position);
        // Without running the pending transactions the fragment isn't attached yet and
        // getFragments would be empty.
        settings.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void headersOpenFragmentsWhoseListSummariesFollowTheValues() {
        PreferenceFragment general = openHeader(0);
        assertTrue(general instanceof SettingsActivity.GeneralPreferenceFragment);
        ListPreference mode = (ListPreference) general.findPreference("message_mode");
        assertEquals("Window", mode.getSummary());
        // Calls the change listener directly, as a user's choice would; it returns true to accept,
        // and the summary turns from the default "Window" to "Toast", the entry label for value
        // "1".
        assertTrue(mode.getOnPreferenceChangeListener().onPreferenceChange(mode, "1"));
        assertEquals("Toast", mode.getSummary());

        PreferenceFragment language = openHeader(1);
        assertTrue(language instanceof SettingsActivity.LanguagePreferenceFragment);
        ListPreference from = (ListPreference) language.findPreference("fromlang");
        // The summary shows the entry label, not the raw value: "Auto-detect" by default, and
        // "English" once the value is "en".
        assertEquals("Auto-detect", from.getSummary());
        from.getOnPreferenceChangeListener().onPreferenceChange(from, "en");
        assertEquals("English", from.getSummary());
    }
}
