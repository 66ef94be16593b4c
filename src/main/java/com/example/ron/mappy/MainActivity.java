/*
 * Shows places near the user, or places found by a typed query, as coloured markers on a map, and
 * lets the user hide categories through checkable menu items. On start the location client
 * connects. onConnected and onMapReady each run getMyLocation only once the other has happened;
 * getMyLocation sets pt and firstPt from the last known location and calls doBgWork, which starts
 * MyAsyncTask with this activity as its AsyncResponse delegate. Fetched responses are parsed and
 * merged into jResults, and updateMap rebuilds myPlaces and every marker from that cache. Camera
 * moves outside search mode shift pt and, past a distance threshold, restart the fetch; a
 * submitted query goes through OkHttp and SearchCallback, which posts back to the main thread
 * through handler.
 */
package com.example.ron.mappy;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.example.ron.mappy.models.MyPlace;
import com.example.ron.mappy.utils.DistanceCalculator;
import com.example.ron.mappy.utils.PermissionUtils;
import com.example.ron.mappy.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.OnConnectionFailedListener,
        AsyncResponse, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener, NavigationView.OnNavigationItemSelectedListener,
        GoogleMap.OnInfoWindowClickListener, GoogleApiClient.ConnectionCallbacks, SearchView.OnQueryTextListener {

    /**
     * Only permission results carrying this code are handled; results with any other code are
     * ignored.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private static final String TAG = "MainActivity";
    /**
     * Centre for the next nearby fetch: first set from the last known location, then from each
     * camera target while not in search mode. It is static, so every instance of this activity
     * shares it.
     */
    public static LatLng pt;
    /**
     * Set when permission is denied and cleared in onResumeFragments, so the error dialog is shown
     * once for each denial.
     */
    public static boolean mPermissionDenied = false;
    /**
     * Every result object currently known, merged across pages. Menu filtering redraws from it
     * without a new request, and parseMyPlace reads its entries by index.
     */
    JSONArray jResults = null;
    /**
     * Counts camera changes made outside search mode. It is static and only ever incremented, so
     * only the first four changes in the process are kept from triggering a refetch.
     */
    static int moveCount = 0;
    AlertDialog mydialog;
    SupportMapFragment mapFragment;
    ProgressBar progi;
    CheckBox myLocationCB;
    /**
     * Categories the user unchecked in the menu. parseMyPlace drops results whose type is listed,
     * so a change takes effect on the next redraw.
     */
    ArrayList<String> ignoreTypes = new ArrayList<>();
    String curType = "none";
    /**
     * Parsed places in the same order as jResults, with a null slot for each filtered result.
     * Index j here and in jResults names the same result, and addIcon depends on that.
     */
    ArrayList<MyPlace> myPlaces;
    /**
     * True after a text query is submitted. updateMap then zooms to the first place, and
     * onCameraChange stops moving pt.
     */
    boolean SEARCH_MODE;
    Menu menu;
    /**
     * Centre of the last fetch; camera moves are measured from it to decide whether to refetch.
     */
    LatLng firstPt;
    OkHttpClient okHttpClient;
    /**
     * Reread from the "radius" preference (default 500) before every fetch and every query.
     */
    private String RADIUS = "500";
    private GoogleMap mMap;
    public Handler handler;
    private GoogleApiClient client;
    /**
     * The most recent background fetch. A camera move cancels it before starting a new one, and
     * while it is null camera moves never refetch.
     */
    MyAsyncTask my;
    BroadcastReceiver receiver;
    /**
     * Plug state from the previous battery broadcast. It starts at a value equal to neither the AC
     * nor the USB constant, so the first AC or USB reading shows a toast.
     */
    int lastPlug = 426;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        progi = findViewById(R.id.progi);
        myPlaces = new ArrayList<MyPlace>();


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // Handler used to post search results to the UI thread
        handler = new Handler();

        // Built here but connected in onStart. Its connection callbacks reach onConnected, which
        // starts the location lookup once the map exists.
        client = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .enableAutoManage(this, this)
                .build();

        myLocationCB = findViewById(R.id.myLocationCB);

    }


    /**
     * Registers a fresh battery receiver each time onStart runs, and onStop unregisters it.
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the current state arrives right after
     * registering.
     */
    public void powerConnected() {

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // A toast appears only when the state changes into AC or USB. For example, with
                // lastPlug at AC, another AC broadcast stays silent, while a USB broadcast shows
                // "charging usb".
                if (plugged == BatteryManager.BATTERY_PLUGGED_AC && plugged != lastPlug) {
                    // METHOD TO RUN IMMEDIATELY WHEN AC DETERMINED
                    Toast.makeText(MainActivity.this,"charging ac....",Toast.LENGTH_SHORT).show();
                } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB && plugged != lastPlug) {
                    // METHOD TO RUN IMMEDIATELY WHEN USB DETERMINED
                    Toast.makeText(MainActivity.this,"charging usb....",Toast.LENGTH_SHORT).show();
                }
                // Recorded on every broadcast, including unplugged ones, so unplugging and then
                // plugging in again shows a new toast.
                lastPlug = plugged;
            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.registerReceiver(receiver, filter);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; the activity handles back only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;

        MenuItem searchItem = menu.findItem(R.id.search);


        // The search action's view sends submitted queries to onQueryTextSubmit.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        int id = item.getItemId();


        if (item.getItemId() == R.id.menu_item_list) {
            goToListActivity();
        }

        if (item.getItemId() == R.id.settings) {
            Intent intent = new Intent(this, PrefActivity.class);
            startActivity(intent);

        } else {

            // Any item other than settings reaches this branch. Clicking a checked category
            // unchecks it and hides that category; clicking an unchecked one checks it and shows
            // the category again. Ids without a case only have their check state flipped.
            if (item.isChecked()) {
                item.setChecked(false);
                switch (id) {
                    case R.id.action_check_bar:
                        ignoreTypes.add("bar");
                        break;
                    case R.id.action_check_cafe:
                        ignoreTypes.add("cafe");
                        break;
                    case R.id.action_check_restaurant:
                        ignoreTypes.add("restaurant");
                        break;
                    case R.id.action_check_bakery:
                        ignoreTypes.add("bakery");
                        break;
                    case R.id.action_check_other:
                        ignoreTypes.add("other");

                        break;
                    default:
                        break;
                }
            } else {
                item.setChecked(true);
                switch (id) {
                    case R.id.action_check_bar:
                        // remove drops one occurrence. Because the check state alternates, each
                        // add is matched by exactly one remove.
                        ignoreTypes.remove("bar");
                        break;
                    case R.id.action_check_cafe:
                        ignoreTypes.remove("cafe");
                        break;
                    case R.id.action_check_restaurant:
                        ignoreTypes.remove("restaurant");
                        break;
                    case R.id.action_check_bakery:
                        ignoreTypes.remove("bakery");
                        break;
                    case R.id.action_check_other:
                        ignoreTypes.remove("other");
                        break;
                    default:
                        break;
                }
            }

            // Redraws from the cached results with the new filter, without a new request. Before
            // the first answer there is nothing to redraw.
            mMap.clear();

            if (jResults != null) {
                updateMap(jResults, ignoreTypes);
            }
        }

        return true;
    }

    /**
     * Builds the list screen's data from myPlaces, skipping null slots and any category currently
     * in ignoreTypes.
     */
    private void goToListActivity() {
        ArrayList<MyPlace> tempList = new ArrayList<>();
        int i = 0;
        for (MyPlace place : myPlaces) {
            if (place == null) {
                i++;
                continue;
            }

            if (!ignoreTypes.contains(place.getCat())) {
                // i follows the loop position, so myPlaces.get(i) is the same object as place.
                tempList.add(myPlaces.get(i));
            }

            i++;
        }
        // The list screen needs at least one place.
        if (tempList.isEmpty()) {
            return;
        }

        Intent intent = new Intent().setClass(getBaseContext(), MyListActivity.class);
        intent.putParcelableArrayListExtra("mylist", tempList);
        startActivity(intent);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();


        switch (id) {
            case R.id.nav_list_view:
                goToListActivity();
            case R.id.nav_refresh:
                getMyLocation();
                break;
            case R.id.nav_list_favs:
                Intent favIntent = new Intent(this, ActivityFavorites.class);

                startActivity(favIntent);
                break;
            case R.id.nav_shareit:
                // Any exception while building or starting the share chooser is swallowed, so the
                // drawer still closes.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Luncher");

                    String playTitle = "\n Checkout Luncher - (food nearby)" +
                            " android app\n";
                    playTitle = playTitle +
                            "https://play.google.com/store/apps/details?id=com.example.luncher" +
                            " \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, playTitle);
                    startActivity(Intent.createChooser(i, "Share Luncher"));
                } catch (Exception e) {
                }
                break;
            case R.id.nav_help:
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://luncher-help.example/luncher"));
                startActivity(intent);
                break;
            case R.id.nav_send:
                String address = "feedback@luncher.example";
                String subject = "Luncher - feedback";
                String body = "";

                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle that
                // scheme.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + address));

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);

                startActivity(Intent.createChooser(emailIntent, "Chooser Mail app"));

                break;
            default:
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // onResume requests the map on every resume, so this method runs repeatedly. first is true
        // only the first time mMap is set, while the listeners and the adapter are reattached on
        // every call.
        boolean first = mMap == null;
        mMap = googleMap;

        mMap.setOnCameraChangeListener(this);
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);

        mMap.getUiSettings().setCompassEnabled(true);

        mMap.setInfoWindowAdapter(new CustomInfoWindowAdpater());

        // A client that connected before the map was ready left the location lookup to this.
        if (first && client.isConnected()) {
            getMyLocation();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Any returning activity triggers a new location lookup, including location settings
        // opened from the GPS dialog; requestCode and resultCode are not checked.
        getMyLocation();
    }

    private void checkGpsAndAlert() {
        boolean gps_enabled;

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // When GPS is off, the warning dialog is only scheduled here and appears 3000 ms later.
        if (!gps_enabled) {
            notifyUserGPS();
        }


        // The dialog scheduled just above has not appeared yet, so this dismisses one left by an
        // earlier call. For example, returning from settings reruns the lookup and closes the old
        // dialog.
        if (mydialog != null) {
            if (mydialog.isShowing()) {
                mydialog.dismiss();
            }
        }
    }

    private void notifyUserGPS() {


        // This handler belongs to the calling thread, the main thread here, so the dialog is built
        // and shown there after the delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mydialog = new AlertDialog.Builder(MainActivity.this)
                        .setMessage(getResources().getString(R.string.gps_network_not_enabled))
                        .setPositiveButton(getResources().getString(R.string.open_location_settings),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface paramDialogInterface,
                                                        int paramInt) {
                                        Intent myIntent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                                        paramDialogInterface.dismiss();

                                        // Its result comes back to onActivityResult, which retries
                                        // the location lookup.
                                        startActivityForResult(myIntent, 0x1);
                                    }
                                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                paramDialogInterface.dismiss(); //close the dialog from here
                            }
                        }).show();
            }
        }, 3000);


    }




    @Override
    public boolean onMyLocationButtonClick() {
        // Return false so that we don't consume the event and the default behavior still occurs
        // (the camera animates to the user's current position).

        SEARCH_MODE = false;
        doBgWork();
        return false;
    }

    /**
     * Starts MyAsyncTask around pt with the saved radius and the fixed keyword "food", and shows
     * the progress bar until processFinish hides it. pt must already be set, either by
     * getMyLocation or by a camera change.
     */
    private void doBgWork() {

        progi.setVisibility(View.VISIBLE);
        my = new MyAsyncTask();
        my.delegate = MainActivity.this;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        int radiusPref = sharedPref.getInt("radius", 500);
        RADIUS = String.valueOf(radiusPref);
        my.execute(String.valueOf(pt.latitude), String.valueOf(pt.longitude), RADIUS, "food");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        // An empty grantResults, which comes from an interrupted request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Enable the my location layer if the permission has been granted.
            getMyLocation();
        } else {
            // Display the missing permission error dialog when the fragments resume.
            mPermissionDenied = true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The map is requested again on each resume; onMapReady's first flag keeps the location
        // lookup to a single run.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Closes a GPS dialog still open when the user returns, for example from location
        // settings.
        if (mydialog != null) {
            if (mydialog.isShowing()) {
                mydialog.dismiss();
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            showMissingPermissionError();
            mPermissionDenied = false;
        }
    }


    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }


    @Override
    public void onStart() {

        // Connects the client, leaves search mode, and registers the battery receiver that onStop
        // removes.
        client.connect();
        SEARCH_MODE = false;
        super.onStart();

        powerConnected();

    }

    @Override
    public void onStop() {
        if (client.isConnected()) {
            client.disconnect();
        }

        // unregisterReceiver throws if the receiver is not registered; the catch keeps onStop
        // running to super.onStop.
        try {
            if(receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }


    /**
     * Parses one response. If nothing is cached yet, the parsed results become jResults; otherwise
     * the cache and the new results go to Utils.concatArray. The map is then redrawn. A parse
     * failure leaves results null.
     */
    @Override
    public void progressVal(String result) {

        JSONArray results = null;
        try {
            JSONObject topLevel = new JSONObject(result);
            results = topLevel.getJSONArray("results");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jResults != null) {
            try {
                Utils.concatArray(jResults, results);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            jResults = results;
        }

        updateMap(results, new ArrayList());
    }

    /**
     * Receives the finished fetch as raw JSON strings and rebuilds jResults from an empty array.
     * Each string's results are merged in, and the map is redrawn from everything merged so far.
     */
    @Override
    public void processFinish(String[] output) {

        progi.setVisibility(View.GONE);
        mMap.clear();
        jResults = new JSONArray();

        // With null output the cache stays empty and the map stays cleared.
        if (output == null) return;


        for (int i = 0; i < output.length; i++) {
            JSONArray results = null;
            try {
                JSONObject topLevel = new JSONObject(output[i]);
                results = topLevel.getJSONArray("results");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            } catch (NullPointerException e) {
                continue;
            }
            try {
                jResults = Utils.concatArray(jResults, results);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            updateMap(results, new ArrayList());
        }
    }

    /**
     * Redraws from jResults rather than from results alone. results replaces the cache only when
     * the cache is missing or shorter; after a merge the cache is already at least as long, so it
     * is kept. Hiding comes from the ignoreTypes field through parseMyPlace. Both mMap and menu
     * must already exist.
     */
    private void updateMap(JSONArray results, List typesToIgnore) {

        if (jResults == null || jResults.length() < results.length()) {
            jResults = results;
        }

        mMap.clear();
        myPlaces.clear();

        for (int j = 0; j < jResults.length(); j++) {

            // For example, if entry 3 is a bar and bars are unchecked, slot 3 is null and no
            // marker is added for it.
            MyPlace myPlace = parseMyPlace(j);
            if (myPlace == null) {
                myPlaces.add(null);
            } else {
                myPlaces.add(myPlace);

                addIconWrapper(myPlace, j);
            }
        }
        // Search mode zooms to the first place at 15, when there is one and it is not filtered out.
        if (SEARCH_MODE && !myPlaces.isEmpty() && myPlaces.get(0) != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom
                    (new LatLng(Double.valueOf(myPlaces.get(0).getLat()),
                                    Double.valueOf(myPlaces.get(0).getLng())), 15.0f)
            );
        }
    }

    /**
     * Reads jResults entry j into a MyPlace, or returns null when its type is ignored. When a
     * field is missing or malformed, that field and every later one keep their defaults and a
     * place is still returned. With the default coordinates, the distance is measured from 0,0.
     */
    @Nullable
    private MyPlace parseMyPlace(int j) {
        String vicinity = "";
        String name = "";
        String lat = "0.0";
        String lng = "0.0";
        String myType = "";
        String placeId = "";
        String photo = "";
        float ratingD = 0;
        boolean isOpen = false;

        JSONObject geometry;
        JSONObject location;

        try {

            JSONObject result = jResults.getJSONObject(j);
            myType = Utils.getStringType(result);
            // The type check comes before any geometry is read, so ignored entries cost no further
            // parsing.
            if (ignoreTypes.contains(myType)) return null;

            geometry = result.getJSONObject("geometry");
            location = geometry.getJSONObject("location");
            lat = location.getString("lat");
            lng = location.getString("lng");

            placeId = result.getString("place_id");
            name = result.getString("name");

            // Only the first photo's reference is kept.
            if (!result.isNull("photos")) {
                JSONArray photos = result.getJSONArray("photos");
                JSONObject obj = (JSONObject) photos.get(0);
                photo = obj.getString("photo_reference");
            }

            if (!result.isNull("opening_hours")) {
                JSONObject openingHours = result.getJSONObject("opening_hours");
                isOpen = openingHours.getBoolean("open_now");
            }

            // When vicinity is absent or null, formatted_address is used instead.
            if (result.isNull("vicinity"))
                vicinity = result.getString("formatted_address");
            else
                vicinity = result.getString("vicinity");

            if (!result.isNull("rating"))
                ratingD = (float) result.getDouble("rating");

        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        double dis = DistanceCalculator.distance(Double.valueOf(lat), Double.valueOf(lng), pt.latitude, pt.longitude);

        // Two decimals with an English locale keep the decimal point a dot; for example, 0.4567
        // becomes "0.46".
        String disStr = String.format(Locale.ENGLISH, "%.2f", dis);

        return new MyPlace(
                placeId, name,
                isOpen, lat, lng, photo, ratingD,
                myType, vicinity, "", disStr
        );
    }

    /**
     * Colours the marker by category when that category's menu item is checked. Types other than
     * the four named share the "other" item and purple, and an unchecked item leaves the
     * generator's default style. menu must already have been inflated by onCreateOptionsMenu.
     */
    private void addIconWrapper(MyPlace myPlace, int j) {
        IconGenerator iconFactory = new IconGenerator(this);

        iconFactory.setContentPadding(1, 1, 1, 1);

        curType = myPlace.getCat();

        switch (myPlace.getCat()) {
            case "restaurant":
                MenuItem menuItemRestaurant = menu.findItem(R.id.action_check_restaurant);
                if (menuItemRestaurant.isChecked()) {
                    iconFactory.setStyle(IconGenerator.STYLE_RED);
                }
                break;
            case "bar":
                MenuItem menuItemBar = menu.findItem(R.id.action_check_bar);
                if (menuItemBar.isChecked()) {
                    iconFactory.setStyle(IconGenerator.STYLE_BLUE);
                }
                break;
            case "cafe":
                MenuItem menuItemCafe = menu.findItem(R.id.action_check_cafe);
                if (menuItemCafe.isChecked()) {
                    iconFactory.setStyle(IconGenerator.STYLE_GREEN);
                }
                break;
            case "bakery":
                MenuItem menuItemBakery = menu.findItem(R.id.action_check_bakery);
                if (menuItemBakery.isChecked()) {
                    iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                }
                break;
            default:
                MenuItem menuItemOther = menu.findItem(R.id.action_check_other);
                if (menuItemOther.isChecked()) {
                    iconFactory.setStyle(IconGenerator.STYLE_PURPLE);
                }
                break;
        }

        addIcon(iconFactory, myPlace, j);
    }

    /**
     * The marker text is the place name. The title and the snippet ("Now Open" or "Closed") feed
     * CustomInfoWindowAdpater, which colours the snippet by the word it contains.
     */
    private void addIcon(IconGenerator iconFactory, MyPlace myPlace, int j) {

        SpannableStringBuilder ssb;

        ssb = new SpannableStringBuilder(myPlace.getName());

        String s = myPlace.isOpen() ? "Now Open" : "Closed";

        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, myPlace.getName().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        LatLng latLng = new LatLng(Double.valueOf(myPlace.getLat()), Double.valueOf(myPlace.getLng()));

        MarkerOptions markerOptions = new MarkerOptions().
                icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(ssb.toString()))).
                position(latLng)
                .title(myPlace.getName())
                .snippet(s)
                .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

        // Stores the map's marker id on the place at the same index so that marker callbacks can
        // find it through getPlaceByMarker.
        myPlaces.get(j).setMarkerID(mMap.addMarker(markerOptions).getId());

    }


    @Override

    public boolean onMarkerClick(Marker marker) {

        // Returning true consumes the click, so the map's default camera move is skipped and only
        // the info window opens.
        marker.showInfoWindow();

        return true; // true == the listener has consumed the event
    }



    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        // In search mode pt stays where it is, so zooming to a search result does not start a
        // nearby fetch.
        if (!SEARCH_MODE) {
            pt = cameraPosition.target;

            moveCount++;

            // Refetches only after more than four counted changes, and only once a fetch has been
            // started. For example, the fifth change landing 0.5 from firstPt (in
            // DistanceCalculator's units) restarts the fetch and moves firstPt there; a sixth
            // change 0.1 from that point does nothing.
            if (my != null && moveCount > 4) {

                Double dist = DistanceCalculator.distance(firstPt, pt);
                Log.i(TAG, "onCameraChange:" + moveCount + " distance:" + dist);
                if (dist > 0.4) {
                    my.cancel(true);
                    // Cleared so that the replacement fetch starts its cache fresh.
                    jResults = null;
                    firstPt = pt;

                    Log.i(TAG, "onCameraChange++:" + moveCount + " distance:" + dist);

                    doBgWork();
                }
            }
        }

    }

    /**
     * Scans myPlaces in order and skips null slots. It returns the first place whose stored marker
     * id contains markerID, or null when nothing matches or the scan throws.
     */
    public MyPlace getPlaceByMarker(String markerID) {
        try {
            for (MyPlace place : myPlaces) {
                if (place != null) {
                    if (place.getMarkerID().contains(markerID)) {
                        return place;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public void onInfoWindowClick(Marker marker) {

        try {

            // If no place matches, place is null; the exception that follows is caught and nothing
            // opens.
            MyPlace place = getPlaceByMarker(marker.getId());

            Intent intent = new Intent(this, MyListActivity.class);

            intent.putExtra("place_id", place.getId());
            // Passes the full myPlaces, null slots included, together with the tapped place's id.
            intent.putParcelableArrayListExtra("mylist", myPlaces);

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Without the map the lookup waits for onMapReady.
        if (mMap != null) {
            getMyLocation();
        }

    }

    /**
     * Runs only when PermissionUtils.checkAndAskForPermission returns false. It warns if GPS is
     * off, takes the last known fused location as both pt and firstPt, enables the my-location
     * layer, starts a fetch and zooms to 16. A null location throws inside the try and ends in the
     * toast and a Crashlytics report.
     */
    private void getMyLocation() {
        try {
            if (!PermissionUtils.checkAndAskForPermission(MainActivity.this)) {
                checkGpsAndAlert();
                Location loc = LocationServices.FusedLocationApi.getLastLocation(client);
                firstPt = pt = new LatLng(loc.getLatitude(), loc.getLongitude());

                //noinspection MissingPermission
                mMap.setMyLocationEnabled(true);
                Log.i("loc.getLatitude() : ", loc.getLatitude() + "");

                doBgWork();
                // Cleared after doBgWork starts. Both run on the main thread, so the flag is
                // already false when the fetched results are drawn.
                SEARCH_MODE = false;

                // A longitude of exactly 0 skips the zoom.
                if (mMap != null && pt != null && pt.longitude != 0) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom
                            (new LatLng(pt.latitude, pt.longitude), 16.0f)
                    );
                }
            }
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "Can't get location... ", Toast.LENGTH_SHORT).show();
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the request is sent.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        String myUrl;

        okHttpClient = new OkHttpClient();


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        int radiusPref = sharedPref.getInt("radius", 500);
        RADIUS = String.valueOf(radiusPref);


        // With the checkbox ticked, the query is a keyword search around pt within RADIUS;
        // otherwise it is a text search with no location. Uri.encode turns "thai food" into
        // "thai%20food".
        if (myLocationCB.isChecked())
            myUrl = Utils.baseUrl + "nearbysearch/json?location="
                + pt.latitude + "," + pt.longitude
                + "&keyword=" + Uri.encode(query) + "&radius=" + RADIUS + "&key=" + Utils.API_KEY;
            else
                myUrl = Utils.baseUrl + "textsearch/json?query=" + Uri.encode(query) + "&key=" + Utils.API_KEY;


        Request request = new Request.Builder().url(myUrl).build();
        Call call = okHttpClient.newCall(request);
        // SearchCallback answers on an OkHttp thread.
        call.enqueue(new SearchCallback());

        // Setting the flag after enqueueing is enough, because the callback posts its work to the
        // main thread, which cannot run it before this method returns.
        SEARCH_MODE = true;

        progi.setVisibility(View.VISIBLE);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling; only submitted
        // queries are acted on.
        return false;
    }


    /**
     * OkHttp calls back on a background thread. Results are posted through handler, which was
     * created on the main thread in onCreate, before touching the map. The progress bar is hidden
     * on a parsed response or a failed request.
     */
    class SearchCallback implements okhttp3.Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progi.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            // resp stays null if reading the body fails; parsing it then throws inside the posted
            // runnable and is caught there.
            String resp = null;
            try {
                resp = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            final String finalResp = resp;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject topLevel = null;
                    try {
                        topLevel = new JSONObject(finalResp);
                        // Search results replace the cache entirely, unlike the nearby fetch,
                        // which merges its responses.
                        jResults = topLevel.getJSONArray("results");

                        // typesToIgnore is null here, but hiding still follows ignoreTypes through
                        // parseMyPlace.
                        updateMap(jResults, null);

                        progi.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Fills a single layout, inflated once, for every info window; each call overwrites its image
     * and texts before returning it.
     */
    class CustomInfoWindowAdpater implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView;

        CustomInfoWindowAdpater() {
            myContentsView = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null makes the map keep its default frame and ask getInfoContents for the
            // inside.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            MyPlace myPlace = getPlaceByMarker(marker.getId());
            ImageView imageView = myContentsView.findViewById(R.id.info_image);

            // The icon follows the place's category; any category not named below gets the general
            // icon.
            switch (myPlace.getCat()) {
                case "bar":
                    imageView.setImageResource(R.drawable.ic_action_bar);
                    break;
                case "cafe":
                    imageView.setImageResource(R.drawable.ic_action_cafe);
                    break;
                case "restaurant":
                    imageView.setImageResource(R.drawable.ic_action_name);
                    break;
                case "bakery":
                    imageView.setImageResource(R.drawable.ic_action_bread);
                    break;
                default:
                    imageView.setImageResource(R.drawable.ic_action_gen);
                    break;
            }

            SpannableString titleText = new SpannableString(marker.getTitle());
            titleText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, titleText.length(), 0);
            TextView tvTitle = myContentsView.findViewById(R.id.title);
            tvTitle.setText(titleText);

            SpannableString snippetText = new SpannableString(marker.getSnippet());

            int myC = ContextCompat.getColor(getBaseContext(), R.color.colorRed);

            // "Now Open" lowercases to "now open" and turns green; "Closed" lowercases to
            // "closed", which does not contain "open", so it stays red.
            if (snippetText.toString().toLowerCase().contains("open"))
                myC = ContextCompat.getColor(getBaseContext(), R.color.colorGreen);

            snippetText.setSpan(new ForegroundColorSpan(myC), 0, snippetText.length(), 0);
            TextView tvSnippet = myContentsView.findViewById(R.id.snippet);
            tvSnippet.setText(snippetText);

            return myContentsView;
        }
    }

}
