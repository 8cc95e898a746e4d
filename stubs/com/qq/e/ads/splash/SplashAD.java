/*
 * Stand-in for the GDT ad SDK, an ad service that is not rebuilt here: it serves only the ads that
 * a caller queued, answers "no ad" otherwise, and calls its listeners on the main looper.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    /** How long a splash ad shows. */
    public static final long SHOW_MILLIS = 3000;
    private static int sQueued;
    private final Activity mActivity;
    private final SplashADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Queues one splash ad for the next fetch. */
    public static synchronized void queue() {
        sQueued++;
    }

    private static synchronized boolean take() {
        if (sQueued == 0) {
            return false;
        }
        sQueued--;
        return true;
    }

    /**
     * This stub ignores appKey, posId and fetchDelay and serves any queued ad; the GDT SDK
     * requests an ad for that app and position and gives up when none arrives within fetchDelay.
     */
    public SplashAD(Activity activity, String appKey, String posId, SplashADListener listener, int fetchDelay) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Shows a queued ad in the container, a plain panel that reports a click; then present,
     * exposure, a tick each second down to 0, and dismissed. With none queued: onNoAD.
     */
    public void fetchAndShowIn(final ViewGroup container) {
        final boolean served = take();
        mHandler.post(() -> {
            if (!served) {
                mListener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
                return;
            }
            View ad = new View(mActivity);
            ad.setBackgroundColor(Color.rgb(255, 160, 0));
            ad.setOnClickListener(v -> mListener.onADClicked());
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mListener.onADPresent();
            mListener.onADExposure();
            tick(SHOW_MILLIS);
        });
    }

    private void tick(final long left) {
        mListener.onADTick(left);
        if (left == 0) {
            mListener.onADDismissed();
        } else {
            mHandler.postDelayed(() -> tick(left - 1000), 1000);
        }
    }
}
