/*
 * Routes the ad-flow feature's JS actions and native requests to one AdFlowMgr per app. The
 * managers live in a static map shared by all instances and are created on first use. execute and
 * doForFeature look up or create the manager for the calling app and delegate to it, while dispose
 * destroys and drops managers. The static helpers let other code reach a manager's native views
 * and bitmaps by appid without an instance.
 */
package io.dcloud.feature.ad;

import android.text.TextUtils;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.INativeBitmap;
import io.dcloud.common.DHInterface.IWaiter;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AdFlowFeatureImpl implements IFeature, IWaiter {
	private String mCurrentAppId;
	/**
	 * Static, so every instance and the static helpers see the same appid-to-manager map.
	 */
	private static HashMap<String, AdFlowMgr> mAdFlowMgrMapMs = new HashMap<String, AdFlowMgr>();
	AbsMgr mFeatureMgr;
	String pFeatureName;

	@Override
	public String execute(IWebview pWebViewImpl, String pActionName, String[] pJsArgs) {
		// mCurrentAppId holds the app of the most recent execute call.
		mCurrentAppId = pWebViewImpl.obtainApp().obtainAppId();
		if(!mAdFlowMgrMapMs.containsKey(mCurrentAppId)) {
			AdFlowMgr mgr = new AdFlowMgr(mFeatureMgr, pFeatureName);
			mAdFlowMgrMapMs.put(mCurrentAppId, mgr);
		}
		return mAdFlowMgrMapMs.get(mCurrentAppId).execute(pWebViewImpl, pActionName, pJsArgs);
	}

	@Override
	public void init(AbsMgr pFeatureMgr, String pFeatureName) {
		mFeatureMgr  = pFeatureMgr;
		this.pFeatureName = pFeatureName;
		if(mAdFlowMgrMapMs == null) {
			mAdFlowMgrMapMs = new HashMap<String, AdFlowMgr>();
		}
	}

	public static void destroyNativeView(String appid,NativeView _child){
		if(mAdFlowMgrMapMs.containsKey(appid)) {
			AdFlowMgr mgr = mAdFlowMgrMapMs.get(appid);
			mgr.destroyNativeView(_child);
		}
	}

	public static INativeBitmap getNativeBitmap(String appid, String uuid){
		if(mAdFlowMgrMapMs.containsKey(appid)) {
			AdFlowMgr mgr = mAdFlowMgrMapMs.get(appid);
			return mgr.getBitmapByUuid(uuid);
		}
		// Returns null when no manager exists for appid.
		return null;
	}

	@Override
	public void dispose(String pAppid) {
		// A non-empty appid destroys and removes only that app's manager, and null destroys every
		// manager. An empty string matches neither branch and does nothing.
		if(!TextUtils.isEmpty(pAppid)) {
			if(mAdFlowMgrMapMs.containsKey(pAppid)) {
				mAdFlowMgrMapMs.get(pAppid).destroy();
				mAdFlowMgrMapMs.remove(pAppid);
			}
		} else if(pAppid == null) {
            // appid 为null 是销毁所有app
			Set<Map.Entry<String, AdFlowMgr>> sets = mAdFlowMgrMapMs.entrySet();
			Iterator<Map.Entry<String, AdFlowMgr>> its = sets.iterator();
			Map.Entry<String, AdFlowMgr> entry;
			while(its.hasNext()) {
				entry = its.next();
				entry.getValue().destroy();
				mAdFlowMgrMapMs.remove(entry.getValue());
			}
			mAdFlowMgrMapMs.clear();
		}
	}

	@Override
	public Object doForFeature(String actionType,Object args) {
		// getNativeBitmap expects args as String[]{appid, uuid}. Every other action expects an
		// Object[] with an IFrameView at index 0, and that view's app selects the manager.
		if(actionType.equals("getNativeBitmap")) {
			String [] s = (String[]) args;
			return getNativeBitmap(s[0],s[1]);
		} else {
			Object[] objs = (Object[]) args;
			IFrameView frameView = (IFrameView)objs[0];

			String appid = frameView.obtainApp().obtainAppId();
			if(!mAdFlowMgrMapMs.containsKey(appid)) {
				AdFlowMgr mgr = new AdFlowMgr(mFeatureMgr, pFeatureName);
				mAdFlowMgrMapMs.put(appid, mgr);
			}

			if(mAdFlowMgrMapMs.containsKey(appid)) {
				return mAdFlowMgrMapMs.get(appid).doForFeature(actionType,args);
			} else {
				return mAdFlowMgrMapMs.get(mCurrentAppId).doForFeature(actionType,args);
			}
		}
	}
	
	public static HashMap<String, AdFlowMgr> getmAdFlowMgrMapMs() {
		return mAdFlowMgrMapMs;
	}
}
