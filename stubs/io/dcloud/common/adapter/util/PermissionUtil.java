/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.adapter.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class PermissionUtil {
    public static boolean isEMUIRom(Context context) {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app. */
    public static int checkSelfPermission(Activity activity, String permission, String appName) {
        return activity.checkSelfPermission(permission);
    }
}
