package com.example.ron.mappy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.ron.mappy.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import placesstub.PlacesServer;

/**
 * Starts the app as a user would, under Robolectric, its Android host here: the Places stand-in
 * runs on loopback, the device stands among its places, the manifest's launcher activity is
 * launched and the location permission that it asks for is granted. It prints the markers of
 * the first nearby search, opens the first marker's details and saves both screens as PNGs under
 * target/. It asserts nothing: it is the start, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        PlacesServer server = new PlacesServer();
        Utils.baseUrl = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(server.centerLat);
        here.setLongitude(server.centerLng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The app asks for the location permission at its first start; the user grants it.
        idle(100);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        View progress = main.findViewById(R.id.progi);
        waitFor(() -> !map[0].markers.isEmpty() && progress.getVisibility() == View.GONE);
        System.out.println("Markers near " + server.centerLat + "," + server.centerLng + ":");
        for (Marker marker : map[0].markers) {
            System.out.println("  " + marker.getTitle() + " - " + marker.getSnippet());
        }
        save(main, "map.png");

        Marker first = map[0].markers.get(0);
        first.showInfoWindow();
        map[0].onInfoWindowClickListener.onInfoWindowClick(first);
        Intent details = shadowOf(main).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(MyListActivity.class, details).setup().get();
        TextView name = list.findViewById(R.id.nameTV);
        waitFor(() -> name.getText().length() > 0);
        System.out.println("Details: " + name.getText() + " | " + text(list, R.id.addressTV) + " | "
                + text(list, R.id.textViewPhone) + " | rating " + ((RatingBar) list.findViewById(R.id.ratingBar)).getRating());
        save(list, "details.png");
        server.stop();
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idle(10);
        }
    }

    private static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis);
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
