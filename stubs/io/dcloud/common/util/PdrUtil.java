/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.util;

import android.graphics.Color;

public class PdrUtil {
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().length() == 0;
    }

    /** "#RRGGBB" or "#AARRGGBB" as a colour; -1 for anything else. */
    public static int stringToColor(String value) {
        if (value != null && value.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
            return Color.parseColor(value);
        }
        return -1;
    }

    public static boolean isDeviceRootDir(String path) {
        return path.startsWith("/");
    }

    /**
     * A page size in pixels: "50%" of base, "300px" as it is, "300" page units times scale;
     * def for anything else.
     */
    public static int convertToScreenInt(String value, int base, int def, float scale) {
        try {
            if (value.endsWith("%")) {
                return (int) (base * Float.parseFloat(value.substring(0, value.length() - 1)) / 100);
            } else if (value.endsWith("px")) {
                return (int) Float.parseFloat(value.substring(0, value.length() - 2));
            }
            return (int) (Float.parseFloat(value) * scale);
        } catch (Exception e) {
            return def;
        }
    }

    public static String stripAnchor(String path) {
        int index = path.indexOf('#');
        return index < 0 ? path : path.substring(0, index);
    }

    public static String stripQuery(String path) {
        int index = path.indexOf('?');
        return index < 0 ? path : path.substring(0, index);
    }
}
