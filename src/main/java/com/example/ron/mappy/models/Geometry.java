/*
 * Gson maps a JSON "geometry" object onto this class, keeping only its "location" member.
 */
package com.example.ron.mappy.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Geometry {

    @SerializedName("location")
    @Expose
    private Location location;

    public Location getLocation() {
        return location;
    }
}
