/*
 * Stand-in for the app runtime's own ad network client, an ad service that is not rebuilt here:
 * it answers only with what a caller queued.
 */
package io.dcloud.feature.ad.dcloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ADHandler {
    /** The name of the SP bundle that holds the ad settings. */
    public static final String AdTag = "ad_settings";
    private static final List<Object> sReplies = new ArrayList<>();
    private static byte[] sSplashImgData;

    /** Queues the answer of the next pull: a config reply (a JSONObject) or an HTTP status. */
    public static void queueReply(Object reply) {
        synchronized (sReplies) {
            sReplies.add(reply);
        }
    }

    /** The image of the house splash ad; null for none. */
    public static void queueSplash(byte[] imgData) {
        sSplashImgData = imgData;
    }

    /**
     * Fetches the ad config of the app, {"data":{"uniad":{"adpids":{...}}}}, on the main looper:
     * the queued reply, the queued HTTP status through onError, or an error when nothing was
     * queued.
     */
    public static void pull(Context context, String appid, boolean isSplash, final IADReceiver receiver) {
        final Object reply;
        synchronized (sReplies) {
            reply = sReplies.isEmpty() ? null : sReplies.remove(0);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reply instanceof JSONObject) {
                receiver.onReceiver((JSONObject) reply);
            } else {
                receiver.onError("pull", reply == null ? "no config" : reply.toString());
            }
        });
    }

    public static boolean SplashAdIsEnable(Context context) {
        return sSplashImgData != null;
    }

    /** The house splash ad; its mImgData is null when there is none. */
    public static AdData getBestAdData(Context context, String appid) {
        AdData data = new AdData();
        data.mImgData = sSplashImgData;
        return data;
    }

    public static boolean allReady(Context context) {
        return sSplashImgData != null;
    }

    public static class AdData {
        public byte[] mImgData;
    }
}
