/*
 * Unit checks for helpers behind the map and list. They cover choosing a category from a place's
 * types, joining JSON arrays, great-circle distance, parcelling MyPlace, and turning Gson-parsed
 * details into a MyPlace with its defaults. They also cover how the nearby search task pages
 * through the test server, and how both adapters format distance under the units setting. Tests
 * that compute distance set the static MainActivity.pt first, because distances are measured from
 * it.
 */
package com.example.ron.mappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.ron.mappy.adapters.MyExtendedPlaceArrayAdapter;
import com.example.ron.mappy.adapters.MyPlaceArrayAdapter;
import com.example.ron.mappy.models.MyPlace;
import com.example.ron.mappy.models.PlaceExtended;
import com.example.ron.mappy.utils.DistanceCalculator;
import com.example.ron.mappy.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RulesTest extends AppHarness {

    @Test
    public void categoryComesFromTheFirstTypeInKeywordOrder() throws Exception {
        // Only the first type counts: "food" matches no keyword, so the later "bar" is ignored and
        // the result is "other".
        assertEquals("other", Utils.getStringType(new JSONObject("{\"types\":[\"food\",\"bar\"]}")));
        // Keywords match as substrings, and a type holding two of them takes the one checked
        // first: restaurant before bar, bakery before cafe, bar before cafe.
        assertEquals("restaurant", Utils.getStringType(new JSONObject("{\"types\":[\"bar_restaurant\"]}")));
        assertEquals("bakery", Utils.getStringType(new JSONObject("{\"types\":[\"cafe_bakery\"]}")));
        assertEquals("bar", Utils.getStringType(new JSONObject("{\"types\":[\"cafe_bar\"]}")));
        assertEquals("cafe", Utils.getStringType(new JSONObject("{\"types\":[\"internet_cafe\"]}")));
        // A missing or null types field gives an empty string, not "other".
        assertEquals("", Utils.getStringType(new JSONObject("{\"name\":\"x\"}")));
        assertEquals("", Utils.getStringType(new JSONObject("{\"types\":null}")));
    }

    @Test
    public void concatArrayAppendsTheSecondArrayToACopyOfTheFirst() throws Exception {
        JSONArray first = new JSONArray("[1,2]");
        JSONArray second = new JSONArray("[3]");
        // Neither input is changed: the result is a new array, and the lengths below stay 2 and 1.
        JSONArray both = Utils.concatArray(first, second);
        assertEquals("[1,2,3]", both.toString());
        assertEquals(2, first.length());
        assertEquals(1, second.length());
    }

    @Test
    public void distanceIsTheGreatCircleInKilometres() {
        // One degree of latitude at the equator is 6371 km × π/180 ≈ 111.19 km.
        assertEquals(111.19, DistanceCalculator.distance(0, 0, 1, 0), 0.01);
        assertEquals(0.0, DistanceCalculator.distance(32.1, 34.8, 32.1, 34.8), 1e-9);
        // Swapping the two points and using the LatLng form gives the same value.
        assertEquals(DistanceCalculator.distance(32.0853, 34.7818, 32.0944, 34.7818),
                DistanceCalculator.distance(new LatLng(32.0944, 34.7818), new LatLng(32.0853, 34.7818)), 1e-9);
        // 0.0091 degrees of latitude × 111.19 km ≈ 1.01 km, the distance used again below.
        assertEquals(1.01, DistanceCalculator.distance(32.0853, 34.7818, 32.0944, 34.7818), 0.01);
    }

    @Test
    public void myPlaceKeepsEveryFieldThroughAParcel() {
        MyPlace place = new MyPlace("id1", "Name", true, "32.1", "34.8", "ref", 4.5f, "cafe", "Street 1", "m7", "0.25");
        Parcel parcel = Parcel.obtain();
        place.writeToParcel(parcel, 0);
        // Rewinds so the creator reads from the first field written.
        parcel.setDataPosition(0);
        MyPlace copy = MyPlace.CREATOR.createFromParcel(parcel);
        assertNotSame(place, copy);
        assertEquals(List.of("id1", "Name", "32.1", "34.8", "ref", "cafe", "Street 1", "m7", "0.25"),
                List.of(copy.getId(), copy.getName(), copy.getLat(), copy.getLng(), copy.getPhoto(), copy.getCat(),
                        copy.getVicinity(), copy.getMarkerID(), copy.getDistance()));
        assertEquals(true, copy.isOpen());
        assertEquals(4.5f, copy.getRating(), 0);
        Parcel unrated = Parcel.obtain();
        // A null rating must come back as null, not 0, so the parcel has to record that it is
        // absent.
        new MyPlace("id2", "N", false, "0", "0", "", null, "bar", "", "", "0").writeToParcel(unrated, 0);
        unrated.setDataPosition(0);
        assertNull(MyPlace.CREATOR.createFromParcel(unrated).getRating());
    }

    private static PlaceExtended details(String result) {
        // Wraps a result object in an OK details response, so each test gives only the fields it
        // needs.
        return new Gson().fromJson("{\"status\":\"OK\",\"result\":" + result + "}", PlaceExtended.class);
    }

    @Test
    public void toMyPlaceFallsBackToClosedNoRatingNoPhotoAndGeneral() {
        // The distance is measured from this point: 0.0091 degrees north gives 1.01 km, stored as
        // the string "1.01".
        MainActivity.pt = new LatLng(32.0853, 34.7818);
        // The result has no opening hours, rating, photos or types, so every field below takes its
        // fallback.
        MyPlace place = details("{\"place_id\":\"p\",\"name\":\"N\",\"vicinity\":\"V\","
                + "\"geometry\":{\"location\":{\"lat\":32.0944,\"lng\":34.7818}}}").toMyPlace();
        assertFalse(place.isOpen());
        assertEquals(0f, place.getRating(), 0);
        assertEquals("", place.getPhoto());
        assertEquals("general", place.getCat());
        assertEquals("", place.getMarkerID());
        assertEquals("1.01", place.getDistance());
        assertEquals("32.0944", place.getLat());
    }

    @Test
    public void nearbyTaskFollowsNextPageTokensAndStopsWithoutOne() {
        List<String> progress = new ArrayList<>();
        // At radius 500 the task reports the first page as progress while it fetches the next. The
        // output holds the 20 results and the 4 results, then ends with "{}".
        String[][] pages = runNearby("500", progress);
        assertEquals(1, progress.size());
        assertEquals(progress.get(0), pages[0][0]);
        assertEquals(20, resultCount(pages[0][0]));
        assertEquals(4, resultCount(pages[0][1]));
        assertEquals("{}", pages[0][2]);

        progress.clear();
        // At radius 100 there is one page of 3 and no token, so no progress is reported and "{}"
        // follows it directly.
        pages = runNearby("100", progress);
        assertEquals(0, progress.size());
        assertEquals(3, resultCount(pages[0][0]));
        assertEquals("{}", pages[0][1]);
    }

    private String[][] runNearby(String radius, List<String> progress) {
        // A one-element array lets the anonymous delegate store the output, since captured locals
        // must be effectively final.
        String[][] pages = new String[1][];
        MyAsyncTask task = new MyAsyncTask();
        task.delegate = new AsyncResponse() {
            @Override
            public void processFinish(String[] output) {
                pages[0] = output;
            }

            @Override
            public void progressVal(String value) {
                progress.add(value);
            }
        };
        // Parameters are latitude, longitude, radius and type, in that order.
        task.execute(String.valueOf(server.centerLat), String.valueOf(server.centerLng), radius, "food");
        // Blocks until processFinish has delivered the output.
        waitFor(() -> pages[0] != null);
        return pages;
    }

    private static int resultCount(String page) {
        try {
            return new JSONObject(page).getJSONArray("results").length();
        } catch (Exception e) {
            // A malformed page fails the test with its text as the message.
            throw new AssertionError(page, e);
        }
    }

    @Test
    public void adaptersShowKilometresOrMilesByTheUnitsSetting() {
        MainActivity.pt = new LatLng(32.0853, 34.7818);
        // 3.40 km × 0.62 = 2.108, shown as "2.11 Miles".
        List<MyPlace> places = List.of(new MyPlace("a", "A", false, "0", "0", "", null, "bar", "V", "", "3.40"));
        // The extended place's distance is computed from pt: 1.012 km, or 0.627 miles, shown as
        // "0.63 Miles".
        List<PlaceExtended> extended = List.of(details("{\"name\":\"B\",\"vicinity\":\"W\","
                + "\"geometry\":{\"location\":{\"lat\":32.0944,\"lng\":34.7818}}}"));
        // Gives getView a parent to inflate the row layout against.
        FrameLayout parent = new FrameLayout(app);
        MyPlaceArrayAdapter plain = new MyPlaceArrayAdapter(app, R.layout.list_item_place, places);
        MyExtendedPlaceArrayAdapter full = new MyExtendedPlaceArrayAdapter(app, R.layout.list_item_place, extended);
        assertEquals("3.40 Km", distance(plain.getView(0, null, parent)));
        assertEquals("1.01 Km", distance(full.getView(0, null, parent)));
        // Written after the first views were built: each getView reads the setting again, so the
        // next calls show miles.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("units", "miles").apply();
        assertEquals("2.11 Miles", distance(plain.getView(0, null, parent)));
        assertEquals("0.63 Miles", distance(full.getView(0, null, parent)));
        // A place with an empty photo leaves the row's icon gone.
        assertEquals(View.GONE, plain.getView(0, null, parent).findViewById(R.id.placeListIconIV).getVisibility());
    }

    private static String distance(View row) {
        return ((TextView) row.findViewById(R.id.placeListDistanceTV)).getText().toString();
    }
}
