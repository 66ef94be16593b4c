/*
 * Stand-in for Crashlytics (crash reporting service), which is not served here. Called members
 * only: it logs the exceptions that it is given.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
