/*
 * Shows a list of places and the details of one selected place, taken from the launching intent's
 * "mylist" and optional "place_id". Landscape is detected by the absence of the myrelative
 * container; there, list and details share one screen, while portrait shows one of them in
 * myrelative. The selected id and the details fragment are saved and restored across recreation.
 * changePlace, called through PlaceChanger, swaps in a new details fragment.
 */
package com.example.ron.mappy;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.RelativeLayout;

import com.example.ron.mappy.fragments.DetailsFragment;
import com.example.ron.mappy.fragments.ListFragment;
import com.example.ron.mappy.models.MyPlace;

import java.util.ArrayList;

public class MyListActivity extends AppCompatActivity implements PlaceChanger {
    FragmentManager manager;
    DetailsFragment detailsFragment;
    ListFragment listFrag;
    String placeid;
    String TAG_DETAILS_FRAGMENT = "details";
    boolean isList = false;
    ArrayList<MyPlace> places;
    MyPlace place;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        manager = getFragmentManager();

        {
            // Read from the intent on every creation, including recreation, so the list always
            // comes from the launching intent.
            places = getIntent().getParcelableArrayListExtra("mylist");
        }
        // On recreation the saved id wins over the intent's, and the restored details fragment is
        // reused instead of a new one.
        if(savedInstanceState!=null) {
            placeid = savedInstanceState.getString("place_id");
            detailsFragment = (DetailsFragment) manager.getFragment(savedInstanceState, TAG_DETAILS_FRAGMENT);
        }
        else{
            placeid = getIntent().getStringExtra("place_id");
        }
        if (placeid==null) {
            // With no selected id, the first place is shown.
            place = places.get(0);
        }
        else {
            place = getPlace(placeid);
        }
        if(detailsFragment==null) {
            detailsFragment = DetailsFragment.newInstance(place);
        }
        if (isLanscape()) {
            FragmentTransaction ft;
            listFrag = ListFragment.newInstance(places);
            // The existing details fragment is removed, and the removal executed at once, so the
            // same instance can then be placed into myRightFrag.
            if (placeid != null) {
                ft = manager.beginTransaction();
                ft.remove(detailsFragment);
                ft.commit();
                manager.executePendingTransactions();
            }
            ft = manager.beginTransaction();
            // The tag "boo" lets the portrait branch find and remove this list fragment after a
            // rotation.
            ft.replace(R.id.myLeftFrag, listFrag, "boo");
            ft.replace(R.id.myRightFrag, detailsFragment, "moo");
            // commit the transaction to enact the changes
            ft.commit();
        }
        else {
            if (placeid != null) {
                FragmentTransaction ft = manager.beginTransaction();
                {
                    // Removes a list fragment restored from a landscape layout so it does not stay
                    // attached in portrait.
                    Fragment f = manager.findFragmentByTag("boo");
                    if (f!=null)
                        ft.remove(f);
                }
                ft.remove(detailsFragment);
                ft.commit();
                manager.executePendingTransactions();

                ft = manager.beginTransaction();
                ft.replace(R.id.myrelative, detailsFragment);
                ft.commit();

            } else {
                // With no selection in portrait, only the list is shown.
                listFrag = ListFragment.newInstance(places);
                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(R.id.myrelative, listFrag);
                ft.commit();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        invalidateOptionsMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(MyListActivity.this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and drops the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Saving the id makes recreation reopen the same place rather than the intent's.
            outState.putString("place_id", placeid);
            // putFragment is only valid for an added fragment, hence the check.
            if (detailsFragment.isAdded()) {
                getFragmentManager().putFragment(outState, TAG_DETAILS_FRAGMENT, detailsFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changePlace(MyPlace place) {
        placeid = place.getId();
        // The field is replaced so onSaveInstanceState saves the fragment currently shown.
        detailsFragment = DetailsFragment.newInstance(place);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        detailsFragment.myPlace=place;
        if(this.isLanscape()) {
            ft.replace(R.id.myRightFrag, detailsFragment);
        }
        else {
            ft.replace(R.id.myrelative, detailsFragment);
        }
        ft.commit();
    }

    public MyPlace getPlace(String id) {
        for (MyPlace candidate : places) {
            // Returns the first place whose id occurs within placeid, or null when none matches.
            // Null entries (filtered categories) are passed over.
            if (candidate != null && placeid.contains(candidate.getId())) {
                return candidate;
            }
        }
        return null;


    }

    // the landscape layout has no myrelative container
    public boolean isLanscape() {
        RelativeLayout relLayout = findViewById(R.id.myrelative);
        // For example, a layout that has a myrelative view returns false and is treated as
        // portrait.
        return (relLayout==null);
    }

}
