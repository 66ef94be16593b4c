/*
 * Tests the place details screen, MyListActivity, against the local server. open builds the intent
 * the screen expects: a "place_id" extra plus a one-place "mylist" list. details then waits until
 * the name view fills, which shows that the details response has been displayed. The tests cover
 * the shown fields, the photo and the place's reviews, the favourite heart stored in default
 * preferences, the menu and phone intents, and a place the server cannot find.
 */
package com.example.ron.mappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.ron.mappy.models.MyPlace;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Set;

public class DetailsFragmentTest extends AppHarness {

    private ActivityController<MyListActivity> open(String id, String name, String vicinity) {
        ArrayList<MyPlace> places = new ArrayList<>();
        // Only the id and the vicinity come into play later. Name, address and phone are read from
        // the details response, and the share text uses the vicinity passed here.
        places.add(new MyPlace(id, name, true, "32.08", "34.78", "", 4f, "restaurant", vicinity, "", "0.10"));
        Intent intent = new Intent(app, MyListActivity.class)
                .putExtra("place_id", id).putParcelableArrayListExtra("mylist", places);
        // setup() runs the activity through create, start and resume, so the details request goes
        // out before the helper returns.
        return Robolectric.buildActivity(MyListActivity.class, intent).setup();
    }

    private MyListActivity details(String id, String name, String vicinity) {
        MyListActivity list = open(id, name, vicinity).get();
        TextView nameTV = list.findViewById(R.id.nameTV);
        // An empty name means the details have not arrived yet. waitFor stops after its bounded
        // polling, so the assertions that follow catch a response that never came.
        waitFor(() -> nameTV.getText().length() > 0);
        return list;
    }

    /**
     * Returns a TextView's text as a String so that assertEquals compares content and not
     * CharSequence types.
     */
    private static String text(MyListActivity list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowNameAddressPhoneRatingOpenSignPhotoAndReviews() {
        MyListActivity list = details("place01", "Olive Tree Restaurant", "3 Herzl St, Tel Aviv");
        assertEquals("Olive Tree Restaurant", text(list, R.id.nameTV));
        // The address comes from the response's formatted address, not from the vicinity that was
        // passed in.
        assertEquals("3 Herzl St, Tel Aviv-Yafo, Israel", text(list, R.id.addressTV));
        assertEquals("03-500-1000", text(list, R.id.textViewPhone));
        // A delta of 0 is used because the bar is expected to hold the rating exactly.
        assertEquals(3.0f, ((RatingBar) list.findViewById(R.id.ratingBar)).getRating(), 0);
        // getCreatedFromResId reports which drawable resource an image was made from; here it must
        // be the open sign for a place that is open now.
        assertEquals(R.drawable.open_sign_100, shadowOf(((ImageView) list.findViewById(R.id.openSign)).getDrawable()).getCreatedFromResId());
        ImageView photo = list.findViewById(R.id.imageViewPlace);
        // Waits until the image view holds a decoded bitmap 500 wide; its height must then be 400.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 500);
        assertEquals(400, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
        // The photo must be requested 800 wide with this place's photo reference, as one exact
        // request string.
        assertTrue(server.requests.contains("/photo?maxwidth=800&photoreference=photo-01&key=YOUR_API_KEY"));

        RecyclerView reviews = list.findViewById(R.id.listViewReviews);
        // Two entries are expected, one for each review in the response.
        assertEquals(2, reviews.getAdapter().getItemCount());
        // A RecyclerView builds no child views until it is measured and laid out, so getChildAt
        // would return null without these two calls.
        reviews.measure(0, 0);
        reviews.layout(0, 0, 500, 1000);
        assertEquals("Dana Levi", ((TextView) reviews.getChildAt(0).findViewById(R.id.reviewTitleTV)).getText().toString());
        // Tapping the second entry opens a dialog whose message is that review's text and whose
        // title joins the author, " : ", the rating and a star.
        reviews.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Good value, a bit noisy at lunch.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Yoni Cohen : 3★", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void placeWithoutRatingOrPhotosShowsNoStarsAndNoPhoto() {
        // This place's details have no rating and no photos, and its vicinity is empty.
        MyListActivity list = details("place24", "Market Grill Restaurant", "");
        // The extra idling gives any photo load time to finish, so a null drawable means no load
        // was started, not one still under way.
        idle(200);
        assertEquals(0f, ((RatingBar) list.findViewById(R.id.ratingBar)).getRating(), 0);
        assertNull(((ImageView) list.findViewById(R.id.imageViewPlace)).getDrawable());
        // A closed place shows the close sign instead of the open sign.
        assertEquals(R.drawable.close_sign_100, shadowOf(((ImageView) list.findViewById(R.id.openSign)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void heartAddsAndRemovesTheFavourite() {
        MyListActivity list = details("place02", "Blue Door Cafe", "");
        ImageView heart = list.findViewById(R.id.heartIV);
        // Each tap toggles this id in the "favs" string set and switches the heart between its
        // filled and outlined icons.
        heart.performClick();
        // The preferences are read again after each tap because the assertion needs the stored
        // state, not what the screen shows.
        Set<String> favs = PreferenceManager.getDefaultSharedPreferences(app).getStringSet("favs", null);
        assertTrue(favs.contains("place02"));
        assertEquals(R.drawable.ic_favorite_white_48dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        favs = PreferenceManager.getDefaultSharedPreferences(app).getStringSet("favs", null);
        assertFalse(favs.contains("place02"));
        assertEquals(R.drawable.ic_favorite_border_white_48dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuNavigatesShowsStreetViewDialsSharesAndGoesBack() {
        MyListActivity list = details("place01", "Olive Tree Restaurant", "3 Herzl St, Tel Aviv");
        shadowOf(list).clickMenuItem(R.id.menu_item_details_navigate);
        Intent navigate = shadowOf(list).getNextStartedActivity();
        // The URI starts with the latitude from the details response, 32.0858, not the 32.08 given
        // in the intent, so navigation uses the fetched geometry.
        assertTrue(navigate.getData().toString(), navigate.getData().toString().startsWith("google.navigation:q=32.0858"));
        // The intent is tied to one maps app package, so another app cannot take the navigation.
        assertEquals("com.google.android.apps.maps", navigate.getPackage());
        shadowOf(list).clickMenuItem(R.id.menu_item_details_street_view);
        // Street view also uses the fetched coordinates.
        assertTrue(shadowOf(list).getNextStartedActivity().getData().toString().startsWith("google.streetview:cbll=32.0858"));
        shadowOf(list).clickMenuItem(R.id.menu_item_details_dial);
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is dialled as the response formats it, dashes included.
        assertEquals(Uri.parse("tel:03-500-1000"), dial.getData());
        shadowOf(list).clickMenuItem(R.id.menu_item_details_share);
        // Sharing goes through a chooser, so the actual send intent is the one wrapped under
        // EXTRA_INTENT.
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the vicinity passed in the intent, not the formatted address from the
        // details.
        assertEquals("3 Herzl St, Tel Aviv", share.getStringExtra(Intent.EXTRA_TEXT));

        // The phone text and the phone button each open the dialer, just as the menu entry does.
        list.findViewById(R.id.textViewPhone).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(list).getNextStartedActivity().getAction());
        list.findViewById(R.id.imageButtonPhone).performClick();
        assertEquals(Uri.parse("tel:03-500-1000"), shadowOf(list).getNextStartedActivity().getData());

        shadowOf(list).clickMenuItem(R.id.menu_item_details_goback);
        assertTrue(list.isFinishing());
    }

    @Test
    public void mapItemsWaitForTheDetailsAndAPlaceTheServiceCannotFindKeepsTheDefaults() {
        // Opened without details(), because the name never fills for a place the server cannot
        // find.
        MyListActivity list = open("gone", "Gone Grill", "").get();
        // These taps happen before any response arrives and must start nothing.
        shadowOf(list).clickMenuItem(R.id.menu_item_details_navigate);
        shadowOf(list).clickMenuItem(R.id.menu_item_details_street_view);
        // Waits until the server has seen the request, then idles so that the failed lookup is
        // handled.
        waitFor(() -> !server.requests.isEmpty());
        idle(300);
        shadowOf(list).clickMenuItem(R.id.menu_item_details_navigate);
        // getNextStartedActivity takes from a queue that nothing has emptied, so null here shows
        // that none of the three taps started an activity.
        assertNull(shadowOf(list).getNextStartedActivity());
        // The name stays empty, so a failed lookup leaves the default view state unchanged.
        assertEquals("", text(list, R.id.nameTV));
    }
}
