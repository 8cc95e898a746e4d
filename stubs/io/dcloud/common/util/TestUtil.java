/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.util;

import android.content.Context;

import io.dcloud.common.adapter.util.Logger;

import java.util.Arrays;

public class TestUtil {
    /**
     * The runtime's statistics reporter. Here each report is only logged, under the tag PointTime.
     */
    public static class PointTime {
        /** An ad event: type 40 for an exposure, 41 for a click. */
        public static void commitTid(Context context, String appid, String tid, String adid, int type, String... ids) {
            Logger.d("PointTime", "commitTid tid=" + tid + " type=" + type + " appid=" + appid + " adid=" + adid + " ids=" + Arrays.toString(ids));
        }

        /** An error a page was given. */
        public static void pre(String adpid, int code, String msg) {
            Logger.d("PointTime", "pre adpid=" + adpid + " code=" + code + " msg=" + msg);
        }
    }
}
