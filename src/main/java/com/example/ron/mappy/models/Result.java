/*
 * Gson fills this model from JSON, mapping each snake_case key to a camelCase field through
 * @SerializedName, and the fields are read only through getters. Nested objects become
 * OpeningHours, Geometry, Photo and Review. Any key missing from the JSON leaves its field null,
 * so rating, openingHours, photos and reviews need null checks before use.
 */
package com.example.ron.mappy.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "result" of a Place Details response.
 */
public class Result {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("formatted_address")
    @Expose
    private String formattedAddress;
    @SerializedName("formatted_phone_number")
    @Expose
    private String formattedPhoneNumber;
    /**
     * Boxed, so an absent rating stays null instead of reading as zero.
     */
    @SerializedName("rating")
    @Expose
    private Double rating;
    @SerializedName("opening_hours")
    @Expose
    private OpeningHours openingHours;
    /**
     * Null when the JSON has no "photos" key, and empty for an empty array.
     */
    @SerializedName("photos")
    @Expose
    private List<Photo> photos;
    @SerializedName("reviews")
    @Expose
    private List<Review> reviews;
    @SerializedName("geometry")
    @Expose
    private Geometry geometry;
    @SerializedName("place_id")
    @Expose
    private String placeId;
    @SerializedName("vicinity")
    @Expose
    private String vicinity;

    public String getName() {
        return name;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getFormattedPhoneNumber() {
        return formattedPhoneNumber;
    }

    public Double getRating() {
        return rating;
    }

    public OpeningHours getOpeningHours() {
        return openingHours;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getVicinity() {
        return vicinity;
    }
}
