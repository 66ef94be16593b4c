/*
 * Stand-in for Fabric (crash reporting service), which is not served here. Called members only.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
