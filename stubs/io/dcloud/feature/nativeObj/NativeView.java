/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.feature.nativeObj;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.PdrUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A native view over a page. It covers the page, and its content lies at the inner rectangle
 * that its style's left, top, width and height give in page units, "px" or "%" of the page.
 */
public class NativeView extends FrameLayout {
    protected IWebview mWebView;
    public String mUUID;
    private JSONObject mStyle;
    public int mInnerLeft;
    public int mInnerTop;
    public int mInnerWidth;
    public int mInnerHeight;
    /** True when the style's height is "auto": the content gives the height. */
    public boolean isLayoutAdapt;
    /** The height the view covers, the page's height at least. */
    protected int mAppScreenHeight;

    public NativeView(Context context, IWebview pWebView, String pUUID, String pId, JSONObject pStyle) {
        super(context);
        mWebView = pWebView;
        mUUID = pUUID;
        mStyle = pStyle;
        init();
    }

    protected void init() {
        measureInner();
    }

    private void measureInner() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scale = mWebView.getScale();
        String height = mStyle.optString("height");
        mInnerLeft = PdrUtil.convertToScreenInt(mStyle.optString("left"), dm.widthPixels, 0, scale);
        mInnerTop = PdrUtil.convertToScreenInt(mStyle.optString("top"), dm.heightPixels, 0, scale);
        mInnerWidth = PdrUtil.convertToScreenInt(mStyle.optString("width"), dm.widthPixels, dm.widthPixels, scale);
        mInnerHeight = PdrUtil.convertToScreenInt(height, dm.heightPixels, dm.heightPixels, scale);
        isLayoutAdapt = "auto".equals(height);
        mAppScreenHeight = dm.heightPixels;
    }

    /** Adds the view to the page's activity, once. */
    protected void attachCanvasView() {
        if (getParent() == null) {
            mWebView.getActivity().addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAppScreenHeight));
        }
    }

    protected void measureChildViewToTop(int top) {
        mInnerTop = top;
        requestLayout();
    }

    /** Merges the new style into the view's own and measures again. */
    public void setStyle(JSONObject newStyle, boolean disPatch) {
        Iterator<String> keys = newStyle.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                mStyle.put(key, newStyle.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        measureInner();
        if (disPatch) {
            requestLayout();
        }
    }

    public void setStyleBackgroundColor(int argb) {
        setBackgroundColor(argb);
    }

    /** Sizes the view to cover mAppScreenHeight. */
    protected void measureFitViewParent(boolean invalidate) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = mAppScreenHeight;
            setLayoutParams(lp);
        }
        if (invalidate) {
            invalidate();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationCange();
    }

    /** The page's size may have changed: measures again. */
    protected void configurationCange() {
        measureInner();
    }

    public void clearNativeViewData() {
        removeAllViews();
    }
}
