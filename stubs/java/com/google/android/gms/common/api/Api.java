/*
 * Stand-in for Google Play services, which is not served here and needs the Play services app,
 * a map renderer and a location device. Called members only.
 */
package com.google.android.gms.common.api;

/** An API that a GoogleApiClient can be built with. */
public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
