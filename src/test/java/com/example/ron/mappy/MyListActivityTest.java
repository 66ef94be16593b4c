/*
 * Drives the list screen through Robolectric, opening it the way the map's toolbar menu does: it
 * selects the list item on the main activity and builds MyListActivity from the intent that
 * selection recorded. The tests check the rows against the activity's places and the units
 * setting. In portrait a tap replaces the list with the chosen place's details. In landscape the
 * list and details show side by side, and the chosen place survives recreation. Back returns to
 * the map with the activities above it cleared.
 */
package com.example.ron.mappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ron.mappy.models.MyPlace;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Locale;

public class MyListActivityTest extends AppHarness {

    /** The list screen as the map's menu opens it. */
    private ActivityController<MyListActivity> openList() {
        // The main activity must exist first, because the menu item is looked up on its toolbar.
        launchMain();
        main.onOptionsItemSelected(((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.menu_item_list));
        // The list activity gets exactly the intent the menu click started, with whatever extras
        // the map put in it; setup runs it through create, start and resume.
        return Robolectric.buildActivity(MyListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns only once the view holds text, so callers compare against filled-in details
        // rather than the empty starting view.
        waitFor(() -> view.getText().length() > 0);
        return view.getText().toString();
    }

    @Test
    public void listShowsDistancesInTheChosenUnitAndATapReplacesItWithDetails() {
        // Set before the list opens so the rows are built in miles; a stored distance of "1.00" km
        // would show as "0.62 Miles".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("units", "miles").apply();
        MyListActivity list = openList().get();
        ArrayList<MyPlace> places = list.places;
        ListView lv = list.findViewById(android.R.id.list);
        // 24 is the two result pages the nearby search fetches at the default radius, 20 plus 4.
        assertEquals(24, lv.getAdapter().getCount());
        // Without laying the rows out, the list has no children and getChildAt would give null.
        shadowOf(lv).populateItems();
        TextView distance = lv.getChildAt(0).findViewById(R.id.placeListDistanceTV);
        // The expected text is rebuilt from the place's kilometre string times 0.62, with two
        // decimals in English formatting.
        assertEquals(String.format(Locale.ENGLISH, "%.2f Miles",
                Double.parseDouble(places.get(0).getDistance()) * 0.62), distance.getText().toString());
        assertEquals(places.get(0).getName(),
                ((TextView) lv.getChildAt(0).findViewById(R.id.placeListNameTV)).getText().toString());

        shadowOf(lv).performItemClick(2);
        idle(10);
        // In portrait the details take the list's place, so the list view no longer exists.
        assertNull(list.findViewById(android.R.id.list));
        assertEquals(places.get(2).getName(), text(list, R.id.nameTV));
    }

    @Test
    public void landscapeShowsTheListAndTheDetailsAndRotationKeepsTheChosenPlace() {
        ActivityController<MyListActivity> controller = openList();
        MyListActivity list = controller.get();
        ArrayList<MyPlace> places = list.places;
        ListView lv = list.findViewById(android.R.id.list);
        shadowOf(lv).performItemClick(3);
        idle(10);
        // The selection of place 3 is made before rotating, so the recreated activity must restore
        // it rather than fall back to the first place.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        list = controller.get();
        assertTrue(list.isLanscape());
        assertEquals(24, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals(places.get(3).getName(), text(list, R.id.nameTV));

        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(5);
        idle(10);
        TextView name = list.findViewById(R.id.nameTV);
        // The details are reloaded after the second tap, so the name is polled until it changes to
        // place 5.
        waitFor(() -> name.getText().toString().equals(places.get(5).getName()));
        assertEquals(places.get(5).getName(), name.getText().toString());
        assertEquals(24, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeStartsOnTheFirstPlace() {
        // With no tap at all, landscape shows the first place's details.
        MyListActivity list = openList().get();
        assertEquals(list.places.get(0).getName(), text(list, R.id.nameTV));
    }

    @Test
    public void backReturnsToTheMap() {
        MyListActivity list = openList().get();
        list.onBackPressed();
        Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP brings back the existing map instead of stacking a new one above the list.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(list.isFinishing());
    }
}
