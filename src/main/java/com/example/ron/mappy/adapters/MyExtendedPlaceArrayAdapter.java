/*
 * Builds list rows for detailed place results. Each row shows the place's name, vicinity, rating
 * and distance from the current point, and hides the row icon. The distance is computed from the
 * static MainActivity.pt and the place's coordinates. It is shown in kilometres or miles according
 * to the "units" entry of the default shared preferences, which is read again for every row.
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

import com.example.ron.mappy.MainActivity;
import com.example.ron.mappy.R;
import com.example.ron.mappy.models.PlaceExtended;
import com.example.ron.mappy.utils.DistanceCalculator;

import java.util.List;
import java.util.Locale;

public class MyExtendedPlaceArrayAdapter extends ArrayAdapter<PlaceExtended> {
    /**
     * The same list reference given to the constructor; getView reads rows from it by position.
     */
    List<PlaceExtended> items;

    public MyExtendedPlaceArrayAdapter(Context context, int resource,
                                       List<PlaceExtended> objects) {
        super(context, resource, objects);
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates a new one otherwise;
        // attachToRoot is false because the list view adds the row itself.
        View v = convertView;
        if (v == null) {
            LayoutInflater layoutInflater = LayoutInflater
                    .from(getContext());
            v = layoutInflater.inflate(R.layout.list_item_place, parent, false);
        }
        PlaceExtended myPlace = items.get(position); // Get the place at this position
        if (myPlace != null) {
            ImageView iconIV = v.findViewById(R.id.placeListIconIV);
            iconIV.setVisibility(View.GONE); // hide the icon
            TextView placeNameTV = v.findViewById(R.id.placeListNameTV);
            placeNameTV.setText(myPlace.getResult().getName());
            TextView placeAddressTV = v.findViewById(R.id.placeListAddressTV);
            placeAddressTV.setText(myPlace.getResult().getVicinity());
            TextView placeDistanceTV = v.findViewById(R.id.placeListDistanceTV);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            // A missing setting counts as "meters", and any stored value containing "meters"
            // selects kilometres; every other value selects miles.
            String units = settings.getString("units", "meters");
            //calculating distance from me in km or miles
            double distance = DistanceCalculator.distance(MainActivity.pt.latitude, MainActivity.pt.longitude, myPlace.getResult().getGeometry().getLocation().getLat(), myPlace.getResult().getGeometry().getLocation().getLng());
            String temp;
            if (units.contains("meters")) {
                temp = String.format(Locale.ENGLISH, "%.2f Km", distance);
            } else {
                // The computed distance is treated as kilometres, so 10.0 becomes 6.2 and shows as
                // "6.20 Miles"; Locale.ENGLISH keeps the decimal separator a dot on every device.
                distance *= 0.62; //distance in miles
                temp = String.format(Locale.ENGLISH, "%.2f Miles", distance);
            }
            placeDistanceTV.setText(temp);
            RatingBar ratingBar = v.findViewById(R.id.placeListRatingBar);
            // A missing rating is shown as 0 so a recycled row does not keep the previous place's
            // stars.
            if (myPlace.getResult().getRating() != null) {
                ratingBar.setRating(myPlace.getResult().getRating().floatValue());
            } else {
                ratingBar.setRating(0);
            }
        }
        return v;
    }
}
