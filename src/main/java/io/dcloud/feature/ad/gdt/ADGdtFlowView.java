/*
 * Lays out one native ad from the com.qq.e SDK inside a host AdFlowView and reports its exposure
 * and clicks. renderBind takes either a self-rendered NativeUnifiedADData, which is sent by
 * pattern type to a bind method, or a NativeExpressADView, which is rendered or re-attached as it
 * is. Each bind method runs the same order of steps. preBindView removes the old container and the
 * new layout is inflated. commonBindView hides the tip text, the views are bound to the SDK and
 * filled, and afterBindView sets the button, attaches the container and sets the event listener.
 * The host's inner geometry fields are shared state: the bind methods overwrite mInnerHeight,
 * which afterBindView and configurationChange then read.
 */
package io.dcloud.feature.ad.gdt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.ad.AdFlowView;
import io.dcloud.feature.ad.IADFlowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ADGdtFlowView extends IADFlowView {
    private static final String TAG = "GdtAdFlowView";
    /**
     * Holds the object last passed to bind or renderBind; every render path casts it to one of the
     * two SDK types.
     */
    public Object mAdObject;
    /**
     * Container of the current self-rendered ad; only the bind methods set it, so it stays null
     * for express ads and before the first bind, and setStyle and configurationChange skip it
     * while null.
     */
    private NativeAdContainer mAdRootView;
    private ViewGroup mContentRootView;
    private ImageView mImageView;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView mTvBtnText;
    /**
     * Host whose mInnerWidth, mInnerTop, mInnerLeft and isLayoutAdapt drive every layout here; its
     * mInnerHeight is recomputed by each bind method.
     */
    public AdFlowView parentView;
    private IWebview mWebView;
    private Context mContext;
    private String mAdpid;
    private String mDclouAdpid;

    public ViewGroup getmAdRootView() {
        return mAdRootView;
    }

    /**
     * Reads the webview and context from the host at construction, so the host must already hold
     * them; the two ids are only passed on to the exposure and click reports.
     */
    public ADGdtFlowView(AdFlowView view, String adpid, String dclouAdpid) {
        parentView = view;
        mWebView = parentView.getIWebview();
        mContext = parentView.getContext();
        mAdpid = adpid;
        mDclouAdpid = dclouAdpid;
    }

    /**
     * Only stores the object; nothing is drawn until renderBind or setStyle runs.
     */
    @Override
    public void bind(Object ob) {
        mAdObject = ob;
    }

    /**
     * An object of any other type is stored but draws nothing.
     */
    @Override
    public void renderBind(Object ob) {
        this.mAdObject = ob;
        if (ob instanceof NativeUnifiedADData) {
            renderByType();
        } else if (ob instanceof NativeExpressADView) {
            addExpressAdView();
        }
    }
    /**
     * When the host already has children, all are removed and the express view is added again at
     * the host's inner left and top with its current height, which is 0 if it has not been laid
     * out yet; with an empty host the view is only asked to render and is not added here.
     */
    private void addExpressAdView() {
        NativeExpressADView adView = ((NativeExpressADView) mAdObject);
        if (parentView.getChildCount() > 0) {
            parentView.removeAllViews();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(parentView.mInnerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = parentView.mInnerTop;
            lp.leftMargin = parentView.mInnerLeft;
            lp.height = adView.getHeight();
            parentView.addView(adView, lp);
        } else {
            adView.render();
        }
    }
    /**
     * Pattern type 1 goes to bindLargeImageAd, 2 to bindVideoImageAd, 3 to bindGroupImageAd and 4
     * to bindSmallImageAd; any other value leaves the current views as they are.
     */
    private void renderByType() {
        NativeUnifiedADData data = ((NativeUnifiedADData) mAdObject);
        int type = data.getAdPatternType();
        switch (type) {
            case 1:
                bindLargeImageAd();
                break;
            case 2:
                bindVideoImageAd();
                break;
            case 3:
                bindGroupImageAd();
                break;
            case 4:
                bindSmallImageAd();
                break;
            default:
        }
    }
    /**
     * Removing the previous container first keeps repeated renders, such as those from setStyle,
     * from stacking containers in the host.
     */
    private void preBindView() {
        if (mAdRootView != null) {
            parentView.removeView(mAdRootView);
        }
    }
    /**
     * Hides the adText view when the inflated layout has one; a layout without it is left as it
     * is.
     */
    private void commonBindView() {
        TextView textTip = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "adText"));
        if (textTip != null) {
            textTip.setVisibility(View.GONE);
        }
    }
    /**
     * Must run last in every bind method, since it needs mTvBtnText and mAdRootView from the new
     * layout and the recomputed mInnerHeight.
     */
    private void afterBindView() {
        NativeUnifiedADData data = ((NativeUnifiedADData) mAdObject);
        updateAdAction(mTvBtnText, data);
        Logger.d("adadad", "renderingBind inner 3 mInnerHeight=" + (parentView.mInnerHeight) + " isLayoutAdapt=" + (parentView.isLayoutAdapt) + " mInnerWidth=" + (parentView.mInnerWidth));
        // With isLayoutAdapt the container gets height 0, otherwise the mInnerHeight just computed
        // by the bind method.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(parentView.mInnerWidth, parentView.isLayoutAdapt ? 0 : parentView.mInnerHeight);
        lp.topMargin = parentView.mInnerTop;
        lp.leftMargin = parentView.mInnerLeft;
        Logger.d("adadad", "renderingBind inner 4 ");
        parentView.addView(mAdRootView, lp);
        // The listener is set after the container is attached and replaces any listener set by an
        // earlier bind on the same data.
        data.setNativeAdEventListener(mNativeADEventListener);
    }
    /*实现监听接口*/
    private NativeADEventListener mNativeADEventListener = new NativeADEventListener() {
        @Override
        public void onADExposed() {
            Logger.d(TAG, "onADExposed");
            // Exposure is reported with status 40 and clicks below with status 41, both with the
            // ids given to the constructor.
            commitExpressData(mContext, 40, mAdpid, mDclouAdpid);
        }

        @Override
        public void onADClicked() {
            Logger.d(TAG, "onADClicked");
            commitExpressData(mContext, 41, mAdpid, mDclouAdpid);
        }

        @Override
        public void onADError(AdError adError) {
            Logger.d(TAG, "onADError");
        }

        @Override
        public void onADStatusChanged() {
            Logger.d(TAG, "onADStatusChanged");
            // Casts mAdObject again, so it expects the object still to be the self-rendered data
            // the listener was set on.
            updateAdAction(mTvBtnText, ((NativeUnifiedADData) mAdObject));
        }
    };

    /**
     * 广点通 - 大图
     */
    private void bindLargeImageAd() {
        NativeUnifiedADData data = ((NativeUnifiedADData) mAdObject);
        preBindView();
        // Inflated with no parent, so the container gets its real layout params only when
        // afterBindView adds it to the host.
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_large_pic"), null);
        commonBindView();
        mImageView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View adClick = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        // Only the gdt_rootWrapper view is registered as clickable; the SDK binds to the
        // NativeAdContainer root.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adClick);
        data.bindAdToView(mContext, mAdRootView, null, clickViews);
        mTvTitle.setText(data.getTitle());
        mTvDesc.setText(data.getDesc());
        // The cast needs the image to sit in a RelativeLayout in this layout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        // All three heights come from HeightUtil through the wrappers below; the content height
        // also depends on the host's inner width.
        float contentHeightDp = getContentHeight(mWebView.getContext(), mAdObject, parentView.mInnerWidth);
        float adTopHeight = getTopHeight(mWebView.getContext(), mAdObject);
        float adBottomHeight = getBottomHeight(mWebView.getContext());
        lp.height = (int) contentHeightDp;
        mImageView.setLayoutParams(lp);
        parentView.requestLayout();
        parentView.invalidate();
        // The host height becomes top plus content plus bottom, cut to an int; for example 20 +
        // 180.5 + 40 = 240.5 gives 240.
        parentView.mInnerHeight = (int) (adTopHeight + contentHeightDp + adBottomHeight);
        // Glide loads the picture asynchronously, so it may appear after the container is
        // attached.
        Glide.with(mContext).load(data.getImgUrl()).into(mImageView);
        afterBindView();
    }

    /**
     * 广点通 - 小图
     */
    private void bindSmallImageAd() {
        NativeUnifiedADData data = ((NativeUnifiedADData) mAdObject);
        preBindView();
        // Same steps as bindLargeImageAd, using the small-picture layout and the same view ids.
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_small_pic"), null);
        commonBindView();
        mImageView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View adClick = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adClick);
        data.bindAdToView(mContext, mAdRootView, null, clickViews);
        mTvTitle.setText(data.getTitle());
        mTvDesc.setText(data.getDesc());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        float contentHeightDp = getContentHeight(mWebView.getContext(), mAdObject, parentView.mInnerWidth);
        float adTopHeight = getTopHeight(mWebView.getContext(), mAdObject);
        float adBottomHeight = getBottomHeight(mWebView.getContext());
        lp.height = (int) contentHeightDp;
        mImageView.setLayoutParams(lp);
        parentView.requestLayout();
        parentView.invalidate();
        // Recomputed the same way as in bindLargeImageAd, overwriting the host's previous height.
        parentView.mInnerHeight = (int) (adTopHeight + contentHeightDp + adBottomHeight);
        Glide.with(mContext).load(data.getImgUrl()).into(mImageView);
        afterBindView();
    }

    /**
     * 广点通 - 3组图文
     */
    private void bindGroupImageAd() {
        NativeUnifiedADData data = ((NativeUnifiedADData) mAdObject);
        preBindView();
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_group_pic"), null);
        commonBindView();
        ImageView imageView1 = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image1"));
        ImageView imageView2 = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image2"));
        ImageView imageView3 = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image3"));
        // This layout has no title view, so mTvTitle keeps whatever an earlier bind set.
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View adClick = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adClick);
        data.bindAdToView(mContext, mAdRootView, null, clickViews);
        mTvDesc.setText(data.getDesc());
        // Only the third image view gets the computed content height; the first two keep their
        // layout heights.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView3.getLayoutParams();
        int width = parentView.mInnerWidth;
        float contentHeightDp = getContentHeight(mWebView.getContext(), mAdObject, width);
        float adTopHeight = getTopHeight(mWebView.getContext(), mAdObject);
        float adBottomHeight = getBottomHeight(mWebView.getContext());
        lp.height = (int) contentHeightDp;
        imageView3.setLayoutParams(lp);
        parentView.requestLayout();
        parentView.invalidate();
        parentView.mInnerHeight = (int) (adTopHeight + contentHeightDp + adBottomHeight);
        List<String> urlList = data.getImgList();
        // The first three URLs go to the three image views in order, only when the list is
        // non-empty.
        if (urlList != null && !urlList.isEmpty()) {
            Glide.with(mContext).load(urlList.get(0)).into(imageView1);
            Glide.with(mContext).load(urlList.get(1)).into(imageView2);
            Glide.with(mContext).load(urlList.get(2)).into(imageView3);
        }
        afterBindView();
    }

    /**
     * 广点通 - 视频
     */
    private void bindVideoImageAd() {
        // The MediaView is a local, so the mImageView field keeps its earlier value.
        NativeUnifiedADData data = ((NativeUnifiedADData) mAdObject);
        preBindView();
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_large_video"), null);
        commonBindView();
        // The video is shown in a MediaView from the SDK instead of an ImageView.
        MediaView mediaView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_video"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View adClick = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adClick);
        data.bindAdToView(mContext, mAdRootView, null, clickViews);
        mTvTitle.setText(data.getTitle());
        mTvDesc.setText(data.getDesc());
        // The cast needs the media view to sit in a RelativeLayout in this layout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mediaView.getLayoutParams();
        float contentHeightDp = getContentHeight(mWebView.getContext(), mAdObject, parentView.mInnerWidth);
        float adTopHeight = getTopHeight(mWebView.getContext(), mAdObject);
        float adBottomHeight = getBottomHeight(mWebView.getContext());
        lp.height = (int) contentHeightDp;
        mediaView.setLayoutParams(lp);
        parentView.requestLayout();
        parentView.invalidate();
        parentView.mInnerHeight = (int) (adTopHeight + contentHeightDp + adBottomHeight);
        // Video playback settings come from getVideoOption; the media listener below only logs
        // each event.
        VideoOption config = getVideoOption();
        data.bindMediaView(mediaView, config, new NativeADMediaListener() {
            @Override
            public void onVideoInit() {
                Logger.d(TAG, "onVideoInit: ");
            }

            @Override
            public void onVideoLoading() {
                Logger.d(TAG, "onVideoLoading: ");
            }

            @Override
            public void onVideoReady() {
                Logger.d(TAG, "onVideoReady");
            }

            @Override
            public void onVideoLoaded(int i) {
                Logger.d(TAG, "onVideoLoaded: ");
            }

            @Override
            public void onVideoStart() {
                Logger.d(TAG, "onVideoStart");
            }

            @Override
            public void onVideoPause() {
                Logger.d(TAG, "onVideoPause: ");
            }

            @Override
            public void onVideoResume() {
                Logger.d(TAG, "onVideoResume: ");
            }

            @Override
            public void onVideoCompleted() {
                Logger.d(TAG, "onVideoCompleted: ");
            }

            @Override
            public void onVideoError(AdError adError) {
                Logger.d(TAG, "onVideoError: ");
            }

            @Override
            public void onVideoStop() {
                Logger.d(TAG, "onVideoStop");
            }

            @Override
            public void onVideoClicked() {
                Logger.d(TAG, "onVideoClicked");
            }
        });
        // Attached only after bindMediaView, so the media view is already set up when the
        // container reaches the host.
        afterBindView();
    }
    /**
     * Static, so callers can get the same video settings without an instance; a new option object
     * is built on each call.
     */
    public static VideoOption getVideoOption() {
        VideoOption.Builder builder =
                new VideoOption.Builder();
        builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI); // WIFI 環境下可以自動播放視頻
        builder.setAutoPlayMuted(true); // 自動播放時爲靜音
        builder.setDetailPageMuted(true); // 視頻詳頁的聲音默認爲靜音
        builder.setNeedCoverImage(true); // 控制 SDK 是否負責渲染封面圖片的開關 （不需要開發者自行渲染）
        builder.setNeedProgressBar(true); // 視頻是否顯示進度條開關
        builder.setEnableDetailPage(false); // 控制 SDK 是否負責點擊視頻後打開詳情頁的開關 （不需要開發者自行渲染）
        builder.setEnableUserControl(false); // 控制是否展示用戶控制面板的開關
        return builder.build();
    }

    /**
     * Non-app ads always show the browse label and return without telling the host. For app ads
     * the SDK app status picks the label and, for statuses 0, 1, 4, 8 and 16, a download code (0,
     * 6, 1, 3 and 4) is passed to the host. Status 2 and unknown statuses change only the label.
     */
    public void updateAdAction(TextView btnText, NativeUnifiedADData ad) {
        if (!ad.isAppAd()) {
            btnText.setText("浏览");
            return;
        }
        switch (ad.getAppStatus()) {
            case 0:
                if (btnText != null) {
                    btnText.setText("下载");
                }
                callDownloadListener(0);
                break;
            case 1:
                if (btnText != null) {
                    btnText.setText("启动");
                }
                callDownloadListener(6);
                break;
            case 2:
                if (btnText != null) {
                    btnText.setText("更新");
                }
                break;
            case 4:
                if (btnText != null) {
                    // Shows the SDK's download progress as a percentage, for example 35 becomes
                    // 35%.
                    btnText.setText(ad.getProgress() + "%");
                }
                callDownloadListener(1);
                break;
            case 8:
                if (btnText != null) {
                    btnText.setText("安装");
                }
                callDownloadListener(3);
                break;
            case 16:
                if (btnText != null) {
                    btnText.setText("下载失败，重新下载");
                }
                callDownloadListener(4);
                break;
            default:
                if (btnText != null) {
                    btnText.setText("浏览");
                }
                break;
        }
    }
    /**
     * newStyle and disPatch are not read: the ad is redrawn with the host's current inner
     * geometry. A self-rendered ad is rebuilt only once a container exists; any other object goes
     * to addExpressAdView.
     */
    @Override
    public void setStyle(JSONObject newStyle, boolean disPatch) {
        if (mAdObject instanceof NativeUnifiedADData) {
            if (mAdRootView == null) {
                return;
            }
            renderByType();
        } else {
            addExpressAdView();
        }
    }

    /**
     * Applies the host's current inner geometry to the existing container without inflating it
     * again; with isLayoutAdapt the height is 0, as in afterBindView.
     */
    @Override
    public void configurationChange() {
        if (mAdRootView == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(parentView.mInnerWidth, parentView.isLayoutAdapt ? 0 : parentView.mInnerHeight);
        lp.topMargin = parentView.mInnerTop;
        lp.leftMargin = parentView.mInnerLeft;
        mAdRootView.setLayoutParams(lp);
        mAdRootView.requestLayout();
    }

    @Override
    public void clearNativeViewData() {
    }

    @Override
    public void changeDownloadStatus() {

    }

    @Override
    public Object getADData() {
        return mAdObject;
    }

    /**
     * Forwards the download code to the host only when a host is set.
     */
    private void callDownloadListener(int type) {
        if (parentView != null) {
            parentView.callDownloadListener(type);
        }
    }
    /**
     * Each of these three wrappers only delegates to HeightUtil; the bind methods call them with
     * the webview's context.
     */
    public float getContentHeight(Context context, Object ob, int adWidth) {
        return HeightUtil.getContentHeight(context, ob, adWidth);
    }
    public float getTopHeight(Context context, Object ob) {
        return HeightUtil.getTopHeight(context, ob);
    }
    public float getBottomHeight(Context context) {
        return HeightUtil.getBottomHeight(context);
    }
    /**
     * Reports an event through the static commitAdData under source gdt and code 72;
     * commitRewardData below does the same with code 83.
     */
    public static void commitExpressData(Context context, Integer status, String adpid, String dclouAdpid) {
        commitAdData(context, status, "gdt", "72", adpid, dclouAdpid);
    }

    public static void commitRewardData(Context context, Integer status, String adpid, String dclouAdpid) {
        commitAdData(context, status, "gdt", "83", adpid, dclouAdpid);
    }
}
