/*
 * Stand-in for the GDT ad SDK, an ad service that is not rebuilt here: it serves only the ads that
 * a caller queued, answers "no ad" otherwise, and calls its listeners on the main looper.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    /** How long a loaded ad stays valid. */
    public static final long VALID_MILLIS = 30 * 60 * 1000;
    private static int sQueued;
    private final RewardVideoADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> mExts = new HashMap<>();
    private boolean mShown;
    private long mExpireTimestamp;

    /** Queues one reward ad for the next load. */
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
     * appKey and posId are ignored; ads come only from the count that queue() raises.
     */
    public RewardVideoAD(Context context, String appKey, String posId, RewardVideoADListener listener) {
        mListener = listener;
    }

    /** A queued ad: onADLoad, then onVideoCached. None: onError. */
    public void loadAD() {
        final boolean served = take();
        mHandler.post(() -> {
            if (!served) {
                mListener.onError(new AdError(AdError.NO_AD, "no ad"));
                return;
            }
            mExpireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
            mListener.onADLoad();
            mListener.onVideoCached();
        });
    }

    /** Plays the video to its end and closes it. */
    public void showAD() {
        mShown = true;
        mHandler.post(() -> {
            mListener.onADShow();
            mListener.onADExpose();
            mListener.onReward();
            mListener.onVideoComplete();
            mListener.onADClose();
        });
    }

    public boolean hasShown() {
        return mShown;
    }

    /** On the SystemClock.elapsedRealtime clock. */
    public long getExpireTimestamp() {
        return mExpireTimestamp;
    }

    public Map<String, Object> getExts() {
        return mExts;
    }
}
