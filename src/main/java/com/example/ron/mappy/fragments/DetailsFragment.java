/*
 * Shows one place's full details. It reads a place passed as a Parcelable argument, marks whether
 * it is a favourite, and requests the place's JSON details with OkHttp. The response body is read
 * on OkHttp's worker thread. Parsing and all view updates then run on the main thread through a
 * Handler, filling in name, address, phone, rating, open sign, reviews and a photo. Favourites are
 * a string set of place ids stored under "favs" in the default shared preferences, toggled by the
 * heart icon.
 */
package com.example.ron.mappy.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ron.mappy.R;
import com.example.ron.mappy.adapters.ReviewRecyclerAdapter;
import com.example.ron.mappy.models.MyPlace;
import com.example.ron.mappy.models.OpeningHours;
import com.example.ron.mappy.models.Photo;
import com.example.ron.mappy.models.PlaceExtended;
import com.example.ron.mappy.models.Result;
import com.example.ron.mappy.models.Review;
import com.example.ron.mappy.utils.Utils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DetailsFragment extends Fragment implements View.OnClickListener, ReviewRecyclerAdapter.OnReviewClickListener {
    View v;
    /**
     * Set from the "place" argument in onCreate; onCreateView dereferences it, so the fragment
     * must be built with newInstance.
     */
    public MyPlace myPlace;
    Handler handler;
    PlaceExtended placeExtended;
    TextView nameTV, addressTV, phoneTV;
    OkHttpClient client;
    ImageView heartIV, openSign;
    ImageButton callIB;
    RatingBar ratingBar;
    RecyclerView lv;
    List<Review> reviews;
    ReviewRecyclerAdapter myReviewArrayAdapter;
    /**
     * The last favourites set read by isFavorite; the click handler reuses it right after that
     * call.
     */
    Set<String> mySet;


    /**
     * Stores the place under the "place" key, the same key onCreate reads back.
     */
    public static DetailsFragment newInstance(MyPlace myPlaceParam) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("place", myPlaceParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            myPlace = getArguments().getParcelable("place");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_details, container, false);
        // Without this call, the fragment's onCreateOptionsMenu is never invoked and the details
        // menu does not appear.
        setHasOptionsMenu(true);
        nameTV = v.findViewById(R.id.nameTV);
        phoneTV = v.findViewById(R.id.textViewPhone);
        addressTV = v.findViewById(R.id.addressTV);
        ratingBar = v.findViewById(R.id.ratingBar);
        openSign = v.findViewById(R.id.openSign);
        heartIV = v.findViewById(R.id.heartIV);
        lv = v.findViewById(R.id.listViewReviews);
        myReviewArrayAdapter = new ReviewRecyclerAdapter(this);
        lv.setAdapter(myReviewArrayAdapter);
        // A RecyclerView lays out nothing until it has a layout manager; this one makes a vertical
        // list.
        lv.setLayoutManager(new LinearLayoutManager(getActivity()));
        phoneTV.setOnClickListener(this);
        heartIV.setOnClickListener(this);
        callIB = v.findViewById(R.id.imageButtonPhone);
        callIB.setOnClickListener(this);
        // Created on the main thread with no Looper given, so runnables posted to it run on the
        // main thread and may touch views.
        handler = new Handler();
        client = new OkHttpClient();
        //checking if this place added to preferences or removed
        if (isFavorite(myPlace.getId())) {
            heartIV.setImageResource(R.drawable.ic_favorite_white_48dp);
        } else {
            heartIV.setImageResource(R.drawable.ic_favorite_border_white_48dp);
        }
        //getting all details about this place from google api
        String myUrl = Utils.baseUrl + "details/json?placeid=" + myPlace.getId() + "&key=" + Utils.API_KEY;
        // The request asks for details by place id; PlaceDetailsCallback handles the answer.
        Request request = new Request.Builder()
                .url(myUrl)
                .build();
        Call call = client.newCall(request);
        // The request is asynchronous, so placeExtended stays null until a response with a result
        // has been handled. Navigate and street view read it and do nothing until then.
        call.enqueue(new DetailsFragment.PlaceDetailsCallback());
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item breaks out of the switch and still reaches the superclass call, whose
        // result is returned.
        switch (item.getItemId()) {
            case R.id.menu_item_details_navigate:
                navigate();
                break;
            case R.id.menu_item_details_street_view:
                streetView();
                break;
            case R.id.menu_item_details_goback:
                getActivity().finish();
                break;
            case R.id.menu_item_details_dial:
                call();
                break;
            case R.id.menu_item_details_share:
                // Shares the vicinity text, not the full formatted address, through a chooser
                // titled with the place name.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, myPlace.getVicinity());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "share " + myPlace.getName() + "'s address:"));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    //check if this place added to favorites
    public boolean isFavorite(String id) {
        // Returns true only when a stored favourites set exists and holds the id. As a side
        // effect, mySet becomes the stored set; when nothing is stored, getStringSet returns the
        // given default, the field's current value, which is null on first use.
        Context context = getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mySet = prefs.getStringSet("favs", mySet);
        if (mySet == null) { //check if it his first time we are treating to access to favorites
            return false;
        } else if (mySet.contains(id)) {  //check if this particular place is in the favorite preferences
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // Both the phone text and the call button dial the same number.
        if (view.getId() == phoneTV.getId() || view.getId() == callIB.getId()) {
            call();
        } else if (view.getId() == heartIV.getId()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // isFavorite has just refreshed mySet, and on the true branch it is non-null and holds
            // this id, so the copy below cannot fail.
            if (isFavorite(myPlace.getId())) //checks if you need to remove or to add place to favorites
            {
                heartIV.setImageResource(R.drawable.ic_favorite_border_white_48dp);
                // copy the stored set, the one returned by the preferences must not be modified
                mySet = new HashSet<>(mySet);
                mySet.remove(myPlace.getId());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putStringSet("favs", mySet).apply(); //update the preferences after change
                Toast.makeText(getActivity(), myPlace.getName() + " removed to favorites", Toast.LENGTH_LONG).show();
            } else {
                heartIV.setImageResource(R.drawable.ic_favorite_white_48dp);
                // Adds the id to a fresh copy of the stored set, or to an empty set when nothing
                // is stored yet, then writes it back; apply saves asynchronously.
                mySet = prefs.getStringSet("favs", mySet); //getting the favorites preferences
                Set<String> mys = new HashSet<>();
                if (mySet != null) {
                    mys.addAll(mySet); //if exists than copy all to mys
                } else {
                    mys = new HashSet<>();
                }
                mys.add(myPlace.getId()); //add this place to mys
                prefs.edit().putStringSet("favs", mys).apply(); //put mys in the preferences
                Toast.makeText(getActivity(), myPlace.getName() + " added to favorites", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onReviewClick(Review review) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // intValue drops any fraction from the rating, so the title reads like "Name : 4★". The
        // dialog is not cancelable, so only OK closes it, and the empty handler relies on the
        // button's default dismissal.
        builder.setTitle(review.getAuthorName() + " : " + review.getRating().intValue() + "★")
                .setMessage(review.getText()).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Called on the main thread once details arrive. Only the first photo is used; its URL asks
     * for up to 800 pixels wide, and Picasso then resizes to 500 by 400 with an animated
     * placeholder. With no photos, the image view keeps its layout content.
     */
    private void loadImage() {
        Result res = placeExtended.getResult();
        List<Photo> photos = res.getPhotos();
        if (photos != null && photos.size() > 0) {
            String ref = photos.get(0).getPhotoReference(); //getting link to photo
            final String strUrl = Utils.baseUrl + "photo?maxwidth=800&photoreference=" + ref + "&key=" + Utils.API_KEY;
            final ImageView placeIV = v.findViewById(R.id.imageViewPlace);
            // Posting starts the load in a later main-thread message rather than inside the
            // current one.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(placeIV.getContext()).load(strUrl).placeholder(R.drawable.prog_ani).resize(500, 400).into(placeIV); //downloading the photo
                }
            });

        }
    }

    /**
     * Keeps the result's review list and hands it to the adapter in a posted runnable, so the
     * adapter update stays on the main thread.
     */
    private void loadReviews() {
        reviews = placeExtended.getResult().getReviews();
        handler.post(new Runnable() {
            @Override
            public void run() {
                myReviewArrayAdapter.setItems(reviews);
            }
        });
    }

    private void call() {
        // Dials whatever the phone view shows, which before details arrive is the layout's initial
        // text; ACTION_DIAL only opens the dialer and places no call.
        Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneTV.getText().toString())); //sending phone number to a call app
        startActivity(in);
    }

    private void streetView() {
        if (placeExtended == null) {
            return;
        }
        Uri intentUri = Uri.parse("google.streetview:cbll=" + placeExtended.getResult().getGeometry().getLocation().getLat() + "," +
                placeExtended.getResult().getGeometry().getLocation().getLng());
        gIntent(intentUri); //send the location to google street view
    }

    private void navigate() {
        if (placeExtended == null) {
            return;
        }
        // mode=w asks Google Maps for walking directions to the place's coordinates.
        Uri intentUri = Uri.parse("google.navigation:q=" + placeExtended.getResult().getGeometry().getLocation().getLat() + "," +
                placeExtended.getResult().getGeometry().getLocation().getLng() + "&mode=w");
        gIntent(intentUri); //send the location to google maps navigation
    }

    private void gIntent(Uri intentUri) {
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, intentUri);
        // Restricts the intent to the Google Maps app; if no activity there handles it,
        // startActivity throws ActivityNotFoundException.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    class PlaceDetailsCallback implements Callback {

        /**
         * A network failure leaves every view as inflated and placeExtended null.
         */
        @Override
        public void onFailure(Call call, IOException e) {//failed to get access from google api

        }

        /**
         * Runs on an OkHttp worker thread, so the body is read here and everything that touches
         * views is posted to the handler.
         */
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String resp = null;
            try {
                resp = response.body().string();
            } catch (IOException e) {
                // A failed read leaves resp null; Gson returns null for null input, which the
                // check below treats as no answer.
                e.printStackTrace();
            }
            final String finalResp = resp;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    placeExtended = gson.fromJson(finalResp, PlaceExtended.class); //get the answer from google api
                    // An unreadable body or an answer without a result changes nothing, as a
                    // failed request does.
                    if (placeExtended == null || placeExtended.getResult() == null) {
                        placeExtended = null;
                        return;
                    }
                    loadReviews();
                    Result result = placeExtended.getResult();
                    // The rating stays 0 when absent. Any exception while reading the rating or
                    // opening hours is only printed, and the remaining fields are still filled in.
                    float rating = 0;
                    try {
                        if (result.getRating() != null) {
                            rating = result.getRating().floatValue();
                        }
                        OpeningHours openingHours = result.getOpeningHours();
                        // Without opening hours, the sign keeps its layout image.
                        if (openingHours != null) { //checking if the place is currently open
                            boolean isOpen = openingHours.getOpenNow();
                            if (isOpen) {   //if it is changing the icon
                                openSign.setImageResource(R.drawable.open_sign_100);
                            } else {
                                openSign.setImageResource(R.drawable.close_sign_100);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    nameTV.setText(result.getName());
                    addressTV.setText(result.getFormattedAddress());
                    phoneTV.setText(result.getFormattedPhoneNumber());
                    ratingBar.setRating(rating);
                    loadImage();
                }
            });

        }
    }
}
