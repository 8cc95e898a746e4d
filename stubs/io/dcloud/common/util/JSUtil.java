/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;

    /**
     * Hands the page one callback, {"callbackId", "status", "message", "keepCallback"}, through
     * IWebview.deliverCallback. Every caller passes JSON text, so the message goes as the JSON
     * value it holds; text that does not parse goes as a string.
     */
    public static void execCallback(IWebview pWebViewImpl, String pCallbackId, String pMessage, int pStatus, boolean pKeepCallback, boolean pIsJson) {
        JSONObject callback = new JSONObject();
        try {
            Object message;
            try {
                message = new JSONTokener(pMessage).nextValue();
            } catch (JSONException e) {
                message = pMessage;
            }
            callback.put("callbackId", pCallbackId);
            callback.put("status", pStatus);
            callback.put("message", message);
            callback.put("keepCallback", pKeepCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pWebViewImpl.deliverCallback(callback.toString());
    }

    public static void execCallback(IWebview pWebViewImpl, String pCallbackId, JSONObject pMessage, int pStatus, boolean pKeepCallback) {
        execCallback(pWebViewImpl, pCallbackId, pMessage.toString(), pStatus, pKeepCallback, true);
    }

    /** The JS value of the array. */
    public static String wrapJsVar(JSONArray pValue) {
        return pValue.toString();
    }

    /** A quoted JS string when pIsString, else the value as it is. */
    public static String wrapJsVar(String pValue, boolean pIsString) {
        return pIsString ? JSONObject.quote(pValue) : pValue;
    }
}
