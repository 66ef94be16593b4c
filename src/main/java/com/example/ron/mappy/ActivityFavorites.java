/*
 * Shows the user's saved favourite places: it reads place ids from the default shared preferences
 * under "favs" and sends one OkHttp details request per id. Each response is read on the HTTP
 * thread, then posted through the handler so that Gson parsing, the list append and the adapter
 * refresh all run on the main thread. The list therefore fills in whatever order the responses
 * arrive. The options menu sorts that same list in place or returns to MainActivity. Tapping an
 * item sends every loaded place, plus the tapped place's id, to MyListActivity.
 */
package com.example.ron.mappy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.ron.mappy.adapters.MyExtendedPlaceArrayAdapter;
import com.example.ron.mappy.models.MyPlace;
import com.example.ron.mappy.models.PlaceExtended;
import com.example.ron.mappy.utils.Utils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ActivityFavorites extends AppCompatActivity {
    /**
     * Created on the main thread in onCreate, so runnables posted from the HTTP callbacks run on
     * the UI thread.
     */
    Handler handler;
    ListView lv;

    Set<String> mySet;
    /**
     * Backing list shared with the adapter: callbacks append to it and the menu sorts it in place,
     * and each change must be followed by notifyDataSetChanged to show up.
     */
    ArrayList<PlaceExtended> places;
    PlaceExtended placeExtended;
    MyExtendedPlaceArrayAdapter myExtendedPlaceArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        lv = findViewById(R.id.placesFavLV);
        handler = new Handler();
        places = new ArrayList<>();
        SharedPreferences shrd = PreferenceManager.getDefaultSharedPreferences(this);
        // mySet is still null here, so a missing "favs" key yields null and no requests are sent.
        mySet = shrd.getStringSet("favs", mySet);

        myExtendedPlaceArrayAdapter = new MyExtendedPlaceArrayAdapter(this, R.layout.fragment_list, places);
        lv.setAdapter(myExtendedPlaceArrayAdapter);

        OkHttpClient client = new OkHttpClient();

        // request the details of every saved favorite
        if (mySet != null) {
            // All requests are enqueued at once and run concurrently, so with ids A, B, C the list
            // may end up ordered C, A, B.
            for (String placeid : mySet) {
                String myUrl = Utils.baseUrl + "details/json?placeid=" + placeid + "&key=" + Utils.API_KEY;
                Request request = new Request.Builder().url(myUrl).build();
                Call call = client.newCall(request);
                call.enqueue(new PlaceDetailsCallback());
            }
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {

                    ArrayList<MyPlace> myPlaces = new ArrayList<MyPlace>();
                    // Every loaded place is converted so the next screen gets the full list.
                    for (PlaceExtended place :
                            places) {
                        myPlaces.add(place.toMyPlace());
                    }
                    Intent it = new Intent(ActivityFavorites.this, MyListActivity.class);
                    // Position i indexes places directly because the adapter displays exactly that
                    // list.
                    it.putExtra("place_id", places.get(i).getResult().getPlaceId());
                    it.putParcelableArrayListExtra("mylist", myPlaces);

                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_list_sort_distance:
                // Comparator yields ascending distance, so places at 300 and 120 end up 120 first.
                Collections.sort(places, new Comparator<PlaceExtended>() {
                    @Override
                    public int compare(final PlaceExtended object1, final PlaceExtended object2) {
                        // Ascending by distance.
                        return Double.compare(Double.valueOf(object1.toMyPlace().getDistance()), Double.valueOf(object2.toMyPlace().getDistance()));
                    }
                });
                myExtendedPlaceArrayAdapter.notifyDataSetChanged();
                break;
            case R.id.menu_item_list_sort_rating:
                // Arguments are swapped to sort in descending order, so ratings 3.0 and 4.5 end up
                // 4.5 first.
                Collections.sort(places, new Comparator<PlaceExtended>() {
                    @Override
                    public int compare(final PlaceExtended object1, final PlaceExtended object2) {
                        // Descending by rating.
                        return Float.compare(object2.toMyPlace().getRating(), object1.toMyPlace().getRating());
                    }
                });
                myExtendedPlaceArrayAdapter.notifyDataSetChanged();
                break;
            case R.id.menu_item_list_goback:
                startActivity(new Intent(ActivityFavorites.this, MainActivity.class));
                // Finishing keeps this screen from staying on the back stack under the new
                // MainActivity.
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * One instance per request; onResponse runs on an OkHttp background thread, so it must not
     * touch the list directly.
     */
    class PlaceDetailsCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {

            String resp = null;
            try {
                // The body is read here, off the main thread; if reading fails, resp stays null
                // and Gson returns null for it, which the check below drops.
                resp = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            final String finalResp = resp;

            // update the list on the main thread
            handler.post(new Runnable() {
                @Override
                public void run() {

                    Gson gson = new Gson();
                    // Each response overwrites this field, so it only ever holds the most recent
                    // answer.
                    ActivityFavorites.this.placeExtended = gson.fromJson(finalResp, PlaceExtended.class);
                    // An unreadable body or an answer without a result is left out of the list.
                    if (ActivityFavorites.this.placeExtended == null || ActivityFavorites.this.placeExtended.getResult() == null) {
                        return;
                    }
                    // The field is copied into the list right away, because the next response
                    // overwrites it.
                    places.add(ActivityFavorites.this.placeExtended);
                    myExtendedPlaceArrayAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
