/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud;

import android.content.Context;

public class RInformation {
    /** The id of the app's resource of that type and name; 0 when there is none. */
    public static int getInt(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
