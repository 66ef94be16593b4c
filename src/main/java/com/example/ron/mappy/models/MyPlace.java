/*
 * Holds one place's details, mostly as text, so they can be passed between Android components as a
 * Parcel or through Java serialization. The public constructor fills every field. The Parcel
 * constructor and writeToParcel move the same eleven fields in one fixed order. markerID is the
 * only field that can be changed after construction.
 */
package com.example.ron.mappy.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MyPlace implements Parcelable, Serializable {

    String id;

    String name;

    boolean isOpen;

    String lat;

    String lng;

    String photo;

    /**
     * Boxed so it can be null; it is parcelled with writeValue rather than writeFloat so that a
     * null survives the round trip.
     */
    Float rating;

    String cat;

    String vicinity;

    /**
     * Set through setMarkerID after construction, since the other fields have no setters.
     */
    String markerID;

    /**
     * Holds already formatted text rather than a number, so callers compare or display it as a
     * string.
     */
    String distance;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }


    public void setMarkerID(String markerID) {
        this.markerID = markerID;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getPhoto() {
        return this.photo;
    }

    public Float getRating() {
        return this.rating;
    }

    public String getCat() {
        return this.cat;
    }

    public String getDistance() {
        return this.distance;
    }

    public String getMarkerID() {
        return markerID;
    }

    public String getVicinity() {
        return vicinity;
    }

    public MyPlace(String id, String name, boolean isOpen, String lat, String lng, String photo, Float rating, String cat, String vicinity, String markerId, String dist) {
        this.id = id;
        this.name = name;
        this.isOpen = isOpen;
        this.lat = lat;
        this.lng = lng;
        this.photo = photo;
        this.rating = rating;
        this.cat = cat;
        this.vicinity = vicinity;
        this.markerID = markerId;
        this.distance = dist;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reading one out of order would
     * shift every later field into the wrong slot.
     */
    protected MyPlace(Parcel in) {
        id = in.readString();
        name = in.readString();
        // The boolean travels as a single byte, and any nonzero value reads back as true.
        isOpen = in.readByte() != 0;
        lat = in.readString();
        lng = in.readString();
        photo = in.readString();
        // readValue with the Float class loader restores the boxed value, including null, which a
        // plain readFloat could not represent.
        rating = (Float) in.readValue(Float.class.getClassLoader());
        cat = in.readString();
        vicinity = in.readString();
        markerID = in.readString();
        distance = in.readString();
    }

    /**
     * Returning 0 declares that the flattened content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeByte((byte) (isOpen ? 1 : 0));
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(photo);
        dest.writeValue(rating);
        dest.writeString(cat);
        dest.writeString(vicinity);
        dest.writeString(markerID);
        dest.writeString(distance);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances from a Parcel. newArray lets typed
     * arrays of places be unparcelled.
     */
    public static final Parcelable.Creator<MyPlace> CREATOR = new Parcelable.Creator<MyPlace>() {
        @Override
        public MyPlace createFromParcel(Parcel in) {
            return new MyPlace(in);
        }

        @Override
        public MyPlace[] newArray(int size) {
            return new MyPlace[size];
        }
    };
}
