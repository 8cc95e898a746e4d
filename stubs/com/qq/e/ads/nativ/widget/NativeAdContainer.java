/*
 * Stand-in for the GDT ad SDK, an ad service that is not rebuilt here: it serves only the ads that
 * a caller queued, answers "no ad" otherwise, and calls its listeners on the main looper.
 */
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root of a self-rendered ad's views.
 */
public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
