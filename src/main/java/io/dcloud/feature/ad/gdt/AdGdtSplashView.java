/*
 * A splash screen that shows configured branding and holds the container the GDT ad is rendered
 * into. It waits for two signals: the app being ready (`onWillCloseSplash`) and the ad being done
 * (`closeAdImmediately`). It finishes once both have arrived, or as soon as the app is ready if
 * 4500 ms have passed since the pull and no ad is showing. Finishing fires the callback once,
 * resets and detaches the handler, and empties the ad container.
 */
package io.dcloud.feature.ad.gdt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.ad.AdSplashUtil;
import io.dcloud.feature.internal.splash.ISplash;

public class AdGdtSplashView extends FrameLayout implements ISplash {

    TextView mSkipView;
    ViewGroup mMainView;
    public FrameLayout mSplashViewContainer;
    /**
     * Set once the app has signalled that it is ready.
     */
    boolean isSplashClose = false;
    public boolean mIsAdViewShow = false;
    /**
     * Set once the ad side has dismissed, failed or counted down to zero.
     */
    boolean isAdCloseImmediately = false;
    Activity mActivity;
    AdGdtHandler mAdGdtHandler;
    ICallBack mCallBack;

    /**
     * Used during a pull before any callback exists; `setCallBack` supplies the callback later.
     */
    public AdGdtSplashView(Activity activity, AdGdtHandler handler) {
        super(activity);
        mActivity = activity;
        mAdGdtHandler = handler;
        initView();
    }

    public AdGdtSplashView(Activity activity, AdGdtHandler handler, ICallBack callBack) {
        this(activity, handler);
        mCallBack = callBack;
    }

    public void setCallBack(ICallBack callBack) {
        mCallBack = callBack;
    }

    private void initView() {
        mIsAdViewShow = false;
        isAdCloseImmediately = false;
        // Layouts and ids are looked up by name through `RInformation`; the background colour
        // comes from the handler's setting.
        View view = LayoutInflater.from(mActivity).inflate(RInformation.getInt(mActivity,"layout", "ad_dcloud_splash"), null);
        view.setBackgroundColor(mAdGdtHandler.getBgColor());
        addView(view);
        ViewGroup containerLayout = view.findViewById(RInformation.getInt(mActivity,"id", "ad_dcloud_splash_container"));
        Drawable subIcon = mAdGdtHandler.getIcon();
        // 检查是否配置副标；如果有副标，使用单独副标栏显示内容
        if (subIcon == null) {
            ImageView singleicon = findViewById(RInformation.getInt(mActivity,"id", "ad_dcloud_icon_single"));
            singleicon.setVisibility(View.GONE);
            ImageView icon = findViewById(RInformation.getInt(mActivity,"id", "ad_dcloud_icon"));
            Drawable drawable = AdSplashUtil.getApplicationIcon(mActivity);
            icon.setImageDrawable(drawable);
            TextView name = findViewById(RInformation.getInt(mActivity,"id", "ad_dcloud_name"));
            name.setText(AdSplashUtil.getApplicationName(mActivity));
        } else {
            ImageView singleicon = findViewById(RInformation.getInt(mActivity,"id", "ad_dcloud_icon_single"));
            singleicon.setVisibility(View.VISIBLE);
            singleicon.setImageDrawable(subIcon);
            findViewById(RInformation.getInt(mActivity,"id", "ad_dcloud_name")).setVisibility(View.GONE);
            findViewById(RInformation.getInt(mActivity,"id", "ad_dcloud_icon")).setVisibility(View.GONE);
        }

        mMainView = (ViewGroup) LayoutInflater.from(mActivity).inflate(RInformation.getInt(mActivity,"layout", "ad_dcloud_main"), null);
        containerLayout.addView(mMainView);

        mSplashViewContainer = mMainView.findViewById(RInformation.getInt(mActivity,"id", "ad_dcloud_main_img"));
        // The ad text label is always hidden in this view.
        mMainView.findViewById(RInformation.getInt(mActivity,"id", "ad_dcloud_main_adtext")).setVisibility(View.GONE);
    }

    public void onWillCloseSplash() {
        Logger.d("onWillCloseSplash", "APP初始化逻辑完成调用");
        isSplashClose = true;
        // For example, with a pull at t=0 and the app ready at 3000 ms with no ad yet, neither
        // condition holds, so finishing waits for `closeAdImmediately`.
        if (isAdTimedOut()) {
            onFinishShow();
        } else if (isAdCloseImmediately) {
            onFinishShow();
        }
    }

    //关闭广告视图
    public void closeAdImmediately() {
        isAdCloseImmediately = true;
        // Finishes only once the app has also signalled; else onWillCloseSplash finishes it.
        if (isSplashClose) {
            onFinishShow();
        }
    }

    private boolean isAdTimedOut() {
        // For example, the app is ready at 5000 ms and no ad has been presented: 5000 ≥ 4500, so
        // the splash ends. Once `mAdGdtHandler` has been cleared, this returns false.
        return mAdGdtHandler != null && System.currentTimeMillis() - mAdGdtHandler.sPullBeginTime >= 4500 && !mIsAdViewShow;
    }

    private void onFinishShow() {
        // The callback is cleared after firing so that repeated finishes never call it twice.
        if (mCallBack != null) {
            mCallBack.onCallBack(1, mAdGdtHandler.mOriginalAppid);
            mCallBack = null;
        }
        // The handler reference is cleared so that a second finish leaves the handler's state
        // untouched.
        if (mAdGdtHandler != null) {
            mAdGdtHandler.setIsLoadFailed(false);
            mAdGdtHandler.onCloseSplash();
            mAdGdtHandler = null;
        }
        if (mMainView != null) {
            // Removes the ad's views from the container that `SplashAD` rendered into.
            FrameLayout container = mMainView.findViewById(RInformation.getInt(mActivity,"id", "ad_dcloud_main_img"));
            container.removeAllViews();
        }
    }

    @Override
    public void setNameText(String name) {
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
    }

    public void onBack() {

    }
}
