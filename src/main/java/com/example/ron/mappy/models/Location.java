/*
 * Gson model for a JSON point with "lat" and "lng". The boxed Doubles stay null when a key is
 * absent, so check them before unboxing.
 */
package com.example.ron.mappy.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {

    @SerializedName("lat")
    @Expose
    private Double lat;
    @SerializedName("lng")
    @Expose
    private Double lng;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
