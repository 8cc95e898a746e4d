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

import org.json.JSONObject;

/**
 * Loads template ads, which the SDK renders itself.
 */
public class NativeExpressAD {
    private static final List<JSONObject> sQueued = new ArrayList<>();
    private final Context mContext;
    private final NativeExpressADListener mListener;

    /** Queues an ad for the next loads: its title, desc and adPatternType. */
    public static void queue(JSONObject boundData) {
        synchronized (sQueued) {
            sQueued.add(boundData);
        }
    }

    /**
     * size, appKey and posId are ignored, whereas the SDK sends them with its request.
     */
    public NativeExpressAD(Context context, ADSize size, String appKey, String posId, NativeExpressADListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * This does nothing here; the SDK applies these settings to the video ads it loads.
     */
    public void setMinVideoDuration(int seconds) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    /** onADLoaded with views of up to count queued ads, in queue order; none: onNoAD. */
    public void loadAD(int count) {
        // Ads come from one static queue shared by every instance, not from a request.
        final List<JSONObject> ads = new ArrayList<>();
        synchronized (sQueued) {
            while (ads.size() < count && !sQueued.isEmpty()) {
                ads.add(sQueued.remove(0));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ads.isEmpty()) {
                mListener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
                return;
            }
            List<NativeExpressADView> views = new ArrayList<>();
            for (JSONObject ad : ads) {
                views.add(new NativeExpressADView(mContext, mListener, ad));
            }
            mListener.onADLoaded(views);
        });
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);

        void onNoAD(AdError adError);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }
}
