/*
 * Stand-in for Fabric (crash reporting service), which is not served here. Called members only:
 * it logs the kits that it is given and sends nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        Log.i("Fabric", "stand-in started with " + kits.length + " kit(s)");
    }
}
