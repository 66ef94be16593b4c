/*
 * Tests the main map screen against the local server. It covers permission handling, the GPS
 * prompt, nearby and text searches, marker icons and info windows, the toolbar's category checks,
 * searching again after the camera moves far, the list, settings and drawer entries, the battery
 * toast, and starts with no results or no location. Most tests go through launchMain, then read
 * the captured map's markers and the requests the server recorded. titles, marker and menu are
 * small lookups over those.
 */
package com.example.ron.mappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.ron.mappy.models.MyPlace;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppHarness {

    /**
     * Marker titles in the order the map holds its markers.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.markers) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    /**
     * Returns the first marker with exactly this title. If none matches, the test fails instead of
     * getting null.
     */
    private Marker marker(String title) {
        for (Marker m : map.markers) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    private Menu menu(MainActivity main) {
        // The category checks, list, search and settings items live on the toolbar's menu, so the
        // tests fire them through it.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void startAsksForThePermissionAndShowsTheErrorWhenDenied() {
        // Built without launchMain, so no permission is granted and no location is placed, and the
        // activity has to ask for the permission.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Robolectric records the request but sends no answer, so the denial is delivered by hand.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The dialog is looked up under the tag "dialog" only after a pause and resume cycle has
        // followed the denial.
        controller.pause().resume();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        // Dismissing the dialog must finish the activity.
        dialog.getDialog().dismiss();
        idle(10);
        assertTrue(main.isFinishing());
    }

    @Test
    public void gpsOffPromptsAfterThreeSecondsAndReturningRetriesTheLocation() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the activity must prompt the user to turn it on, but only after a delay.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launchMain();
        // No prompt may appear during launch itself.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Advancing three seconds lets the delayed prompt be posted.
        idle(3000);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.gps_network_not_enabled), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        // The location settings screen is started for a result, so coming back from it is replayed
        // with receiveResult.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        long before = nearbyRequests();
        // GPS is turned back on before the result arrives, so the retry gets a location and makes
        // exactly one more nearby search.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main).receiveResult(settings, 0, null);
        waitForSearch(main);
        assertEquals(before + 1, nearbyRequests());
    }

    @Test
    public void nearbySearchPutsAColouredMarkerPerPlaceWithinTheRadius() {
        launchMain();
        // The first request is the nearby search at the device's position, with a 500 m radius and
        // the food type.
        String first = server.requests.get(0);
        assertTrue(first, first.contains("location=" + server.centerLat + "," + server.centerLng));
        assertTrue(first, first.contains("radius=500") && first.contains("type=food"));
        // The second request follows a page token, so the results span more than one page.
        assertTrue(server.requests.get(1), server.requests.get(1).contains("pagetoken="));
        // 24 markers, one for each place within the radius; a place outside it gets no marker.
        assertEquals(24, map.markers.size());
        assertTrue(titles().contains("Market Grill Restaurant"));
        assertFalse(titles().contains("Far Hill Restaurant"));
        // A non-null icon bitmap shows that the marker got a drawn icon.
        assertNotNull(marker("The Anchor Bar").options.icon.bitmap);
        assertTrue(map.myLocationEnabled);
        // The launch search leaves the camera at zoom 16 with the my-location layer on.
        assertEquals(16f, map.cameraPosition.zoom, 0);
    }

    @Test
    public void noPlaceWithinTheRadiusLeavesTheMapEmpty() {
        // One degree north is about 111 km, which puts every place outside the radius. The count
        // of 1 also shows that no follow-up page request was made.
        launchMain(server.centerLat + 1, server.centerLng);
        assertTrue(map.markers.isEmpty());
        assertEquals(1, nearbyRequests());
    }

    @Test
    public void categoryChecksHideAndShowMarkers() {
        launchMain();
        // performIdentifierAction fires an item as a tap would, and each category check toggles
        // its own state.
        menu(main).performIdentifierAction(R.id.action_check_bar, 0);
        assertFalse(menu(main).findItem(R.id.action_check_bar).isChecked());
        // Unchecking bars drops 24 markers to 20, so four were bars. Unchecking other then leaves
        // 16, and checking bars again restores 20 while other stays hidden.
        assertEquals(20, map.markers.size());
        assertFalse(titles().contains("The Anchor Bar"));
        menu(main).performIdentifierAction(R.id.action_check_other, 0);
        assertFalse(titles().contains("Falafel Corner"));
        assertEquals(16, map.markers.size());
        menu(main).performIdentifierAction(R.id.action_check_bar, 0);
        assertTrue(titles().contains("The Anchor Bar"));
        assertEquals(20, map.markers.size());
    }

    @Test
    public void markerTapShowsItsInfoWindow() {
        launchMain();
        // The listener must return true, consuming the click, and the custom info window it built
        // is then read.
        assertTrue(map.onMarkerClickListener.onMarkerClick(marker("Olive Tree Restaurant")));
        TextView title = map.infoWindow.findViewById(R.id.title);
        TextView snippet = map.infoWindow.findViewById(R.id.snippet);
        assertEquals("Olive Tree Restaurant", title.getText().toString());
        // An open place gets a green "Now Open" snippet; the closed one below gets a red "Closed".
        assertEquals("Now Open", snippet.getText().toString());
        assertEquals(app.getColor(R.color.colorGreen), colour(snippet));
        assertEquals(R.drawable.ic_action_name, shadowOf(((android.widget.ImageView)
                map.infoWindow.findViewById(R.id.info_image)).getDrawable()).getCreatedFromResId());

        map.onMarkerClickListener.onMarkerClick(marker("The Anchor Bar"));
        snippet = map.infoWindow.findViewById(R.id.snippet);
        assertEquals("Closed", snippet.getText().toString());
        assertEquals(app.getColor(R.color.colorRed), colour(snippet));
    }

    /**
     * Takes the colour of the first ForegroundColorSpan over the whole text; the array index
     * throws if the snippet has no such span.
     */
    private static int colour(TextView view) {
        SpannableString text = new SpannableString(view.getText());
        return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void infoWindowTapWithBarsHiddenOpensThatPlace() {
        launchMain();
        // With bars hidden, the places extra keeps null slots where the hidden places were, and
        // the details screen must still load the tapped place.
        menu(main).performIdentifierAction(R.id.action_check_bar, 0);
        map.onInfoWindowClickListener.onInfoWindowClick(marker("Latte Lab Cafe"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyListActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<MyPlace> places = intent.getParcelableArrayListExtra("mylist");
        assertTrue(places.contains(null));
        MyListActivity list = Robolectric.buildActivity(MyListActivity.class, intent).setup().get();
        TextView name = list.findViewById(R.id.nameTV);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Latte Lab Cafe", name.getText().toString());
    }

    /**
     * Expands and focuses the search view, then submits the query. waitFor also returns on
     * timeout, so a search that never ends is caught by the assertions that follow.
     */
    private void search(MainActivity main, String query) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu(main).findItem(R.id.search));
        searchView.setIconified(false);
        shadowOf(main).setCurrentFocus(searchView);
        searchView.setQuery(query, true);
        waitFor(() -> main.findViewById(R.id.progi).getVisibility() == View.GONE);
    }

    @Test
    public void searchViewRunsAKeywordNearbyOrATextSearch() {
        launchMain();
        // With the location box checked, a query runs a nearby search with a keyword. It finds
        // five cafes, zooms to 15 and centres on the first marker.
        search(main, "cafe");
        String request = server.requests.get(server.requests.size() - 1);
        assertTrue(request, request.contains("nearbysearch/json?location=") && request.contains("keyword=cafe"));
        assertEquals(5, map.markers.size());
        for (Marker m : map.markers) {
            assertTrue(m.getTitle(), m.getTitle().contains("Cafe"));
        }
        assertEquals(15f, map.cameraPosition.zoom, 0);
        assertEquals(map.markers.get(0).options.position.latitude, map.cameraPosition.target.latitude, 1e-9);

        ((CheckBox) main.findViewById(R.id.myLocationCB)).setChecked(false);
        // With the box unchecked, the same view runs a text search, and the space in the query is
        // sent as %20.
        search(main, "seaside cafe");
        request = server.requests.get(server.requests.size() - 1);
        assertTrue(request, request.contains("textsearch/json?query=seaside%20cafe"));
        // The text search replaces all earlier markers with its single match, and the camera moves
        // to it.
        assertEquals(List.of("Seaside Cafe"), titles());
        assertEquals(map.markers.get(0).options.position.longitude, map.cameraPosition.target.longitude, 1e-9);

        // A query with no match must still hide the progress view.
        search(main, "nowhere");
        assertEquals(View.GONE, main.findViewById(R.id.progi).getVisibility());
        // Once cafes are hidden, a search whose only match is a cafe ends with an empty map and
        // the progress view hidden.
        menu(main).performIdentifierAction(R.id.action_check_cafe, 0);
        search(main, "seaside cafe");
        assertEquals(View.GONE, main.findViewById(R.id.progi).getVisibility());
        assertTrue(map.markers.isEmpty());
    }

    @Test
    public void cameraMovesFarFromTheLastSearchPointSearchAgain() {
        launchMain();
        long before = nearbyRequests();
        // Five steps of 0.0005° each end 0.0025°, about 0.28 km, north of the start, and none of
        // them starts a search.
        for (int i = 1; i <= 5; i++) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(server.centerLat + i * 0.0005, server.centerLng), 16f));
        }
        assertEquals(before, nearbyRequests());
        // A jump of 0.012°, about 1.33 km north, does start one, centred on the new camera target.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(server.centerLat + 0.012, server.centerLng), 16f));
        waitForSearch(main);
        assertEquals(before + 1, nearbyRequests());
        String last = server.requests.stream().filter(r -> r.contains("location=")).reduce((a, b) -> b).get();
        assertTrue(last, last.contains("location=" + (server.centerLat + 0.012)));
        // Fewer than 24 markers, because the search now covers a different area.
        assertTrue(map.markers.size() < 24);

        // Returning false lets the map's default my-location handling run as well, and the tap
        // starts one more nearby search.
        assertFalse(map.onMyLocationButtonClickListener.onMyLocationButtonClick());
        waitForSearch(main);
        assertEquals(before + 2, nearbyRequests());
    }

    @Test
    public void listItemOpensTheListWithThePlacesNotFilteredOut() {
        launchMain();
        // Hiding cafes leaves 24 − 5 = 19 places in the list intent. Unlike the info-window path,
        // no null slots are sent, since getCat in the loop would throw on one.
        menu(main).performIdentifierAction(R.id.action_check_cafe, 0);
        menu(main).performIdentifierAction(R.id.menu_item_list, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyListActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<MyPlace> places = intent.getParcelableArrayListExtra("mylist");
        assertEquals(24 - 5, places.size());
        for (MyPlace place : places) {
            assertFalse(place.getName(), place.getCat().equals("cafe"));
        }

        menu(main).performIdentifierAction(R.id.settings, 0);
        // Settings opens the preference screen.
        assertEquals(PrefActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerEntriesRefreshListShareHelpAndFeedback() {
        launchMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        Menu drawer = nav.getMenu();
        long before = nearbyRequests();
        // Refresh makes exactly one more nearby search.
        drawer.performIdentifierAction(R.id.nav_refresh, 0);
        waitForSearch(main);
        assertEquals(before + 1, nearbyRequests());

        // The list entry must open the details list activity.
        drawer.performIdentifierAction(R.id.nav_list_view, 0);
        assertEquals(MyListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitForSearch(main);
        drawer.performIdentifierAction(R.id.nav_list_favs, 0);
        assertEquals(ActivityFavorites.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Share and feedback go through choosers, so their actual intents are read from
        // EXTRA_INTENT.
        drawer.performIdentifierAction(R.id.nav_shareit, 0);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details"));
        drawer.performIdentifierAction(R.id.nav_help, 0);
        assertEquals(Uri.parse("https://luncher-help.example/luncher"), shadowOf(main).getNextStartedActivity().getData());
        drawer.performIdentifierAction(R.id.nav_send, 0);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@luncher.example", mail.getData().toString());
    }

    @Test
    public void pluggingInShowsAToastOncePerChange() {
        launchMain();
        // Clears the toasts from launch so that the counts start at zero.
        ShadowToast.reset();
        plug(main, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("charging ac....", ShadowToast.getTextOfLatestToast());
        // A second AC broadcast is no change and shows no toast; switching to USB shows the second
        // one.
        plug(main, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(1, ShadowToast.shownToastCount());
        plug(main, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("charging usb....", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    private static void plug(MainActivity main, int plugged) {
        // A battery broadcast carrying only EXTRA_PLUGGED; idling lets the registered receiver
        // handle it.
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        idle(10);
    }

    @Test
    public void menuBeforeAnyResultOpensNoEmptyList() {
        // No permission is granted, so no search runs and no places exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        // Clears the queue so that the null check below covers only the menu taps.
        shadowOf(main).clearNextStartedActivities();
        menu(main).performIdentifierAction(R.id.action_check_bar, 0);
        menu(main).performIdentifierAction(R.id.menu_item_list, 0);
        // Even after a category toggle, the list entry starts nothing while there are no results.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aStartWithThePermissionGivenSearchesOnceBothClientAndMapAreReady() {
        // The permission is already held and a location is set before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        placeDevice(server.centerLat, server.centerLng);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        // The search must wait until both the location client and the map are ready, and then run
        // exactly once.
        waitForSearch(main);
        assertEquals(1, nearbyRequests());
    }

    @Test
    public void noLastLocationShowsTheErrorToast() {
        // The permission is granted but no location is placed, so there is no last location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The missing location shows an error toast, and no request reaches the server.
        assertEquals("Can't get location... ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests.size());
    }
}
