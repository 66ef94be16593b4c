/*
 * Stand-in for Google Play services, which is not served here and needs the Play services app,
 * a map renderer and a location device. Called members only.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
