/*
 * Tests the favourites screen against the local Places server. Before the activity starts, a set
 * of four saved ids is written to the default preferences; one of them is an id the server does
 * not know. Setup waits until the three known places are listed. The tests check the details
 * fetches, both sort orders, the distance label, opening a tapped place and going back to the map.
 */
package com.example.ron.mappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ron.mappy.models.MyPlace;
import com.example.ron.mappy.models.PlaceExtended;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ActivityFavoritesTest extends AppHarness {
    private ActivityFavorites favorites;
    private ListView lv;

    @Before
    public void openFavourites() {
        // Written before buildActivity so that the activity finds these ids when it starts.
        // apply() is enough here because the default preferences are read from the same in-memory
        // instance.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("favs", Set.of("place01", "place05", "place27", "gone")).apply();
        favorites = Robolectric.buildActivity(ActivityFavorites.class).setup().get();
        lv = favorites.findViewById(R.id.placesFavLV);
        // Three is the count left once the unknown id drops out. waitFor gives up after its
        // bounded polling, so a list that never fills fails at the assertions instead.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        idle(300);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((PlaceExtended) lv.getAdapter().getItem(i)).getResult().getName());
        }
        return names;
    }

    @Test
    public void savedPlacesAreFetchedListedAndSortedByDistanceOrRatingAndAnUnknownOneIsLeftOut() {
        // One details request is made per saved id, the unknown one included, even though only
        // three places end up listed.
        assertEquals(4, server.requests.stream().filter(r -> r.startsWith("/details/json?placeid=")).count());
        shadowOf(favorites).clickMenuItem(R.id.menu_item_list_sort_distance);
        // The nearest of the three places comes first. The rating sort below gives a different
        // order of the same three places.
        assertEquals(List.of("Olive Tree Restaurant", "Falafel Corner", "Dockside Bar"), names());
        // populateItems makes the ListView build its child rows, so getChildAt(0) returns a row
        // view instead of null.
        shadowOf(lv).populateItems();
        // The distance label shows two decimals followed by " Km".
        assertEquals("0.06 Km", ((TextView) lv.getChildAt(0).findViewById(R.id.placeListDistanceTV)).getText().toString());
        shadowOf(favorites).clickMenuItem(R.id.menu_item_list_sort_rating);
        assertEquals(List.of("Falafel Corner", "Dockside Bar", "Olive Tree Restaurant"), names());
    }

    @Test
    public void aTapOpensThatPlacesDetailsAndGoBackReturnsToTheMap() {
        // Position 1 is the second row in whatever order the list has now, so the expected id is
        // read from the adapter rather than assumed.
        shadowOf(lv).performItemClick(1);
        Intent intent = shadowOf(favorites).getNextStartedActivity();
        assertEquals(MyListActivity.class.getName(), intent.getComponent().getClassName());
        String id = ((PlaceExtended) lv.getAdapter().getItem(1)).getResult().getPlaceId();
        assertEquals(id, intent.getStringExtra("place_id"));
        // All three listed places travel with the intent, so the details screen gets the whole
        // list and not only the tapped place.
        ArrayList<MyPlace> places = intent.getParcelableArrayListExtra("mylist");
        assertEquals(3, places.size());
        assertEquals("general", places.get(1).getCat());

        shadowOf(favorites).clickMenuItem(R.id.menu_item_list_goback);
        assertEquals(MainActivity.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
        // Going back must start the map screen and also finish this one.
        assertTrue(favorites.isFinishing());
    }
}
