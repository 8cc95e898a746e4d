/*
 * Declares what each ad provider's module must do for the feature: load and show rewarded video,
 * fetch feed ads, create their views, measure heights in pixels, and forget ads. Results come back
 * through the two listener interfaces rather than return values. The JSON a page holds for an ad
 * is the key that findADs, findAdpIdMap, releaseAdData and the height methods take to find the
 * loaded ad again.
 */
package io.dcloud.feature.ad;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of an ad provider's module. AdFlowMgr builds one per packaged provider, asks all of them
 * for feed ads at once and reads their status to keep the providers' order.
 */
public abstract class IADBaseModule {
    /** The provider's tag, under which its settings are saved. */
    public String AD_TAG;
    /** The provider's app key, read from the settings before each request. */
    protected String mAppKey;
    /** The last feed request: 0 loading, 1 ads returned, -1 failed. */
    protected int mAdStutus;
    /** The status by provider; 2 means ads were returned. */
    public Map<String, Integer> adStatus = new HashMap<>();

    public int getAdStutus() {
        return mAdStutus;
    }

    /**
     * This always writes under "gdt", whatever AD_TAG holds.
     */
    public void setGdtStatus(int status) {
        adStatus.put("gdt", status);
    }

    /**
     * Results arrive through listener. callBack carries the page's callback details for the module
     * to use.
     */
    public abstract void loadReward(IApp app, Activity activity, String adpid, String dcloudAdid, RewardResultListener listener, JSONObject callBack);

    public abstract void destroyReward();

    public abstract void showReward();

    /** The loaded ad that the page's ad data names, or null. */
    public abstract Object findADs(JSONObject adData);

    /** "adid_ad" and "adid_dcloud" of the ad that the page's ad data names, or null. */
    public abstract Map findAdpIdMap(JSONObject adData);

    /**
     * Ends with exactly one of listener.success, with the ads as page JSON tagged with the
     * provider, or listener.fail. count is an upper bound: with fewer ads available, fewer come
     * back.
     */
    public abstract void getADs(IApp app, Activity activity, String adpid, String dcloudAdid, int count, String ads_tpl_id, String tpl_view_width, ADsRequestResultListener listener);

    public abstract IADFlowView createADFlowView(AdFlowView parentView, String adpid, String dcloudAdpid);

    public abstract void releaseAdData(JSONObject adData, AdFlowView parentView);

    public abstract float getTopHeight(Context context, Object ad);

    /**
     * Heights are in pixels. For the GDT module at density 2, FeedAdTest traces 86 top, 337
     * content and 90 bottom for a 600 px width, 513 in total.
     */
    public abstract float getTotalHeight(Context context, Object ad, int width);

    public abstract float getContentHeight(Context context, int width, Object ad);

    public abstract float getBottomHeight(Context context);

    /** Forgets the ad of a view that is destroyed. */
    public abstract void cleanAdData(NativeView view);

    /**
     * provider names which module answered, so the flow manager can keep the providers' order.
     */
    public interface ADsRequestResultListener {
        void success(JSONArray ads, String provider);

        void fail(JSONObject error, String provider);
    }

    public interface RewardResultListener {
        void load();

        /** isCallback: the page is to hear of the error. */
        void error(int code, String msg, boolean isCallback);

        /**
         * isEnded tells whether the video played to its end before closing.
         */
        void close(boolean isEnded);

        void verify(boolean isVerify);
    }
}
