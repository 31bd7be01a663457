/*
 * Builds the settings screen from the preferences XML and fills the default-year list at run time
 * with the years TaqweemParser reads from the stored data, so the choices follow whatever data
 * file is current.
 */
package com.veldelio.taqweem.activity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.veldelio.taqweem.R;
import com.veldelio.taqweem.helper.TaqweemParser;

/**
 * Settings kept in the default shared preferences: the year MainActivity opens on, and whether
 * digits stay Western.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: until the XML has added the preferences, findPreference finds no key and
        // the cast value is null.
        addPreferencesFromResource(R.xml.preferences);

        // The years come from the stored data file; each value is the year's id.
        ListPreference defaultYear = (ListPreference) findPreference("pref_key_default_year");
        defaultYear.setEntries(TaqweemParser.getYearTitles(this));
        defaultYear.setEntryValues(TaqweemParser.getYearIDs(this));
    }
}
