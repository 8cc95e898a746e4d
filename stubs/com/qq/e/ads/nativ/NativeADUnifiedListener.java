/*
 * Stand-in for the GDT ad SDK, an ad service that is not rebuilt here: it serves only the ads that
 * a caller queued, answers "no ad" otherwise, and calls its listeners on the main looper.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> ads);

    void onNoAD(AdError adError);
}
