/*
 * Preference screen built from R.xml.prefs with a units list and a radius seek bar. The units list
 * offers "meters" and "miles", shows the stored unit as its summary, and both preferences report
 * changes to onPreferenceChange. That method logs each change, updates the units summary, and
 * accepts every new value.
 */
package com.example.ron.mappy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.SeekBar;

import com.pavelsikun.seekbarpreference.SeekBarPreference;

public class PrefActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "PrefsActivity";
    SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to "meters" when no unit is stored yet, so the summary is never empty.
        String prefUnit = prefs.getString("units", "meters");
        prefs.getInt("radius", 500);
        ListPreference prefListUnit = (ListPreference) findPreference("units");

        SeekBarPreference seekBar = (SeekBarPreference) findPreference("radius");
        seekBar.setOnPreferenceChangeListener(this);
        // Entries and values are identical, so the stored value equals the visible label and can
        // be used directly as the summary.
        prefListUnit.setEntries(new String[]{"meters", "miles"});
        prefListUnit.setEntryValues(new String[]{"meters", "miles"});
        prefListUnit.setSummary(prefUnit);
        prefListUnit.setEnabled(true);
        prefListUnit.setOnPreferenceChangeListener(this);

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        Log.d(TAG, "changed " + key + " -> " + newValue);
        // Returning true stores the new value, for "units" and "radius" alike.
        if (key.equals("units")) {
            // newValue is the chosen entry value, a String for this list preference.
            preference.setSummary((String) newValue);
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only logs the progress value; the stored radius is handled by the preference itself.
        Log.d(TAG, i + " moo");
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
