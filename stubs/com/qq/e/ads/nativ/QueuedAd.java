/*
 * Stand-in for the GDT ad SDK, an ad service that is not rebuilt here: it serves only the ads that
 * a caller queued, answers "no ad" otherwise, and calls its listeners on the main looper.
 */
package com.qq.e.ads.nativ;

import org.json.JSONObject;

/**
 * The values an ad was queued with, each under the name of its getter.
 */
public class QueuedAd {
    protected final JSONObject mData;

    QueuedAd(JSONObject data) {
        mData = data;
    }

    public String getTitle() {
        return mData.optString("title", null);
    }

    public String getDesc() {
        return mData.optString("desc", null);
    }

    /** 1 large picture, 2 video, 3 three pictures, 4 small picture. */
    public int getAdPatternType() {
        return mData.optInt("adPatternType");
    }
}
