/*
 * Stand-in for the GDT ad SDK, an ad service that is not rebuilt here: it serves only the ads that
 * a caller queued, answers "no ad" otherwise, and calls its listeners on the main looper.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads self-rendered ads.
 */
public class NativeUnifiedAD {
    private static final List<NativeUnifiedADData> sQueued = new ArrayList<>();
    private final NativeADUnifiedListener mListener;

    /** Queues an ad for the next loads. */
    public static void queue(NativeUnifiedADData ad) {
        synchronized (sQueued) {
            sQueued.add(ad);
        }
    }

    /**
     * appKey and posId are ignored and the setters below do nothing; loadData serves one static
     * queue shared by every instance, whereas the SDK requests ads.
     */
    public NativeUnifiedAD(Context context, String appKey, String posId, NativeADUnifiedListener listener) {
        mListener = listener;
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void setVideoADContainerRender(int render) {
    }

    /** onADLoaded with up to count queued ads, in queue order; none: onNoAD. */
    public void loadData(int count) {
        final List<NativeUnifiedADData> ads = new ArrayList<>();
        synchronized (sQueued) {
            while (ads.size() < count && !sQueued.isEmpty()) {
                ads.add(sQueued.remove(0));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ads.isEmpty()) {
                mListener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
            } else {
                mListener.onADLoaded(ads);
            }
        });
    }
}
