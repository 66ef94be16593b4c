/*
 * Holds a place's "open_now" flag. It is a Boolean, so null means the JSON gave no value.
 */
package com.example.ron.mappy.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpeningHours {

    @SerializedName("open_now")
    @Expose
    private Boolean openNow;

    public Boolean getOpenNow() {
        return openNow;
    }
}
