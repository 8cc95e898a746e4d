/*
 * Stand-in for the app runtime's own ad network client, an ad service that is not rebuilt here:
 * it answers only with what a caller queued.
 */
package io.dcloud.feature.ad.dcloud;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.dcloud.common.DHInterface.ICallBack;

/**
 * The house splash ad: it shows the ad's image until the app has started.
 */
public class SplashADView extends FrameLayout {
    public final SplashUnd mSplashUnd = new SplashUnd();
    private ICallBack mCallBack;

    public SplashADView(Activity activity, ICallBack callBack, ADHandler.AdData data) {
        super(activity);
        mCallBack = callBack;
        ImageView image = new ImageView(activity);
        image.setImageBitmap(BitmapFactory.decodeByteArray(data.mImgData, 0, data.mImgData.length));
        addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public class SplashUnd {
        /** The app has started: the splash ends, and the callback hears it once. */
        public void onWillCloseSplash() {
            if (mCallBack != null) {
                mCallBack.onCallBack(1, null);
                mCallBack = null;
            }
        }
    }
}
