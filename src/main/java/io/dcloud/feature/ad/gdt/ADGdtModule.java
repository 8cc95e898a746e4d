/*
 * Connects an external ad SDK to the app's ad framework for three formats: template feed ads,
 * custom feed ads, and rewarded video. For feeds, getADs picks the format from ads_tpl_id and
 * loads ads asynchronously. Each ad becomes a SemiNativeAdEntry whose __id is the ad object's
 * hashCode. Raw ads go into the static mAdList, entries go into mNativeAdEntryList, and the
 * entries reach the caller as JSON, so findADs, getAdpIdMap and releaseAdData can find them again
 * by __id. Template render and exposure callbacks find the ADGdtFlowView holding an ad to place
 * and size it, or broadcast the event when none holds it. Rewarded video needs loadReward and then
 * the video-cached callback before showReward can succeed.
 */
package io.dcloud.feature.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.DensityUtils;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.ad.AdFlowView;
import io.dcloud.feature.ad.AdSplashUtil;
import io.dcloud.feature.ad.IADBaseModule;
import io.dcloud.feature.ad.IADFlowView;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADGdtModule extends IADBaseModule {
    /**
     * Static, so ads loaded through any instance are shared. It holds raw SDK objects of both feed
     * kinds (NativeExpressADView and NativeUnifiedADData), and each one's hashCode is the __id
     * given out in the JSON.
     */
    private static List mAdList = new ArrayList();
    /**
     * Static companion to mAdList with one entry per loaded ad under the same __id. It lets
     * getAdpIdMap recover the adpid pair after the JSON has left this module.
     */
    private static List<SemiNativeAdEntry> mNativeAdEntryList = new ArrayList<>();
    /**
     * Per-instance registry filled by createADFlowView; feed callbacks search it by ad object
     * identity to find the view that should display an ad.
     */
    private List<ADGdtFlowView> mADGdtFlowViewList = new ArrayList<>();
    private final String TAG = "ADGdtModule";
    // 激励视频广告加载类
    private RewardVideoAD mRewardVideoAD;
    // 广告加载完成
    private boolean mAdLoaded;
    // 视频加载完成
    private boolean mVideoCached;
    /**
     * Set by onReward or onVideoComplete and cleared on each load and show; its value at close is
     * what the result listener receives.
     */
    private boolean mIsVideoEnded;
    // 结果监听
    private RewardResultListener mRewardResultListener;
    /**
     * Kept from the last loadReward so the reward listener's show and click callbacks report
     * against the same activity and ids.
     */
    private Activity mActivityUseByReward;
    private String mAdpidUseByReward;
    private String mDcloudAdidUseByReward;

    public ADGdtModule() {
        super();
        // AD_TAG is written as the provider on every entry and passed to AdSplashUtil.getAppKey
        // with the appid key.
        AD_TAG = "gdt";
    }

    /**
     * Stores the activity, ids and listener before validating, so even a rejected call replaces
     * the previous listener. A missing appid or adpid reports an error and creates no ad;
     * otherwise a new RewardVideoAD replaces any earlier one, and both readiness flags are cleared
     * before loadAD so showReward waits for this load's onVideoCached.
     */
    @Override
    public void loadReward(IApp app, Activity activity, String adpid, String dcloudAdid, RewardResultListener listener, JSONObject callBack) {
        mActivityUseByReward = activity;
        mAdpidUseByReward = adpid;
        mDcloudAdidUseByReward = dcloudAdid;
        mRewardResultListener = listener;
        mIsVideoEnded = false;
        mAppKey = AdSplashUtil.getAppKey("UNIAD_GDT_APPID", AD_TAG);
        Logger.d(TAG, "dcloudAdid:" + dcloudAdid + " - appid" + this.mAppKey);
        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(adpid)) {
            mRewardResultListener.error(-9999, "appid为空", false);
            return;
        }
        mRewardVideoAD = new RewardVideoAD(activity, mAppKey, adpid, mRewardVideoADListener);
        mAdLoaded = false;
        mVideoCached = false;
        mRewardVideoAD.loadAD();
    }

    /**
     * Drops the ad and clears the flags but keeps the listener and stored ids, so a later
     * showReward reports the not-loaded error until loadReward runs again.
     */
    @Override
    public void destroyReward() {
        Logger.d(TAG, "destroyReward");
        mRewardVideoAD = null;
        mAdLoaded = false;
        mVideoCached = false;
        mIsVideoEnded = false;
    }

    /**
     * Re-reads and logs mAppKey, then gates showing with three checks in order: video cached, not
     * already shown, and not close to expiry. Each refusal goes to the listener with true as third
     * argument instead of throwing.
     */
    @Override
    public void showReward() {
        mIsVideoEnded = false;
        mAppKey = AdSplashUtil.getAppKey("UNIAD_GDT_APPID", AD_TAG);
        Logger.d(TAG, "showReward appid" + this.mAppKey);
        if (!mVideoCached || mRewardVideoAD == null) {
            Logger.d(TAG, "成功加载广告后再进行广告展示！");
            mRewardResultListener.error(-9999, "成功加载广告后再进行广告展示！", true);
            return;
        }
        // 此时视频一定已经缓存完毕
        if (mRewardVideoAD.hasShown()) {
            Logger.d(TAG, "此条广告已经展示过，请再次请求广告后进行广告展示！");
            mRewardResultListener.error(-9999, "此条广告已经展示过，请再次请求广告后进行广告展示！", true);
            return;
        }
        long delta = 1000;// 建议给广告过期时间加一个buffer delta，确保去请求广告进行广告展示时广告不会过期。
        // Shows only while at least delta ms remain before expiry on the elapsedRealtime clock:
        // with an expiry of 50,000, a call at 48,999 shows and one at 49,000 reports expiry.
        if (SystemClock.elapsedRealtime() < mRewardVideoAD.getExpireTimestamp() - delta) {
            mRewardVideoAD.showAD();
        } else {
            Logger.d(TAG, "激励视频广告已过期，请再次请求广告后进行广告展示！");
            mRewardResultListener.error(-9999, "激励视频广告已过期，请再次请求广告后进行广告展示！", true);
        }
    }

    /*getAds begin */
    @Override
    public Object findADs(JSONObject adData) {
        int __id = adData.optInt("__id", -1);
        if (__id == -1) {
            return null;
        } else {
            for (Object ad : mAdList) {
                if (ad.hashCode() == __id) {
                    return ad;
                }
            }
        }
        return null;
    }

    @Override
    public Map findAdpIdMap(JSONObject adData) {
        return ADGdtModule.getAdpIdMap(adData);
    }

    /**
     * An empty adpid fails at once with an empty JSON object. Only ads_tpl_id exactly equal to
     * "custom" selects custom ads; every other value selects template ads. ads_tpl_id must be
     * non-null because equals is called on it.
     */
    @Override
    public void getADs(final IApp app, Activity activity, final String adpid, final String dcloudAdid, int count, String ads_tpl_id, String tpl_view_width, final ADsRequestResultListener listener) {
        if (TextUtils.isEmpty(adpid)) {
            listener.fail(new JSONObject(), AD_TAG);
            return;
        }
        mAppKey = AdSplashUtil.getAppKey("UNIAD_GDT_APPID", AD_TAG);
        int code = ads_tpl_id.equals("custom") ? 0 : -1;
        switch (code) {
            case 0:
                getCustomAd(activity, adpid, dcloudAdid, count, listener);
                break;
            default:
                getTemplateAd(activity, adpid, dcloudAdid, count, tpl_view_width, listener);
                break;

        }
    }

    private void getTemplateAd(final Activity activity, final String adpid, final String dcloudAdid, int count, final String tpl_view_width, final ADsRequestResultListener listener) {
        setGdtStatus(0);
        int viewWidth = 0;
        // "-1" asks for the full screen width in dp, so 1080 px at density 3.0 gives 360. Any
        // other value goes through PdrUtil.convertToScreenInt against the screen width in pixels,
        // and the result then goes through px2dp before ADSize receives it.
        if ("-1".equals(tpl_view_width)) {
            viewWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels / activity.getResources().getDisplayMetrics().density);
        } else {
            viewWidth = PdrUtil.convertToScreenInt(tpl_view_width, activity.getResources().getDisplayMetrics().widthPixels, 0, activity.getResources().getDisplayMetrics().density);
            viewWidth = (int) DensityUtils.px2dp(activity, viewWidth);
        }
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(viewWidth, -2), mAppKey, adpid, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> nativeExpressADViews) {
                // 广告加载回来
                if (nativeExpressADViews != null && nativeExpressADViews.size() != 0) {
                    List<SemiNativeAdEntry> semiNativeAdEntrieList = new ArrayList<>();
                    for (NativeExpressADView nativeExpressADView : nativeExpressADViews) {
                        SemiNativeAdEntry.Builder semiNativeAdEntryBuilder = new SemiNativeAdEntry.Builder();
                        semiNativeAdEntryBuilder.__id(nativeExpressADView.hashCode())
                                .provider(AD_TAG)
                                .adpid(adpid)
                                .dcloudAdpid(dcloudAdid)
                                .description(nativeExpressADView.getBoundData().getDesc())
                                .title(nativeExpressADView.getBoundData().getTitle())
                                .showMode(nativeExpressADView.getBoundData().getAdPatternType());
                        SemiNativeAdEntry semiNativeAdEntry = semiNativeAdEntryBuilder.build();
                        semiNativeAdEntrieList.add(semiNativeAdEntry);
                    }
                    // When the shared list is empty, the SDK's returned list object itself becomes
                    // mAdList, and later loads append into it.
                    if (mAdList == null || mAdList.size() == 0) {
                        mAdList = nativeExpressADViews;
                    } else {
                        mAdList.addAll(nativeExpressADViews);
                    }
                    ADGdtModule.mNativeAdEntryList.addAll(semiNativeAdEntrieList);
                    JSONArray jsonArray = new JSONArray();
                    for(int i=0; i < semiNativeAdEntrieList.size(); i++){
                        jsonArray.put(semiNativeAdEntrieList.get(i).getJSONObject());
                    }
                    // The loaded status (1 and 2) is set only after both stores hold the new ads,
                    // so a lookup by any __id in the JSON just delivered can find its ad.
                    mAdStutus = 1;
                    setGdtStatus(2);
                    if (null != listener) {
                        listener.success(jsonArray, "gdt");
                    }
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // 广告加载失败
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("code", adError.getErrorCode());
                    errorJson.put("message", adError.getErrorMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAdStutus = -1;
                setGdtStatus(3);
                if (null != listener) {
                    listener.fail(errorJson, "gdt");
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                // 广告渲染失败
                Logger.d(TAG, "onRenderFail " + nativeExpressADView.getHeight());
                // Only a flow view already holding this ad is told, receiving -1 with zero size;
                // an ad not yet bound is only logged.
                ADGdtFlowView adGdtFlowView = getADGdtFlowView(nativeExpressADView);
                if (adGdtFlowView != null) {
                    adGdtFlowView.parentView.callRenderingListener(-1, 0, 0);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                // 广告渲染成功
                Logger.d(TAG, "onRenderSuccess " + nativeExpressADView.getHeight());
                ADGdtFlowView adGdtFlowView = getADGdtFlowView(nativeExpressADView);
                if (adGdtFlowView != null) {
                    // The posted task only logs heights once the view has processed its queue;
                    // placement below does not wait for it.
                    nativeExpressADView.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onRenderSuccess post " + nativeExpressADView.getHeight() + " = " + nativeExpressADView.getChildAt(0).getMeasuredHeight());
                        }
                    });
                    // Places the ad inside the flow view's inner box: width mInnerWidth,
                    // wrap-content height, offset by mInnerTop and mInnerLeft.
                    adGdtFlowView.parentView.setClip();
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(adGdtFlowView.parentView.mInnerWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = adGdtFlowView.parentView.mInnerTop;
                    lp.leftMargin = adGdtFlowView.parentView.mInnerLeft;
                    // An Android view can have only one parent, so a view held elsewhere is
                    // detached before adding, while one already inside an AdFlowView only gets new
                    // layout params.
                    ViewParent parent = nativeExpressADView.getParent();
                    if (parent != null) {
                        if (parent instanceof AdFlowView) {
                            nativeExpressADView.setLayoutParams(lp);
                        } else {
                            ((ViewGroup) parent).removeView(nativeExpressADView);
                            adGdtFlowView.parentView.addView(nativeExpressADView, lp);
                        }
                    } else {
                        adGdtFlowView.parentView.addView(nativeExpressADView, lp);
                    }
                } else {
                    // No flow view holds the ad yet, so status and the ad's hashCode go out as a
                    // broadcast; that hashCode equals the __id in the JSON entries.
                    Intent intent = new Intent();
                    intent.putExtra("status", "onRenderSuccess");
                    intent.putExtra("hashCode", nativeExpressADView.hashCode());
                    intent.setAction("io.dcloud.ad.gdt");
                    activity.sendBroadcast(intent);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                // 广告曝光
                Logger.d(TAG, "onADExposure " + nativeExpressADView.getHeight() + " = " + nativeExpressADView.getMeasuredHeight() + " = " + nativeExpressADView.getChildAt(0).getHeight() + " = " + nativeExpressADView.getChildAt(0).getMeasuredHeight());
                ADGdtFlowView adGdtFlowView = getADGdtFlowView(nativeExpressADView);
                if (adGdtFlowView != null) {
                    // Reads the size 200 ms after exposure and reports it in dp, so a 1080 x 600
                    // px view at density 3.0 reports 360 x 200.
                    nativeExpressADView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onADExposure post " + nativeExpressADView.getHeight() + " = " + nativeExpressADView.getChildAt(0).getMeasuredHeight());
                            adGdtFlowView.parentView.callRenderingListener(0, (int) (nativeExpressADView.getWidth() / activity.getResources().getDisplayMetrics().density), (int) (nativeExpressADView.getHeight() / activity.getResources().getDisplayMetrics().density));
                            // Kept in dp for measureAdHeight, until cleanAdData.
                            HeightUtil.putViewHeightMap(nativeExpressADView, nativeExpressADView.getHeight() / activity.getResources().getDisplayMetrics().density);
                            // The cast depends on the FrameLayout params set in onRenderSuccess.
                            // Fixing the height to the measured pixels replaces wrap content
                            // before the flow view redraws.
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) nativeExpressADView.getLayoutParams();
                            lp.height = nativeExpressADView.getHeight();
                            nativeExpressADView.setLayoutParams(lp);
                            adGdtFlowView.parentView.reDraw();
                        }
                    }, 200);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("status", "onADExposure");
                    intent.putExtra("hashCode", nativeExpressADView.hashCode());
                    intent.setAction("io.dcloud.ad.gdt");
                    activity.sendBroadcast(intent);
                }
                // Runs whether or not a flow view was found; commitExpressData gets 40 here and 41
                // in onADClicked.
                ADGdtFlowView.commitExpressData(activity, 40, adpid, dcloudAdid);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                // 广告被点击
                Logger.d(TAG, "onADClicked " + nativeExpressADView.getHeight());
                ADGdtFlowView.commitExpressData(activity, 41, adpid, dcloudAdid);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                // 广告关闭
                Logger.d(TAG, "onADClosed " + nativeExpressADView.getHeight());
                ADGdtFlowView adGdtFlowView = getADGdtFlowView(nativeExpressADView);
                if (adGdtFlowView != null) {
                    // A bound ad's close goes to the flow view's dislike listener with an empty
                    // reason; an unbound one is broadcast like the other events.
                    adGdtFlowView.parentView.callDislikeListener("");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("status", "onADClosed");
                    intent.putExtra("hashCode", nativeExpressADView.hashCode());
                    intent.setAction("io.dcloud.ad.gdt");
                    activity.sendBroadcast(intent);
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                // 广告离开应用
                Logger.d(TAG, "onADLeftApplication " + nativeExpressADView.getHeight());
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                // 广告打开弹窗
                Logger.d(TAG, "onADOpenOverlay " + nativeExpressADView.getHeight());
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                // 广告关闭弹窗
                Logger.d(TAG, "onADCloseOverlay " + nativeExpressADView.getHeight());
            }
        });
        // These settings are applied before loadAD(count) starts the request; results arrive only
        // through the listener above.
        nativeExpressAD.setMinVideoDuration(0);
        nativeExpressAD.setVideoPlayPolicy(1);
        nativeExpressAD.loadAD(count);
    }

    private void getCustomAd(final Activity activity, final String adpid, final String dcloudAdid, int count, final ADsRequestResultListener listener) {
        // Uses mAppKey as refreshed by getADs just before this call.
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(activity, mAppKey, adpid, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> nativeUnifiedADDatas) {
                // A null or empty result returns without touching state or calling the listener.
                if (nativeUnifiedADDatas == null || nativeUnifiedADDatas.size() == 0) {
                    return;
                }
                List<SemiNativeAdEntry> semiNativeAdEntrieList = new ArrayList<>();
                for (NativeUnifiedADData nativeUnifiedADData : nativeUnifiedADDatas) {
                    SemiNativeAdEntry.Builder semiNativeAdEntryBuilder = new SemiNativeAdEntry.Builder();
                    semiNativeAdEntryBuilder.__id(nativeUnifiedADData.hashCode())
                            .provider(AD_TAG)
                            .adpid(adpid)
                            .dcloudAdpid(dcloudAdid)
                            .actionType(nativeUnifiedADData.isAppAd() ? 1 : 2)
                            .buttonText(nativeUnifiedADData.getCTAText())
                            .description(nativeUnifiedADData.getDesc())
                            .title(nativeUnifiedADData.getTitle())
                            .showMode(nativeUnifiedADData.getAdPatternType());
                    // 按广告样式类型填充图片信息
                    switch (nativeUnifiedADData.getAdPatternType()) {
                        case 1:
                            semiNativeAdEntryBuilder.img(nativeUnifiedADData.getImgUrl());
                            semiNativeAdEntryBuilder.imgWidth(nativeUnifiedADData.getPictureWidth());
                            semiNativeAdEntryBuilder.imgHeight(nativeUnifiedADData.getPictureHeight());
                            semiNativeAdEntryBuilder.sourceIcon(nativeUnifiedADData.getIconUrl());
                            break;
                        case 2:
                            semiNativeAdEntryBuilder.img(nativeUnifiedADData.getImgUrl());
                            semiNativeAdEntryBuilder.imgWidth(nativeUnifiedADData.getPictureWidth());
                            semiNativeAdEntryBuilder.imgHeight(nativeUnifiedADData.getPictureHeight());
                            semiNativeAdEntryBuilder.sourceIcon(nativeUnifiedADData.getIconUrl());
                            break;
                        case 3:
                            semiNativeAdEntryBuilder.imgs(nativeUnifiedADData.getImgList());
                            break;
                        case 4:
                            semiNativeAdEntryBuilder.img(nativeUnifiedADData.getImgUrl());
                            semiNativeAdEntryBuilder.imgWidth(nativeUnifiedADData.getPictureWidth());
                            semiNativeAdEntryBuilder.imgHeight(nativeUnifiedADData.getPictureHeight());
                            break;
                        default:
                            break;
                    }
                    SemiNativeAdEntry semiNativeAdEntry = semiNativeAdEntryBuilder.build();
                    semiNativeAdEntrieList.add(semiNativeAdEntry);
                }
                if (mAdList == null || mAdList.size() == 0) {
                    mAdList = nativeUnifiedADDatas;
                } else {
                    mAdList.addAll(nativeUnifiedADDatas);
                }
                ADGdtModule.mNativeAdEntryList.addAll(semiNativeAdEntrieList);
                JSONArray jsonArray = new JSONArray();
                for(int i=0; i < semiNativeAdEntrieList.size(); i++){
                    jsonArray.put(semiNativeAdEntrieList.get(i).getJSONObject());
                }
                mAdStutus = 1;
                setGdtStatus(2);
                if (null != listener) {
                    listener.success(jsonArray, "gdt");
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // Ignores adError and always reports code -1 with a fixed message.
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("code", -1);
                    errorJson.put("message", "获取广告模块失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAdStutus = -1;
                setGdtStatus(3);
                if (null != listener) {
                    listener.fail(errorJson, "gdt");
                }
            }
        });
        nativeUnifiedAD.setMinVideoDuration(0);
        nativeUnifiedAD.setVideoPlayPolicy(1);
        nativeUnifiedAD.setVideoADContainerRender(1);
        nativeUnifiedAD.loadData(count);
    }

    @Override
    public IADFlowView createADFlowView(AdFlowView parentView, String mAdpid, String mDcloudAdpid) {
        // Registered so feed callbacks can find it through getADGdtFlowView; cleanAdData removes
        // it again.
        ADGdtFlowView adGdtFlowView = new ADGdtFlowView(parentView, mAdpid, mDcloudAdpid);
        mADGdtFlowViewList.add(adGdtFlowView);
        return adGdtFlowView;
    }

    /**
     * Compares mAdObject by reference, not equals, and returns the first match or null.
     */
    private ADGdtFlowView getADGdtFlowView(Object object) {
        ADGdtFlowView returnObj = null;
        for (int i = 0; i < mADGdtFlowViewList.size(); i++) {
            if (mADGdtFlowViewList.get(i).mAdObject == object) {
                returnObj = mADGdtFlowViewList.get(i);
                break;
            }
        }
        return returnObj;
    }

    @Override
    public void releaseAdData(JSONObject adData, AdFlowView parentView) {
        // A missing __id leaves mAdList unchanged.
        int __id = adData.optInt("__id", -1);
        if (__id == -1) {
            return;
        } else {
            for (Object ad : mAdList) {
                if (ad.hashCode() == __id) {
                    // Without parentView the ad is released; with it, the ad its child view
                    // holds is kept. Only the first
                    // hashCode match is considered, and the break right after remove keeps the
                    // for-each from iterating the changed list.
                    if(parentView == null || !ad.equals(parentView.getChildView().getADData())){
                        mAdList.remove(ad);
                    }
                    break;
                }
            }
        }

    }

    /**
     * The four height queries delegate to HeightUtil; getContentHeight receives (width, object)
     * but passes them on as (object, width).
     */
    @Override
    public float getTopHeight(Context context, Object object) {
        return HeightUtil.getTopHeight(context, object);
    }

    @Override
    public float getTotalHeight(Context context, Object object, int width) {
        return HeightUtil.getTotalHeight(context, object, width);
    }

    @Override
    public float getContentHeight(Context context, int width, Object object) {
        return HeightUtil.getContentHeight(context, object, width);
    }

    @Override
    public float getBottomHeight(Context context) {
        return HeightUtil.getBottomHeight(context);
    }

    /**
     * Undoes a bind in four places: the dp height cached on exposure, the raw ad in mAdList, its
     * entry by hashCode, and the registered flow view. The view passed in must be an AdFlowView
     * for the cast to succeed.
     */
    @Override
    public void cleanAdData(NativeView view) {
        AdFlowView adFlowView = (AdFlowView) view;
        // A view that was never bound holds no ad, so there is nothing to clean.
        if (adFlowView.getChildView() == null) {
            return;
        }
        Object object = adFlowView.getChildView().getADData();
        if (object instanceof NativeExpressADView) {
            HeightUtil.removeViewHeight((NativeExpressADView) object);
        }
        // An identity match finds the ad, remove(Object) then takes out the first equal element,
        // and the break stops iteration once the list has changed.
        for(int i = 0 ; i < mAdList.size() ; i++){
            if(object == mAdList.get(i)){
                mAdList.remove(object);
                break;
            }
        }
        // Entries are matched by the ad's hashCode, the same value used as __id at load time.
        for(int i = 0 ; i < mNativeAdEntryList.size() ; i++){
            if(mNativeAdEntryList.get(i) instanceof SemiNativeAdEntry){
                if(object.hashCode() == mNativeAdEntryList.get(i).get__id()){
                    mNativeAdEntryList.remove(i);
                    break;
                }
            }
        }
        // The child view is compared by reference with the registered flow views, and only the
        // first match is removed.
        Object backObject = adFlowView.getChildView();
        for(int i = 0 ; i < mADGdtFlowViewList.size() ; i++){
            if(backObject == mADGdtFlowViewList.get(i)){
                mADGdtFlowViewList.remove(backObject);
                break;
            }
        }
    }

    /**
     * Linear scan of mAdList by hashCode that returns the first match or null. adid is unboxed for
     * the comparison, so it must not be null.
     */
    public static Object getNativeUnifiedADDataById(Integer adid) {
        Object nativeUnifiedADData = null;
        for (int i = 0; i < mAdList.size(); i++) {
            if (mAdList.get(i).hashCode() == adid) {
                nativeUnifiedADData = mAdList.get(i);
                break;
            }
        }
        return nativeUnifiedADData;
    }

    /**
     * For the first entry with a matching __id, maps adid_ad to the ad's adpid and adid_dcloud to
     * the framework id. Returns null for a missing __id or when no entry matches.
     */
    public static Map getAdpIdMap(JSONObject adData) {
        int __id = adData.optInt("__id", -1);
        if (__id == -1) {
            return null;
        } else {
            for (SemiNativeAdEntry adEntry : ADGdtModule.mNativeAdEntryList) {
                if (adEntry.get__id() == __id) {
                    Map<String, String> adpidMap = new HashMap<String, String>();
                    adpidMap.put("adid_ad", adEntry.getAdpid());
                    adpidMap.put("adid_dcloud", adEntry.getDcloudAdpid());
                    return adpidMap;
                }
            }
        }
        return null;
    }

    /**
     * One listener is shared by every RewardVideoAD this instance creates. Its callbacks read
     * mRewardVideoAD and the fields stored by loadReward, so they act on the most recent load.
     */
    private RewardVideoADListener mRewardVideoADListener = new RewardVideoADListener() {
        @Override
        public void onADLoad() {
            // 广告加载成功
            mAdLoaded = true;

        }

        // This is the readiness point: the result listener hears load, and mVideoCached opens the
        // gate that showReward checks.
        @Override
        public void onVideoCached() {
            // 视频资源加载成功，可在此回调后进行广告展示
            mRewardResultListener.load();
            mVideoCached = true;
            Logger.d(TAG, "onVideoCached");
        }

        @Override
        public void onADShow() {
            // 广告展示时回调
            Logger.d(TAG, "onADShow");
            // Show reports 40 and click reports 41, the same codes the template feed path passes
            // for exposure and click.
            ADGdtFlowView.commitRewardData(mActivityUseByReward, 40, mAdpidUseByReward, mDcloudAdidUseByReward);
        }

        @Override
        public void onADExpose() {
            Logger.d(TAG, "onADExpose");
        }

        @Override
        public void onReward() {
            // 广告奖励达标时回调
            Logger.d(TAG, "onReward");
            mIsVideoEnded = true;
        }

        @Override
        public void onADClick() {
            // 激励视频广告被点击时回调
            String clickUrl = (String) mRewardVideoAD.getExts().get("clickUrl");
            Logger.d(TAG, "onADClick clickUrl: " + clickUrl);
            ADGdtFlowView.commitRewardData(mActivityUseByReward, 41, mAdpidUseByReward, mDcloudAdidUseByReward);
        }

        @Override
        public void onVideoComplete() {
            // 视频播放完毕时回调
            Logger.d(TAG, "onVideoComplete");
            mIsVideoEnded = true;
        }

        @Override
        public void onADClose() {
            // 广告关闭时回调
            Logger.d(TAG, "onADClose");
            // Reports whether onReward or onVideoComplete fired since the last load or show reset
            // the flag.
            mRewardResultListener.close(mIsVideoEnded);
        }

        @Override
        public void onError(AdError adError) {
            // 加载激励视频广告时出错回调
            String msg = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg());
            Logger.d(TAG, msg);
            // Passes the SDK error through with false as third argument, as loadReward does for
            // missing ids, while showReward's refusals pass true.
            mRewardResultListener.error(adError.getErrorCode(), adError.getErrorMsg(), false);
        }
    };
}
