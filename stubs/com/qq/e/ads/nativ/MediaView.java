/*
 * Stand-in for the GDT ad SDK, an ad service that is not rebuilt here: it serves only the ads that
 * a caller queued, answers "no ad" otherwise, and calls its listeners on the main looper.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The place of a video ad. No video plays here.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
