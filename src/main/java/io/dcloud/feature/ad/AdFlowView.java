/*
 * A NativeView that hosts an IADFlowView and forwards binding, style, configuration changes, data
 * clearing and download state to it. JS-facing listeners are installed by the set*Listener methods
 * and fired by the call*Listener methods; each sends a JSON message to the callback id taken from
 * the JS arguments. Attaching to the canvas waits until an ad is bound: the attachCanvasView
 * override does nothing, and only bind and renderingBind reach the base implementation.
 */
package io.dcloud.feature.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;
import io.dcloud.feature.nativeObj.NativeView;

import org.json.JSONException;
import org.json.JSONObject;

public class AdFlowView extends NativeView {
	/**
	 * The hosted ad view. It is null until setChildView runs, and every forwarding method checks
	 * for null.
	 */
	private IADFlowView childView;
	/**
	 * When true, dispatchDraw excludes a fixed rectangle from drawing.
	 */
	private boolean isClip = false;
	protected JsDislikeListener mJsDislikeListener;
	protected JsRenderingListener mJsRenderingListener;
	protected JsDownloadListener mJsDownloadListener;
	public AdFlowView(Context context, IWebview pWebView,String type, String pId, JSONObject pParams) {
		super(context, pWebView, type, pId, pParams);
		
	}
	public IADFlowView getChildView(){
		return childView;
	}
	public void setChildView(IADFlowView child){
		childView = child;
	}

	public IWebview getIWebview() {
		return mWebView;
	}

	@Override
	protected void init() {
		super.init();
	}
	/**
	 * Hands the ad object to the child view, then attaches to the canvas through super, which
	 * bypasses this class's no-op override.
	 */
	public void bind(Object torchSemiNativeAd){
		if(childView != null){
			childView.bind(torchSemiNativeAd);
		}
		super.attachCanvasView();
	}
	
	@Override
    protected void dispatchDraw(Canvas canvas) {
        // DIFFERENCE clips out the rectangle from (0,0) to (1500,1800), so children inside that
        // area are not drawn while the flag is set.
        if (isClip) {
			Rect rect = new Rect(0, 0, 1500, 1800);
           canvas.clipRect(rect, Region.Op.DIFFERENCE);
        }
        super.dispatchDraw(canvas);
    }
	
	/**
	 * Only sets the flag, so the clip shows on the next draw. reDraw clears the flag and
	 * invalidates at once.
	 */
	public void setClip(){
		isClip =true;
    }
	
	public void reDraw(){
		isClip = false;
        invalidate();
    }
	 
	public void renderingBind(Object torchSemiNativeAd){
		if(childView != null){
			childView.renderBind(torchSemiNativeAd);
		}
		super.attachCanvasView();
	}
	public void changeDownloadStatus() {
		if (childView != null) {
			childView.changeDownloadStatus();
		}
	}

	/**
	 * Left empty so that attachCanvasView calls dispatched to this class do nothing; attachment
	 * happens only in bind and renderingBind.
	 */
	@Override
	protected void attachCanvasView() {
	}

	@Override
	protected void measureChildViewToTop(int top) {
		super.measureChildViewToTop(top);
	}

	@Override
	public void setStyleBackgroundColor(int argb) {
		super.setStyleBackgroundColor(argb);
	}

	@Override
	public void setStyle(JSONObject newStyle, boolean disPatch) {
		super.setStyle(newStyle, disPatch);
		// Grows mAppScreenHeight to at least the view's bottom edge. For example, top 100 and
		// height 2000 with a screen height of 1920 gives 2100. The view is then refitted to its
		// parent before the child gets the same style.
		mAppScreenHeight = Math.max(mInnerHeight + mInnerTop, mAppScreenHeight);
		measureFitViewParent(false);
		if (childView != null) {
			childView.setStyle(newStyle, disPatch);
		}
	}

	@Override
	protected void configurationCange() {
		super.configurationCange();
		if (childView != null) {
			childView.configurationChange();
		}
	}
	@Override
	public void clearNativeViewData() {
		super.clearNativeViewData();
		if (childView != null) {
			childView.clearNativeViewData();
		}
	}
    /**
     * Each set*Listener replaces the previous listener. The callback id is read from pJsArgs[2]
     * when the event fires, so the array must hold at least three entries.
     */
    public void setDownloadListener(final IWebview pWebViewImpl, final String[] pJsArgs){
    	mJsDownloadListener = new JsDownloadListener() {
			
			@Override
			public void onDownloadListener(int status) {
				String callBackID = pJsArgs[2];
				int pluginState = JSUtil.OK;
				JSONObject jsonMessage = new JSONObject();
				try {
					jsonMessage.put("status", status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both trailing flags are true here, while the rendering and dislike callbacks
				// pass true then false.
				JSUtil.execCallback(pWebViewImpl, callBackID, jsonMessage.toString(), pluginState, true, true);
			}
		};
    }
	public void setRenderingListener(final IWebview pWebViewImpl, final String[] pJsArgs){
		mJsRenderingListener = new JsRenderingListener() {

			@Override
			public void onRenderingListener(int result , int width, int height) {
				String callBackID = pJsArgs[2];
				boolean keepCallback = true;
				int pluginState = JSUtil.OK;
				JSONObject jsonMessage = new JSONObject();
				try {
					jsonMessage.put("result", result);
					jsonMessage.put("width", width);
					jsonMessage.put("height", height);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSUtil.execCallback(pWebViewImpl, callBackID, jsonMessage.toString(), pluginState, keepCallback, false);
			}
		};
	}
    public void setDislikeListener(final IWebview pWebViewImpl, final String[] pJsArgs){
		mJsDislikeListener = new JsDislikeListener() {
			
			@Override
			public void onDislikeListener(String value) {
				String callBackID = pJsArgs[2];
				boolean keepCallback = true;
				int pluginState = JSUtil.OK;
				JSONObject jsonMessage = new JSONObject();
				try {
					jsonMessage.put("value", value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSUtil.execCallback(pWebViewImpl, callBackID, jsonMessage.toString(), pluginState, keepCallback, false);
			}
		}; 
    }
	/**
	 * The call*Listener methods do nothing until the matching set*Listener has run.
	 */
	public void callRenderingListener(int result, int width, int height) {
		if (mJsRenderingListener != null) {
			mJsRenderingListener.onRenderingListener(result, width, height);
		}
	}
    public void callDownloadListener(int status){
    	if (mJsDownloadListener != null) {
			mJsDownloadListener.onDownloadListener(status);
		}
    }
    public void callDislikeListener(String value){
    	if (mJsDislikeListener != null) {
			mJsDislikeListener.onDislikeListener(value);
		}
    }
	private interface JsDislikeListener{
		public void onDislikeListener(String value);
	}
	private interface JsDownloadListener{
		public void onDownloadListener(int status);
	}
	private interface JsRenderingListener{
		public void onRenderingListener(int result, int width, int height);
	}

}
