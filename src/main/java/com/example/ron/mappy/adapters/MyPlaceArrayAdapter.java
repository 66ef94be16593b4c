/*
 * Builds list rows for saved place records, showing name, vicinity, rating and a distance already
 * stored on the record, with the row icon hidden. The unit setting is read from the default shared
 * preferences on each call, and only the miles branch does arithmetic on the stored distance.
 */
package com.example.ron.mappy.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.ron.mappy.R;
import com.example.ron.mappy.models.MyPlace;

import java.util.List;
import java.util.Locale;

public class MyPlaceArrayAdapter extends ArrayAdapter<MyPlace> {
    List<MyPlace> items;

    public MyPlaceArrayAdapter(Context context, int resource,
                               List<MyPlace> objects) {
        super(context, resource, objects);
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater layoutInflater = LayoutInflater
                    .from(getContext());
            v = layoutInflater.inflate(R.layout.list_item_place, parent, false);
        }
        MyPlace myPlace = items.get(position); // Get the place at this position
        if (myPlace != null) {
            TextView placeNameTV = v.findViewById(R.id.placeListNameTV);
            placeNameTV.setText(myPlace.getName());
            TextView placeAddressTV = v.findViewById(R.id.placeListAddressTV);
            placeAddressTV.setText(myPlace.getVicinity());
            TextView placeDistanceTV = v.findViewById(R.id.placeListDistanceTV);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            // A missing setting defaults to "meters"; any value containing it shows the stored
            // distance text unchanged with " Km" appended, without reformatting.
            String units = settings.getString("units", "meters");
            //calculating distance from me in km or miles
            if (units.contains("meters")) {
                placeDistanceTV.setText(myPlace.getDistance() + " Km");
            } else {
                double ans;
                // The stored distance is a string taken as kilometres and must parse as a number,
                // otherwise parseDouble throws; for example "3.5" gives 2.17 and shows as "2.17
                // Miles".
                ans = Double.parseDouble(myPlace.getDistance()) * 0.62; //distance in miles
                String temp = String.format(Locale.ENGLISH, "%.2f", ans) + " Miles";
                placeDistanceTV.setText(temp);
            }
            RatingBar ratingBar = v.findViewById(R.id.placeListRatingBar);
            // A null rating shows as 0 so a reused row loses the previous place's stars.
            if (myPlace.getRating() != null) {
                ratingBar.setRating(myPlace.getRating());
            } else {
                ratingBar.setRating(0);
            }
            ImageView iconIV = v.findViewById(R.id.placeListIconIV);
            iconIV.setVisibility(View.GONE); // hide the icon
        }
        return v;
    }
}
