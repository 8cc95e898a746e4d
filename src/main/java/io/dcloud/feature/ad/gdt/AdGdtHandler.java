/*
 * Loads a GDT splash ad through `SplashAD` and shows it inside an `AdGdtSplashView`, using an app
 * key and slot id read into static fields by `onCreate` and `pullAds`. `pullAds` builds a view and
 * starts the fetch. `onCreateSplash` later returns that same view with the caller's callback
 * attached, or builds a bare view if no pull happened. The listener reports success or failure to
 * the base handler, sends click and exposure reports on a worker thread, and asks the view to
 * close. The view reads `sPullBeginTime` and `mOriginalAppid` from here, and calls `onCloseSplash`
 * when it finishes so that the next splash starts fresh.
 */
package io.dcloud.feature.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.IOUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.AdSplashUtil;
import io.dcloud.feature.ad.dcloud.ADBaseHandler;
import io.dcloud.feature.ad.dcloud.ADHandler;

import java.io.File;
import java.io.InputStream;

public class AdGdtHandler extends ADBaseHandler {

    private static final String TAG = "AdGdtHandler";

    //广点通开屏广告应用ID
    public static String AD_APP_KEY = "";
    //广点通开屏广告单独广告位ID
    public static String AD_SPLASH_ID = "";

    /**
     * Placement id read from the "_adpid_" and "UNIAD_SPLASH_ADPID" settings; it is not used to
     * load the ad and is only sent along in `commitData` reports.
     */
    public static String adpid = "";

    //广告对象
    private SplashAD splashAD;
    //广点通添加广告视图引用
    private AdGdtSplashView mSplashView;
    //广点通启动调用接口所在界面Context
    private Context mContext;
    /**
     * Set when a fetch starts; the view's timeout check measures 4500 ms from here, so a value
     * left at 0 counts as already timed out.
     */
    public long sPullBeginTime = 0;
    /**
     * Set true in `onNoAD`; the view resets it to false when it finishes.
     */
    private boolean mIsLoadFailed = false;
    /**
     * Set in `getAdSplashView`; handed to the view's callback on finish and included in each
     * `commitData` report.
     */
    public String mOriginalAppid;

    @Override
    public void onCreate(Context context) {
        // `AD_TAD` is set first because the lookups below take it as their key.
        AD_TAD = "gdt";
        // Settings are re-read only while either value is empty, so once both are set, later calls
        // keep the cached static values.
        if (PdrUtil.isEmpty(AD_APP_KEY) || PdrUtil.isEmpty(AD_SPLASH_ID)) {
            AD_APP_KEY = AdSplashUtil.getAppKey("UNIAD_GDT_APPID", AD_TAD);
            AD_SPLASH_ID = AdSplashUtil.getSplashAdpId(null, AD_TAD, "UNIAD_GDT_SPLASH");
            adpid = AdSplashUtil.getSplashAdpId(null, "_adpid_", "UNIAD_SPLASH_ADPID");
        }
    }

    @Override
    public boolean onSplashClose(View splashView) {
        boolean ret = false;
        if(splashView instanceof AdGdtSplashView){
            AdGdtSplashView gdtSplashView = (AdGdtSplashView)splashView;
            gdtSplashView.onWillCloseSplash();
            ret = true;
        }
        return ret;
    }

    @Override
    public View onCreateSplash(Context activity, String appid, ICallBack callBack) {
        // The `Context` is cast to `Activity`; passing any other kind of `Context` throws
        // `ClassCastException`.
        return getAdSplashView((Activity) activity, appid, callBack);
    }

    @Override
    public void pullAds(Context context) {
        super.pullAds(context);
        if (PdrUtil.isEmpty(AD_APP_KEY) || PdrUtil.isEmpty(AD_SPLASH_ID)) {
            onCreate(context);
        }
        // Unlike the app key, the slot id and `adpid` are re-read on every pull, so changed
        // settings apply from the next fetch.
        AD_SPLASH_ID = AdSplashUtil.getSplashAdpId(null, AD_TAD, "UNIAD_GDT_SPLASH");
        adpid = AdSplashUtil.getSplashAdpId(null, "_adpid_", "UNIAD_SPLASH_ADPID");
        //获取开屏广告
        getNativeSplashAd(context);
    }

    public void getNativeSplashAd(Context context) {
        mContext = context;
        // With no key or slot id, failure is reported and no ad request is made, and `mSplashView`
        // is left as it was.
        if (TextUtils.isEmpty(AD_SPLASH_ID) || TextUtils.isEmpty(AD_APP_KEY)) {
            execFail();
            return;
        }
        sPullBeginTime = System.currentTimeMillis();
        // A fresh view replaces any earlier one; `getAdSplashView` later reuses this instance, so
        // the ad already loading into it is what gets shown.
        mSplashView = new AdGdtSplashView((Activity) context, AdGdtHandler.this);
        splashAD = new SplashAD((Activity) context, AD_APP_KEY, AD_SPLASH_ID, mSplashADListener, 0);
        splashAD.fetchAndShowIn(mSplashView.mSplashViewContainer);
    }

    private void showToast(String msg) {
    }

    //开屏广告监听接口
    private SplashADListener mSplashADListener = new SplashADListener() {
        @Override
        public void onADDismissed() {
            Logger.d(TAG, "广告关闭时调用，可能是用户关闭或者展示时间到。此时一般需要跳过开屏的 Activity，进入应用内容页面");
            closeImmediately();
        }

        @Override
        public void onNoAD(AdError adError) {
            // 开屏广告加载失败时调用
            execFail();
            // After failure the view is asked to close; it only finishes once the app's own close
            // signal has also arrived.
            mIsLoadFailed = true;
            Logger.d(TAG, "广告加载失败，error 对象包含了错误码和错误信息，错误码的详细内容可以参考文档第5章 " + adError.getErrorCode() + " = " + adError.getErrorMsg());

            // closeImmediately ends in onFinishShow once the app has also signalled, which sets the
            // failed flag back to false whenever a view exists.
            closeImmediately();
        }

        @Override
        public void onADPresent() {
            //成功才调用这个回调
            // 广告成功展示时调用，成功展示不等于有效展示（比如广告容器高度不够）
            Logger.d(TAG, "广告成功展示时调用，成功展示不等于有效展示（比如广告容器高度不够）");
            execSuccess();
            // Once set, the view's 4500 ms check in isAdTimedOut() no longer finishes the splash
            // early. An ad that shows after that check finished the splash finds no view.
            if (mSplashView != null) {
                mSplashView.mIsAdViewShow = true;
            }
        }

        @Override
        public void onADClicked() {
            // 广告被点击时调用，不代表满足计费条件（如点击时网络异常）
            Logger.d(TAG, "广告被点击时调用，不代表满足计费条件（如点击时网络异常）");
            commitData(41);
        }

        @Override
        public void onADTick(long remainingMillis) {
            //开屏被展示的剩余时间
            Logger.d(TAG, "倒计时回调，返回广告还将被展示的剩余时间，单位是 ms " + remainingMillis);
            // A tick of exactly 0 ms closes the ad; other ticks only log.
            if (remainingMillis == 0) {//时间到了，应该跳过开屏的 Activity
                closeImmediately();
            }
        }

        @Override
        public void onADExposure() {
            // 广告曝光时调用，此处的曝光不等于有效曝光（如展示时长未满足）
            Logger.d(TAG, "广告曝光时调用，此处的曝光不等于有效曝光（如展示时长未满足）");
            commitData(40);
        }
    };
    //关闭广告视图
    private void closeImmediately(){
        if (mSplashView != null) {
            mSplashView.closeAdImmediately();
        }
    }

    //获取开屏页View
    public View getAdSplashView(Activity activity, String appid, ICallBack callBack) {
        mOriginalAppid = TextUtils.isEmpty(appid) ? get("appid") : appid;
        // Reuses the view from `pullAds` so the ad loading in it is kept. A view built here has no
        // ad attached; with `sPullBeginTime` still 0 its timeout check is already met, so it
        // finishes as soon as the app signals.
        if (mSplashView == null) {
            mSplashView = new AdGdtSplashView(activity, AdGdtHandler.this, callBack);
        } else {
            mSplashView.setCallBack(callBack);
        }
        return mSplashView;
    }

    //关闭开屏页
    public void onCloseSplash(){
        // Dropping the view lets the next `getAdSplashView` build a new one and turns later
        // listener calls into no-ops.
        mSplashView = null;
    }
    
    String get(String key) {
        return SP.getBundleData(ADHandler.AdTag, key);
    }

    /**
     * 获取配置的背景色
     * */
    public int getBgColor() {
        String s = get("bg");
        // `-1` means no usable colour; because opaque white is also `-1` as an int, a configured
        // white takes the same fallback and still gives white.
        int bgcolor = PdrUtil.stringToColor(s);
        if (bgcolor != -1) {
            return bgcolor;
        }
        return Color.WHITE;
    }

    /**
     * 获取副标
     * */
    public Drawable getIcon() {
        Bitmap bitmap = null;
        String imgpath = get("img");
        if (!TextUtils.isEmpty(imgpath)) {
            // Device paths are decoded only if the file exists; other paths are opened through
            // `PlatformUtil` and the stream is closed after decoding.
            if (PdrUtil.isDeviceRootDir(imgpath)) {
                File file = new File(imgpath);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(imgpath);
                }
            } else {
                InputStream is = PlatformUtil.getInputStream(imgpath, 0);
                bitmap = BitmapFactory.decodeStream(is);
                IOUtil.close(is);
            }
        }
        // A null result tells the view to show the app icon and name instead of the sub icon.
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    public void commitData(final int type) {
        // The report runs on the thread pool, so `mContext` and `mOriginalAppid` are read when the
        // task runs, not when `commitData` is called.
        ThreadPool.self().addThreadTask(new Runnable() {

            @Override
            public void run() {
                String adid = get("adid");
                TestUtil.PointTime.commitTid(mContext, mOriginalAppid,"67",adid, type, AD_APP_KEY, AD_SPLASH_ID, adpid);
            }
        });
    }

    @Override
    public void onBack() {
    }

    public void setIsLoadFailed(boolean isLoadFailed) {
        mIsLoadFailed = isLoadFailed;
    }

    public boolean isLoadFailed() {
        return mIsLoadFailed;
    }

    @Override
    public int getAdRequestStatus() {
        // Returns 1 only when both the app key and the slot id are configured; otherwise returns
        // -1.
        if (!PdrUtil.isEmpty(AD_APP_KEY) && !PdrUtil.isEmpty(AD_SPLASH_ID)) {
            return 1;
        }
        return -1;
    }

}
