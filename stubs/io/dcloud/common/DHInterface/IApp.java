/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IApp {
    String obtainAppId();

    String obtainAppName();

    Activity getActivity();

    /** 1 when the app's files are read through PlatformUtil rather than as plain files. */
    int obtainRunningAppMode();
}
