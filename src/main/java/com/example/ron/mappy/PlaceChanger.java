/*
 * Lets a fragment ask its activity to show another place.
 */
package com.example.ron.mappy;

import com.example.ron.mappy.models.MyPlace;

public interface PlaceChanger {
    void changePlace(MyPlace place);
}
