/*
 * Holds a photo's "photo_reference" string, the token that a photo request sends to fetch the
 * image.
 */
package com.example.ron.mappy.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Photo {

    @SerializedName("photo_reference")
    @Expose
    private String photoReference;

    public String getPhotoReference() {
        return photoReference;
    }
}
