/*
 * Checks the preference screen end to end. The units list starts at meters, and choosing its
 * second entry stores "miles" and updates the summary. The radius seek bar starts at 500 and
 * stores 1500 once tracking stops. The next launch of the map then sends that radius in its first
 * search request.
 */
package com.example.ron.mappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PrefActivityTest extends AppHarness {

    @Test
    public void chosenUnitsAndRadiusAreStoredAndTheRadiusIsUsedByTheNextSearch() {
        PrefActivity prefs = Robolectric.buildActivity(PrefActivity.class).setup().get();
        Preference units = prefs.findPreference("units");
        assertEquals("meters", units.getSummary().toString());
        ListView list = prefs.getListView();
        // Row 0 is the units preference; clicking it opens its choice dialog.
        shadowOf(list).performItemClick(0);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 is the "miles" entry, as the stored value checked below shows.
        choices.getListView().performItemClick(null, 1, 1);
        // ListPreference posts its dismissal to the dialog's decor view, which Robolectric leaves
        // unrun: dismiss as that would.
        choices.dismiss();
        idle(10);
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("miles", stored.getString("units", null));
        assertEquals("miles", units.getSummary().toString());

        // The radius row is built directly from the adapter so its SeekBar can be reached.
        View row = list.getAdapter().getView(1, null, list);
        SeekBar seekBar = row.findViewById(android.R.id.progress);
        assertEquals(500, seekBar.getProgress());
        seekBar.setProgress(1500);
        // The listener is called by hand, as a finger lifting would, and the stored value is
        // checked only after that call.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(1500, stored.getInt("radius", 0));

        launchMain();
        // The request text is the failure message, so a wrong radius shows the full URL.
        assertTrue(server.requests.get(0), server.requests.get(0).contains("radius=1500"));
        // The larger radius yields 28 places, against 24 at the default 500.
        assertEquals(28, map.markers.size());
    }
}
