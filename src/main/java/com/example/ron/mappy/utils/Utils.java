/*
 * Static helpers: shared request settings for the place web service, a coarse category from a
 * place's JSON types, a styled label-plus-address text, and joining two JSON arrays.
 */
package com.example.ron.mappy.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static String baseUrl = "https://maps.googleapis.com/maps/api/place/";

    public static String API_KEY = "YOUR_API_KEY";

    /**
     * Only the first entry of types is inspected, by substring and in this order, so a first type
     * of cafeteria gives cafe. Missing or null types gives an empty string, and an empty array
     * makes get(0) throw JSONException.
     */
    public static String getStringType(JSONObject result) throws JSONException {

        String myType = "";
        if (!result.isNull("types")) {
            JSONArray types = result.getJSONArray("types");

            String typeMain = (String) types.get(0);

            if (typeMain.contains("restaurant")) {
                myType = "restaurant";
            } else if (typeMain.contains("bakery")) {
                myType = "bakery";
            } else if (typeMain.contains("bar")) {
                myType = "bar";
            } else if (typeMain.contains("cafe")) {
                myType = "cafe";
            } else {
                myType = "other";
            }
        }
        return myType;
    }

    /**
     * The label part, from 0 to label.length(), becomes italic and red, and the address part
     * becomes bold. For label "At: " and address "Main St" those ranges are 0-4 and 4-11.
     */
    public static CharSequence makeCharSequence(String label, String address) {

        String content = label + address;
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        //span for label word
        StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);

        ssb.setSpan(italicSpan, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        ssb.setSpan(foregroundColorSpan, 0, label.length(), 0);

        //span for address word
        StyleSpan boldSpanAddress = new StyleSpan(Typeface.BOLD);

        ssb.setSpan(boldSpanAddress, label.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    static public JSONArray concatArray(JSONArray arr1, JSONArray arr2)
            throws JSONException {
        // Builds a new array holding all of arr1 followed by all of arr2, so the result's length
        // is the sum of both. Both inputs are left unchanged.
        JSONArray result = new JSONArray();
        for (int i = 0; i < arr1.length(); i++) {
            result.put(arr1.get(i));
        }
        for (int i = 0; i < arr2.length(); i++) {
            result.put(arr2.get(i));
        }
        return result;
    }

}
