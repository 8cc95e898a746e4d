/*
 * Stand-in for the GDT ad SDK, an ad service that is not rebuilt here: it serves only the ads that
 * a caller queued, answers "no ad" otherwise, and calls its listeners on the main looper.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady();

    void onVideoLoaded(int videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError(AdError adError);

    void onVideoStop();

    void onVideoClicked();
}
