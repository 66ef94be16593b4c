/*
 * Both overloads take degrees; the LatLng one unpacks its two points into the four-number form.
 */
package com.example.ron.mappy.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Great-circle (haversine) distance between two points, in kilometres.
 */
public class DistanceCalculator {

    private static final double EARTH_RADIUS_KM = 6371.0;

    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // a is the squared half-chord between the points, from 0 to 1. 2·atan2(√a, √(1−a)) turns
        // it into the central angle in radians, and the radius turns that into km. For example,
        // 0.001° of latitude gives about 0.111 km.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double distance(LatLng from, LatLng to) {
        return distance(from.latitude, from.longitude, to.latitude, to.longitude);
    }
}
