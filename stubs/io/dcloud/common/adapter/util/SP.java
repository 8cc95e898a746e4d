/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.adapter.util;

import android.content.Context;

/**
 * Named bundles of settings, kept in the SharedPreferences of the application context that the
 * host gives once at start.
 */
public class SP {
    static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The value saved under key in the bundle, or null when none is. */
    public static String getBundleData(String bundle, String key) {
        return sContext.getSharedPreferences(bundle, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setBundleData(String bundle, String key, String value) {
        sContext.getSharedPreferences(bundle, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
