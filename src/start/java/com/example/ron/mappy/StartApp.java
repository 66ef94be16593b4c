package com.example.ron.mappy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would, under Robolectric, its Android host here: the Places stand-in
 * runs on loopback, the device stands among its places, the manifest's launcher activity is
 * launched and the location permission that it asks for is granted. It prints the markers of
 * the first nearby search, opens the first marker's details and saves both screens as PNGs under
 * target/. It asserts nothing: it is the start, not a test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        launchMain();
        System.out.println("Markers near " + server.centerLat + "," + server.centerLng + ":");
        for (Marker marker : map.markers) {
            System.out.println("  " + marker.getTitle() + " - " + marker.getSnippet());
        }
        save(main, "map.png");

        Marker first = map.markers.get(0);
        first.showInfoWindow();
        map.onInfoWindowClickListener.onInfoWindowClick(first);
        Intent details = shadowOf(main).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(MyListActivity.class, details).setup().get();
        TextView name = list.findViewById(R.id.nameTV);
        waitFor(() -> name.getText().length() > 0);
        System.out.println("Details: " + name.getText() + " | " + text(list, R.id.addressTV) + " | "
                + text(list, R.id.textViewPhone) + " | rating " + ((RatingBar) list.findViewById(R.id.ratingBar)).getRating());
        save(list, "details.png");
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private static void save(Activity activity, String name) throws Exception {
        idle(1000);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getPath());
    }
}
