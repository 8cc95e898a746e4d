/*
 * Stand-in for the app runtime's own ad network client, an ad service that is not rebuilt here:
 * it answers only with what a caller queued.
 */
package io.dcloud.feature.ad.dcloud;

public class AdFeatureImpl {
    /** Hands an action on to the other ad providers; none is packaged, so it answers null. */
    public static Object doForFeature(String action, Object param) {
        return null;
    }
}
