/*
 * Stand-in for the GDT ad SDK, an ad service that is not rebuilt here: it serves only the ads that
 * a caller queued, answers "no ad" otherwise, and calls its listeners on the main looper.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A self-rendered ad. Besides title, desc and adPatternType it is queued with imgUrl, imgList,
 * pictureWidth, pictureHeight, iconUrl, appAd, appStatus, progress and ctaText.
 */
public class NativeUnifiedADData extends QueuedAd {
    private NativeADEventListener mListener;

    public NativeUnifiedADData(JSONObject data) {
        super(data);
    }

    public String getImgUrl() {
        return mData.optString("imgUrl", null);
    }

    public List<String> getImgList() {
        JSONArray urls = mData.optJSONArray("imgList");
        if (urls == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < urls.length(); i++) {
            list.add(urls.optString(i));
        }
        return list;
    }

    public int getPictureWidth() {
        return mData.optInt("pictureWidth");
    }

    public int getPictureHeight() {
        return mData.optInt("pictureHeight");
    }

    public String getIconUrl() {
        return mData.optString("iconUrl", null);
    }

    public boolean isAppAd() {
        return mData.optBoolean("appAd");
    }

    public int getAppStatus() {
        return mData.optInt("appStatus");
    }

    public int getProgress() {
        return mData.optInt("progress");
    }

    public String getCTAText() {
        return mData.optString("ctaText", null);
    }

    /**
     * A click on one of the click views reports onADClicked; the container's first showing on a
     * window reports onADExposed.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams lp, List<View> clickViews) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onADClicked();
                }
            });
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                v.post(() -> {
                    if (mListener != null) {
                        mListener.onADExposed();
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        mListener = listener;
    }

    /** No video plays here. */
    public void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener) {
    }
}
