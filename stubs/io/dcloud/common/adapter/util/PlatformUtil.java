/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.adapter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class PlatformUtil {
    /**
     * Opens an absolute path as a file and any other path as an asset of the application that
     * the host gave SP. Returns null when neither can be opened.
     */
    public static InputStream getInputStream(String path, int type) {
        try {
            if (path.startsWith("file://")) {
                path = path.substring("file://".length());
            }
            if (new File(path).isAbsolute()) {
                return new FileInputStream(path);
            }
            return SP.sContext.getAssets().open(path);
        } catch (Exception e) {
            Logger.d("PlatformUtil", "cannot open " + path + ": " + e);
            return null;
        }
    }
}
