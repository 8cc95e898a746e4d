/*
 * Stand-in for the GDT ad SDK, an ad service that is not rebuilt here: it serves only the ads that
 * a caller queued, answers "no ad" otherwise, and calls its listeners on the main looper.
 */
package com.qq.e.ads.nativ;

/**
 * The size of a template ad in dp; -2 lets the content give the height.
 */
public class ADSize {
    /**
     * Width and height are dropped here; the SDK's ADSize keeps them.
     */
    public ADSize(int width, int height) {
    }
}
