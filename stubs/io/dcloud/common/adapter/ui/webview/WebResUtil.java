/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.adapter.ui.webview;

import android.content.Context;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.util.BaseInfo;

import java.io.File;

public class WebResUtil {
    /** The wap2app template files lie in a www folder of their own, under this pseudo appid. */
    private static final String W2A_TEMPLATE = "__w2a__template__";

    /** The path relative to the app's www folder; a path outside it comes back as it is. */
    public static String getRelPath(String absPath, IApp app) {
        String www = BaseInfo.sCacheFsAppsPath + app.obtainAppId() + "/www/";
        if (absPath.startsWith("file://")) {
            absPath = absPath.substring("file://".length());
        }
        return absPath.startsWith(www) ? absPath.substring(www.length()) : absPath;
    }

    public static boolean isWap2appTemplateFile(Context context, String relPath) {
        return new File(handleWap2appTemplateFilePath(relPath)).isFile();
    }

    public static String handleWap2appTemplateFilePath(String relPath) {
        return BaseInfo.sCacheFsAppsPath + W2A_TEMPLATE + "/www/" + relPath;
    }
}
