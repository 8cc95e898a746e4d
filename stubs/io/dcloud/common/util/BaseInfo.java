/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.util;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class BaseInfo {
    /** Decrypted wap2app template files by relative path. */
    public static HashMap<String, byte[]> mW2AE = new HashMap<>();
    /** The folder of the installed apps: an app's files lie under it in appid + "/www/". */
    public static String sCacheFsAppsPath;
    /** The appids of the wap2app apps, as the host registers them. */
    public static Set<String> sWap2AppAppids = new HashSet<>();

    public static boolean isWap2AppAppid(String appid) {
        return sWap2AppAppids.contains(appid);
    }

    public static String getCrashLogsPath(Context context) {
        return context.getFilesDir() + "/crash/";
    }
}
