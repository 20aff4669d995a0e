/*
 * Settings screen built from preference headers, with general and language pages as fragments. On
 * extra-large screens headers and page are shown side by side. Each page loads its XML and then
 * binds its list preferences so their summaries show the chosen entry and follow later changes.
 */
package com.jalrefen.screentranslator;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import java.util.List;

public class SettingsActivity extends AppCompatBaseActivity {

    /**
     * Shared by every bound preference; returning true lets each change be saved after the summary
     * is updated.
     */
    private static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            AppUtils.log("onPreferenceChange");
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                // The summary becomes the entry label for the new value, or null when the value
                // matches no entry.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

            } else if (preference instanceof RingtonePreference) {
                // An empty ringtone value means silent; a URI the system cannot resolve to a
                // ringtone leaves the summary blank.
                if (TextUtils.isEmpty(stringValue)) {
                    preference.setSummary(R.string.pref_ringtone_silent);

                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));
                    if (ringtone == null) {
                        preference.setSummary(null);
                    } else {
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }
            } else {
                // Any other preference type shows its raw value as text.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /** Each list preference's summary shows its value's entry, now and after each change. */
    private static void bindListSummaries(PreferenceGroup group) {
        // Only direct children are visited, so list preferences inside a nested category or screen
        // get no summary binding.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof ListPreference) {
                preference.setOnPreferenceChangeListener(summaryChangeListener);
                // Calling the listener once by hand shows the stored value now; an unset key reads
                // as "", which gives a null summary unless an entry has that value.
                summaryChangeListener.onPreferenceChange(preference, AppUtils.getPrefs(preference.getContext()).getString(preference.getKey(), ""));
            }
        }
    }

    private static boolean isLargeScreen(Context context) {
        // The size bits of screenLayout are masked out and compared, so only extra-large screens
        // count; large ones do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
    }

    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these three fragment classes may be loaded by name; any other name is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || LanguagePreferenceFragment.class.getName().equals(fragmentName);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            bindListSummaries(getPreferenceScreen());
            setHasOptionsMenu(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class LanguagePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_language);
            bindListSummaries(getPreferenceScreen());
            setHasOptionsMenu(true);
        }
    }
}
