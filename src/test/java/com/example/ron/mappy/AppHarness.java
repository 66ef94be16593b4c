/*
 * The base for the Robolectric tests. Before each test it starts a PlacesServer on loopback,
 * points Utils.baseUrl at it and sets MainActivity.pt to the server's centre; after each test it
 * waits for any running search task before stopping the server. launchMain places the simulated
 * device, builds the launcher activity, captures the GoogleMap, grants the location permission and
 * replays the permission result, then waits for the search. waitFor and idle drive the paused main
 * looper, which runs only when a test advances it.
 */
package com.example.ron.mappy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.example.ron.mappy.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import placesstub.PlacesServer;

/** Runs the app against the Places stand-in on loopback, with the device at its centre. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected PlacesServer server;
    protected Application app;
    protected GoogleMap map;
    protected MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = new PlacesServer();
        // Set before any activity is built, so every request the app makes goes to the local
        // server.
        Utils.baseUrl = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        MainActivity.pt = new com.google.android.gms.maps.model.LatLng(server.centerLat, server.centerLng);
    }

    @After
    public void stopServer() {
        // main stays null in tests that never call launchMain, and my is null until a search task
        // exists. Waiting first lets a running task end before its server goes away.
        if (main != null && main.my != null) {
            waitForTask(main);
        }
        server.stop();
    }

    protected void placeDevice(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        // simulateLocation makes this fix the GPS provider's current location as the app sees it,
        // both for listeners and for last-known lookups.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /**
     * Launches the manifest's launcher activity, lets its toolbar menu appear, grants the location
     * permission that it asks for, and waits for its nearby search.
     */
    protected ActivityController<MainActivity> launchMain() {
        return launchMain(server.centerLat, server.centerLng);
    }

    protected ActivityController<MainActivity> launchMain(double lat, double lng) {
        placeDevice(lat, lng);
        // The package's launch intent is the one a home-screen tap sends, so the activity starts
        // as it does for a user.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        main = controller.get();
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // Gives the map callback and the toolbar menu time to arrive before the permission answer
        // is replayed.
        idle(100);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Drops any activities started so far, so the tests see only the ones that come after this
        // point.
        shadowOf(main).clearNextStartedActivities();
        // Robolectric records a permission request but never answers it, so the granted result is
        // delivered by hand with request code 1.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitForSearch(main);
        return controller;
    }

    /**
     * Checks the task first and then the progress view, so a view that is still visible after the
     * task has finished is waited out too.
     */
    protected void waitForSearch(MainActivity main) {
        View progress = main.findViewById(R.id.progi);
        waitForTask(main);
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    private static void waitForTask(MainActivity main) {
        waitFor(() -> main.my.getStatus() == AsyncTask.Status.FINISHED);
    }

    protected static void waitFor(BooleanSupplier done) {
        // Polls at most 1000 times at 10 ms each, so about 10 s in all. On timeout it returns
        // quietly and leaves the next assertion to fail.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle(10);
        }
    }

    protected static void idle(long millis) {
        // Advancing the paused looper's clock runs posted and delayed messages. The real sleep
        // that follows gives background threads, such as the server and AsyncTask workers, wall
        // time to work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected long nearbyRequests() {
        // Counts every nearby search with a location that the server has seen since it started,
        // including searches made during launch.
        return server.requests.stream().filter(r -> r.contains("nearbysearch/json?location=")).count();
    }
}
