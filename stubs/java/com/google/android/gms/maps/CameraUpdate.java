/*
 * Stand-in for Google Play services maps, which is not served here and needs the Play services
 * app and a map renderer. Called members only; nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
