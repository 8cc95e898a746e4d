/*
 * Defines the provider-side view that fills one AdFlowView with a single feed ad. bind and
 * renderBind receive the loaded ad found from the page's JSON, setStyle and configurationChange
 * follow the page, and clearNativeViewData lets go of the ad. commitAdData sends exposure and
 * click reports to the runtime's reporter.
 */
package io.dcloud.feature.ad;

import android.content.Context;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.dcloud.ADHandler;

import org.json.JSONObject;

/**
 * A provider's view of one feed ad, the child of an AdFlowView.
 */
public abstract class IADFlowView {
    public abstract void bind(Object ad);

    /**
     * Reached through the page's renderingBind, after the listeners set on the parent view are in
     * place, so rendering results can reach the page.
     */
    public abstract void renderBind(Object ad);

    public abstract void setStyle(JSONObject newStyle, boolean disPatch);

    public abstract void configurationChange();

    public abstract void clearNativeViewData();

    public abstract void changeDownloadStatus();

    public abstract Object getADData();

    /**
     * Hands an exposure (40) or click (41) of an ad to the runtime's reporter, off the calling
     * thread, as AdGdtHandler.commitData does for the splash.
     */
    public static void commitAdData(final Context context, final Integer status, final String provider, final String tid, final String adpid, final String dcloudAdpid) {
        // The report runs on the ThreadPool, so the caller returns at once. Anyone checking for it
        // must wait for the reporter's log line, as PageHost.awaitReport does.
        ThreadPool.self().addThreadTask(new Runnable() {

            @Override
            public void run() {
                // The appid is read when the task runs, from the "appid" entry that the settings
                // save stored.
                String appid = SP.getBundleData(ADHandler.AdTag, "appid");
                TestUtil.PointTime.commitTid(context, appid, tid, null, status, provider, adpid, dcloudAdpid);
            }
        });
    }
}
