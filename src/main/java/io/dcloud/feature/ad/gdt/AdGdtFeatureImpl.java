/*
 * Sends ad actions, given by name, to a shared AdGdtHandler and to the common splash helpers, and
 * returns a splash view only for onCreateAdSplash. The handler lives in a static field that both
 * the constructor and doForAdFeature create when missing, so it works whether or not getImpl ran
 * first. onAppCreate expects a Context. pull, save, onWillCloseSplash and onCreateAdSplash each
 * expect their own Object array, and onBack reads nothing. Unknown actions do nothing and return
 * null.
 */
package io.dcloud.feature.ad.gdt;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.ad.AdSplashUtil;
import io.dcloud.feature.ad.dcloud.ADHandler;
import io.dcloud.feature.ad.dcloud.AdFeatureImpl;
import io.dcloud.feature.ad.dcloud.SplashADView;

import java.util.HashMap;

public class AdGdtFeatureImpl {
    public static AdGdtFeatureImpl mImpl;
    private static AdGdtHandler mAdHandler;

    /**
     * Each new instance replaces the shared static handler with a fresh one.
     */
    public AdGdtFeatureImpl() {
        mAdHandler = new AdGdtHandler();
    }

    public static AdGdtFeatureImpl getImpl() {
        if (mImpl == null) {
            mImpl = new AdGdtFeatureImpl();
        }
        return mImpl;
    }

    /**
     * 统一调用的入口
     */
    public static Object doForAdFeature(String action, Object param) {
        if (mAdHandler == null) {
            mAdHandler = new AdGdtHandler();
        }
        if ("onAppCreate".equals(action)) {
            Context context = (Context) param;
            mAdHandler.onCreate(context);
            Logger.d("doForFeature", "AdGdtFeatureImpl onAppCreate");
        } else if ("pull".equals(action)) {
            Object[] pullParams = (Object[]) param;
            Context context = (Context) pullParams[0];
            Logger.d("doForFeature", "AdGdtFeatureImpl pull");
            // The same params are also passed to AdFeatureImpl under pull_360 before the handler
            // fetches a native splash ad with the first element's context.
            AdFeatureImpl.doForFeature("pull_360", param);
            mAdHandler.getNativeSplashAd(context);
        } else if ("save".equals(action)) {
            Object[] saveParams = (Object[]) param;
            Context context = (Context) saveParams[0];
            String appid = (String) saveParams[1];
            // Expects an array of context, app id and a map of operations, in that order.
            HashMap saveOps = (HashMap) saveParams[2];
            Logger.d("doForFeature", "AdGdtFeatureImpl save");
            AdSplashUtil.saveOperate(context, appid, saveOps);
        } else if ("onWillCloseSplash".equals(action)) {
            Object[] closeParams = (Object[]) param;
            Logger.d("doForFeature", "AdGdtFeatureImpl onWillCloseSplash");
            // Element 2 decides which view handles the close; values of other types are ignored.
            if (closeParams[2] instanceof AdGdtSplashView) {
                AdGdtSplashView splashView = (AdGdtSplashView) closeParams[2];
                splashView.onWillCloseSplash();
            } else if (closeParams[2] instanceof SplashADView) {
                SplashADView splashADView = (SplashADView) closeParams[2];
                splashADView.mSplashUnd.onWillCloseSplash();
            }
        } else if ("onCreateAdSplash".equals(action)) {
            Object[] splashParams = (Object[]) param;
            Activity activity = (Activity) splashParams[0];
            ICallBack callBack = (ICallBack) splashParams[1];
            String appId = (String) splashParams[2];
            Logger.d("doForFeature", "AdGdtFeatureImpl onCreateAdSplash");
            // Returns a SplashADView only when splash ads are enabled, all are ready and the best
            // data has image data; otherwise control reaches the final null.
            if (ADHandler.SplashAdIsEnable(activity)) {
                ADHandler.AdData data = ADHandler.getBestAdData(activity, appId);
                boolean isReady = ADHandler.allReady(activity);
                if (isReady && data.mImgData != null) {
                    return new SplashADView(activity, callBack, data);
                }
            }
        } else if ("onBack".equals(action)) {
            Logger.d("doForFeature", "AdGdtFeatureImpl onBack");
            mAdHandler.onBack();
        }
        return null;
    }
}
