/*
 * Maps a place-details JSON response (attributions, one result and a status) through Gson field
 * annotations, and turns its result into a MyPlace. toMyPlace reads location, rating, opening
 * hours and photos from the result and fills defaults for the missing parts. It measures distance
 * from the shared static point MainActivity.pt, so that point must be set before the call.
 */
package com.example.ron.mappy.models;

import com.example.ron.mappy.MainActivity;
import com.example.ron.mappy.utils.DistanceCalculator;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaceExtended {

    @SerializedName("html_attributions")
    @Expose
    private List<Object> htmlAttributions = new ArrayList<Object>();
    @SerializedName("result")
    @Expose
    private Result result;
    @SerializedName("status")
    @Expose
    private String status;

    public List<Object> getHtmlAttributions() {
        return htmlAttributions;
    }

    public void setHtmlAttributions(List<Object> htmlAttributions) {
        this.htmlAttributions = htmlAttributions;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Needs a non-null result with geometry and location, or a NullPointerException follows.
     * Opening hours, photos and rating may be absent and then fall back to closed, an empty photo
     * reference and 0.
     */
    public MyPlace toMyPlace() {

        Float ratingFloat = 0f;
        boolean isOpen = false;
        String photoStr = "";
        OpeningHours openingHours = this.getResult().getOpeningHours();
        if (openingHours != null) {
            isOpen = openingHours.getOpenNow();
        }

        List<Photo> photoList = this.getResult().getPhotos();
        // Only the first photo's reference is kept. An empty or missing list leaves the empty
        // string.
        if (photoList != null && photoList.size() > 0) {
            photoStr = photoList.get(0).getPhotoReference();
        }

        // Measured from MainActivity.pt at the time of the call. A later change to that point does
        // not update the stored text.
        double dist = DistanceCalculator.distance(MainActivity.pt.latitude, MainActivity.pt.longitude, this.getResult().getGeometry().getLocation().getLat(), this.getResult().getGeometry().getLocation().getLng());

        Double rating = this.getResult().getRating();

        if (rating != null) {
            ratingFloat = rating.floatValue();
        }

        // Category is fixed to general and markerID is left empty for a later setMarkerID.
        // Locale.ENGLISH keeps a dot as the decimal separator, so 1.23456 becomes "1.23".
        return new MyPlace(
                this.getResult().getPlaceId(),
                this.getResult().getName(),
                isOpen,
                String.valueOf(this.getResult().getGeometry().getLocation().getLat()),
                String.valueOf(this.getResult().getGeometry().getLocation().getLng()),
                photoStr, ratingFloat, "general",
                this.getResult().getVicinity(), "", String.format(Locale.ENGLISH, "%.2f", dist)
        );
    }


}
