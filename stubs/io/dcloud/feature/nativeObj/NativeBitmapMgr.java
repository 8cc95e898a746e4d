/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.feature.nativeObj;

import android.view.ViewGroup;

import io.dcloud.common.DHInterface.INativeBitmap;
import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The runtime's native object feature. Its own actions (bitmaps, drawing) are not this
 * project's: here they answer null.
 */
public class NativeBitmapMgr {
    /** The native views by uuid. */
    protected HashMap<String, NativeView> mNativeViews = new HashMap<>();

    public String execute(IWebview pWebViewImpl, String pActionName, String[] pJsArgs) {
        return null;
    }

    public Object doForFeature(String actionType, Object args) {
        return null;
    }

    public INativeBitmap getBitmapByUuid(String uuid) {
        return null;
    }

    /** Takes the view out, clears it and removes it from the page. */
    public void destroyNativeView(NativeView view) {
        mNativeViews.remove(view.mUUID);
        view.clearNativeViewData();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Destroys every native view. */
    public void destroy() {
        for (NativeView view : new ArrayList<>(mNativeViews.values())) {
            destroyNativeView(view);
        }
    }
}
