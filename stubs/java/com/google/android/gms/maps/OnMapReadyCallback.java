/*
 * Stand-in for Google Play services maps, which is not served here and needs the Play services
 * app and a map renderer. Called members only; nothing is drawn.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
