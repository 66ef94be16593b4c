/*
 * Gson model for one review of a place: its author, a link to the author's photo, a whole-number
 * rating and the text.
 */
package com.example.ron.mappy.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Review {

    @SerializedName("author_name")
    @Expose
    private String authorName;
    @SerializedName("profile_photo_url")
    @Expose
    private String profilePhotoUrl;
    /**
     * An Integer, unlike the place's own Double rating, and null when the key is absent.
     */
    @SerializedName("rating")
    @Expose
    private Integer rating;
    @SerializedName("text")
    @Expose
    private String text;

    public String getAuthorName() {
        return authorName;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public Integer getRating() {
        return rating;
    }

    public String getText() {
        return text;
    }
}
