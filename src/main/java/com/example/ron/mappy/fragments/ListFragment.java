/*
 * Builds a list of places from the fragment arguments and hands a tapped place to the hosting
 * activity, which must implement PlaceChanger or the cast in onListItemClick fails. newInstance
 * stores only the non-null places as a parcelable list under "places". onCreateView reads that
 * list back into the places field and gives the same list to the adapter, so a tapped position
 * indexes both alike.
 */
package com.example.ron.mappy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.ron.mappy.PlaceChanger;
import com.example.ron.mappy.R;
import com.example.ron.mappy.adapters.MyPlaceArrayAdapter;
import com.example.ron.mappy.models.MyPlace;

import java.util.ArrayList;

/**
 * Lists places. A tap hands the place to the hosting activity, which shows its details.
 */
public class ListFragment extends android.app.ListFragment {
    /**
     * Set in onCreateView and read by position in onListItemClick, so it must stay the very list
     * the adapter shows.
     */
    ArrayList<MyPlace> places;

    /**
     * Null entries (places of filtered categories) are left out of the list.
     */
    public static ListFragment newInstance(ArrayList<MyPlace> places) {
        ArrayList<MyPlace> shown = new ArrayList<>();
        for (MyPlace place : places) {
            if (place != null) {
                shown.add(place);
            }
        }
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("places", shown);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reading from the arguments lets the fragment rebuild its list whenever its view is made
        // again.
        places = getArguments().getParcelableArrayList("places");
        setListAdapter(new MyPlaceArrayAdapter(getActivity(), R.layout.list_item_place, places));
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((PlaceChanger) getActivity()).changePlace(places.get(position));
    }
}
