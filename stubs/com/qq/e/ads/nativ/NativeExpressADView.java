/*
 * Stand-in for the GDT ad SDK, an ad service that is not rebuilt here: it serves only the ads that
 * a caller queued, answers "no ad" otherwise, and calls its listeners on the main looper.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * A template ad's view. render() draws it, 100 dp high at least: its title, which reports a click, and a close button,
 * which reports onADClosed. Its first layout on a window reports onADExposure.
 */
public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener mListener;
    private final QueuedAd mBoundData;
    private boolean mRendered;
    private boolean mExposed;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener, JSONObject data) {
        super(context);
        mListener = listener;
        mBoundData = new QueuedAd(data);
    }

    public QueuedAd getBoundData() {
        return mBoundData;
    }

    /**
     * Draws a plain title and a Close button instead of the SDK's template, and always posts
     * onRenderSuccess, never onRenderFail.
     */
    public void render() {
        removeAllViews();
        TextView content = new TextView(getContext());
        content.setText(mBoundData.getTitle());
        content.setTextColor(Color.BLACK);
        content.setBackgroundColor(Color.WHITE);
        content.setMinHeight((int) (100 * getResources().getDisplayMetrics().density));
        content.setOnClickListener(v -> mListener.onADClicked(this));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button close = new Button(getContext());
        close.setText("Close");
        close.setOnClickListener(v -> mListener.onADClosed(this));
        addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        mRendered = true;
        new Handler(Looper.getMainLooper()).post(() -> mListener.onRenderSuccess(this));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mRendered && !mExposed && isAttachedToWindow()) {
            mExposed = true;
            post(() -> mListener.onADExposure(this));
        }
    }
}
