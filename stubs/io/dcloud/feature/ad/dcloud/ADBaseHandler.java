/*
 * Stand-in for the app runtime's own ad network client, an ad service that is not rebuilt here:
 * it answers only with what a caller queued.
 */
package io.dcloud.feature.ad.dcloud;

import android.content.Context;
import android.view.View;

import io.dcloud.common.DHInterface.ICallBack;

/**
 * A provider's splash handler, as the runtime drives it.
 */
public abstract class ADBaseHandler {
    /** The provider tag; it names the settings the handler reads. */
    public String AD_TAD;
    /** The result of the last pull, for the runtime: 0 pulling, 1 an ad showed, -1 none. */
    public int mPullResult;

    public abstract void onCreate(Context context);

    public abstract boolean onSplashClose(View splashView);

    public abstract View onCreateSplash(Context activity, String appid, ICallBack callBack);

    public abstract void onBack();

    /** 1 when the handler can request an ad, else -1. */
    public abstract int getAdRequestStatus();

    public void pullAds(Context context) {
        mPullResult = 0;
    }

    public void execSuccess() {
        mPullResult = 1;
    }

    public void execFail() {
        mPullResult = -1;
    }
}
