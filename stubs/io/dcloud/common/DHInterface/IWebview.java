/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

/**
 * A page of an app. The host implements it.
 */
public interface IWebview {
    IApp obtainApp();

    Context getContext();

    Activity getActivity();

    /** Page units to pixels, e.g. 2 when a page width of 300 fills 600 px. */
    float getScale();

    /** Hands the page one callback, as the JSON text that JSUtil builds. */
    void deliverCallback(String pCallback);
}
