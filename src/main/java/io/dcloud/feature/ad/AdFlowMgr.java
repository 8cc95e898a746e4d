/*
 * Connects the page's ad calls to provider modules and to native ad views. The constructor creates
 * one provider module for each name-to-class entry the feature manager returns, and execute
 * dispatches on the action name. For rewarded video, "RewardedVideoAd" records an adpid, a
 * callback id and a urlCallback under a uuid. "load" then resolves that adpid's config, and
 * requireRewardedAds tries the providers one after another on a background thread, storing the
 * module that succeeds so "show", "destroy" and "getProvider" can find it. For feed ads, "getAds"
 * asks every listed provider at once and uses timed checks to decide which success reaches the
 * page. Views made by "createAdView" are kept by UUID in the inherited mNativeViews, and the bind
 * and listener actions look them up there.
 */
package io.dcloud.feature.ad;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.common.util.JSUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.dcloud.ADHandler;
import io.dcloud.feature.ad.dcloud.IADReceiver;
import io.dcloud.feature.nativeObj.NativeBitmapMgr;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局事件、自定义视图统一由Manager管理
 */
public class AdFlowMgr extends NativeBitmapMgr {

    /**
     * Keys are the provider names from the feature manager, and each value is the module instance
     * built for that name. Code elsewhere matches these keys against the names in an adpid's _psp_
     * list, so a listed provider is usable only if its key is present here.
     */
    private Map<String, IADBaseModule> providerList = new HashMap<String, IADBaseModule>();
    // 激励视频 id map
    private Map<String, String> uuniDcloudAdIdMap = new HashMap<>();
    // 激励视频 callback id map
    private Map<String, String> uuniCallbackIdMap = new HashMap<>();
    // 激励视频前缀拼装 callback url
    private Map<String, JSONObject> uuniurlCallbackMap = new HashMap<>();
    // 激励视频 渠道商 id map
    private Map<String, IADBaseModule> loadUuniRewardMap = new HashMap<>();

    // 同一错误码只上报一次
    private List<Integer> codes = new ArrayList<>();


    /**
     * Each entry's value is treated as a class name, loaded by reflection and built with its
     * no-argument constructor. An entry whose class fails to load, build or cast is skipped
     * without notice, so providerList holds only the modules that could be created.
     */
    public AdFlowMgr(AbsMgr mFeatureMgr, String pFeatureName) {
        Map modules = (HashMap<String, String>) mFeatureMgr.processEvent(IMgr.MgrType.FeatureMgr, 4, pFeatureName);
        Iterator<Map.Entry<String, String>> iterator = modules.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> module = iterator.next();
            try {
                Class clazz = Class.forName(module.getValue());
                providerList.put(module.getKey(), (IADBaseModule) clazz.newInstance());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns a value only for the synchronous actions (getProviders, getProvider, measureAdHeight
     * and whatever the superclass returns). Every other action returns null and answers through JS
     * callbacks, often from another thread.
     */
    @Override
    public String execute(IWebview pWebViewImpl, String pActionName, String[] pJsArgs) {
        String _ret = null;
        switch (pActionName) {
            // The provider names reach the page twice: through the callback in pJsArgs[0], and as
            // the wrapped return value. Their order follows HashMap iteration, so it is not fixed.
            case "getProviders":
                JSONArray json = new JSONArray();
                for (String key : providerList.keySet()) {
                    json.put(key);
                }
                String callbackId = pJsArgs[0];
                JSUtil.execCallback(pWebViewImpl, callbackId, json.toString(), JSUtil.OK, true, false);
                _ret = JSUtil.wrapJsVar(json);
                break;
            // pJsArgs[0] is the uuid, pJsArgs[1] the options JSON and pJsArgs[2] the callback id.
            // If the JSON does not parse or has no adpid, a null adpid is still stored, and a
            // later "load" for this uuid then reports -5001.
            case "RewardedVideoAd":
                String uuid = pJsArgs[0];
                String adpid = null;
                JSONObject urlCallback = null;
                String id = pJsArgs[2];
                JSONObject obj;
                try {
                    obj = new JSONObject(pJsArgs[1]);
                    adpid = obj.getString("adpid");
                    urlCallback = obj.optJSONObject("urlCallback");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // All three maps share the uuid as key, so registering the same uuid again
                // replaces its earlier adpid, callback id and urlCallback.
                uuniDcloudAdIdMap.put(uuid, adpid);
                uuniCallbackIdMap.put(uuid, id);
                uuniurlCallbackMap.put(uuid, urlCallback);
                break;
            case "load":
                // For a uuid that was never registered, all three lookups give null, and the
                // empty-adpid check below sends -5001 to a null callback id.
                String loadUUID = pJsArgs[0];
                String loadDcloudAdId = uuniDcloudAdIdMap.get(loadUUID);
                String loadCallbackId = uuniCallbackIdMap.get(loadUUID);
                JSONObject urlCallbackLoad = uuniurlCallbackMap.get(loadUUID);
                if (TextUtils.isEmpty(loadDcloudAdId)) {
                    rewardCallbackMsg(pWebViewImpl, loadCallbackId, "error", -5001, "adpid\u4e0d\u80fd\u4e3a\u7a7a", loadDcloudAdId);
                    break;
                }
                // With no cached config, the config is pulled asynchronously and this case returns
                // at once. The pulled or cached object's adpids entry for this adpid then becomes
                // the per-adpid config that requireRewardedAds checks.
                JSONObject uniadCache = AdSplashUtil.getUniad();
                if (uniadCache == null  || uniadCache.length() == 0) {
                    ADHandler.pull(pWebViewImpl.getContext(), pWebViewImpl.obtainApp().obtainAppId(), false, new IADReceiver() {
                        @Override
                        public void onReceiver(JSONObject json) {
                            // Each level of the pulled reply (data, then uniad, then adpids) must
                            // exist and be non-empty. A missing level at any step gives the same
                            // -5002 error, and no loader thread starts.
                            JSONObject dataObject = json.optJSONObject("data");
                            if (dataObject == null || !dataObject.has("uniad")) {
                                rewardCallbackMsg(pWebViewImpl, loadCallbackId, "error", -5002, "\u65e0\u6548\u7684\u5e7f\u544a\u4f4d\u6807\u8bc6adpid\uff0c\u8bf7\u4f7f\u7528\u6b63\u786e\u7684adpid", loadDcloudAdId);
                                return;
                            }
                            JSONObject uniad = dataObject.optJSONObject("uniad");
                            if (uniad == null || uniad.length() <= 0) {
                                rewardCallbackMsg(pWebViewImpl, loadCallbackId, "error", -5002, "\u65e0\u6548\u7684\u5e7f\u544a\u4f4d\u6807\u8bc6adpid\uff0c\u8bf7\u4f7f\u7528\u6b63\u786e\u7684adpid", loadDcloudAdId);
                                return;
                            }
                            JSONObject adpid = uniad.optJSONObject("adpids");
                            if (adpid == null || adpid.length() <= 0) {
                                rewardCallbackMsg(pWebViewImpl, loadCallbackId, "error", -5002, "\u65e0\u6548\u7684\u5e7f\u544a\u4f4d\u6807\u8bc6adpid\uff0c\u8bf7\u4f7f\u7528\u6b63\u786e\u7684adpid", loadDcloudAdId);
                                return;
                            }
                            // Passes null in place of _ret and ignores the boolean result, because
                            // this runs inside the pull callback after execute has already
                            // returned.
                            requireRewardedAds(pWebViewImpl, null, loadUUID, loadDcloudAdId, loadCallbackId, adpid.optJSONObject(loadDcloudAdId), urlCallbackLoad);
                        }

                        // msg is read as an HTTP status when it parses as an integer. For example,
                        // "404" becomes the message "http:404", while "timeout" stays "timeout".
                        // Since -1 is the not-parsed marker, a msg of "-1" is also passed through
                        // without the prefix.
                        @Override
                        public void onError(String type, String msg) {
                            int code = -1;
                            try {
                                code = Integer.parseInt(msg);
                            } catch (Exception e) {

                            }
                            // 有效的状态码
                            rewardCallbackMsg(pWebViewImpl, loadCallbackId, "error", -5007, code == -1 ? msg : "http:" + msg, loadDcloudAdId);
                        }
                    });
                    break;
                }
                // The cached uniad config holds the entries under adpids, as a pulled one does.
                JSONObject loadAdpids = uniadCache.optJSONObject("adpids");
                // requireRewardedAds returns true when it has already sent an error and false when
                // it has started its loader thread. Both outcomes end this case the same way, with
                // a null return.
                if (requireRewardedAds(pWebViewImpl, _ret, loadUUID, loadDcloudAdId, loadCallbackId, loadAdpids == null ? null : loadAdpids.optJSONObject(loadDcloudAdId), urlCallbackLoad)) {
                    break;
                }
                break;
            // A module is found only after requireRewardedAds has received a load event for this
            // uuid and stored the module. Calling show before that gives error -5006 instead.
            case "show":
                String showUUID = pJsArgs[0];
                String showDcloudAdId = uuniDcloudAdIdMap.get(showUUID);
                String showCallbackId = uuniCallbackIdMap.get(showUUID);
                IADBaseModule module = loadUuniRewardMap.get(showUUID);
                if (module != null) {
                    module.showReward();
                } else {
                    rewardCallbackMsg(pWebViewImpl, showCallbackId, "error", -5006, "\u5e7f\u544a\u6ca1\u6709\u52a0\u8f7d\u6210\u529f\u5c31show\u4e86", showDcloudAdId);
                }
                break;
            // When no module was loaded for the uuid, nothing is called and no event is sent.
            case "destroy":
                String destroyUUID = pJsArgs[0];
                IADBaseModule moduleDestroy = loadUuniRewardMap.get(destroyUUID);
                if (moduleDestroy != null) {
                    moduleDestroy.destroyReward();
                }
                break;
            // The class name of the module loaded for the uuid picks an index, and the index picks
            // the short provider string. For example, a loaded ADGdtModule gives index 0 and then
            // "gdt". An unloaded uuid or any other class name leaves the index at -1, so the page
            // gets an empty string.
            case "getProvider":
                String _providerUUId = pJsArgs[0];
                int providerIndex = -1;
                IADBaseModule moduleProvider = loadUuniRewardMap.get(_providerUUId);
                String _provider = "";
                if (moduleProvider != null) {
                    String simpleName = moduleProvider.getClass().getSimpleName();
                    switch (simpleName) {
                        case "ADCsjModule":
                            providerIndex = 1;
                            break;
                        case "ADGdtModule":
                            providerIndex = 0;
                            break;
                        case "AD360Module":
                            providerIndex = 2;
                            break;
                    }

                    switch (providerIndex) {
                        case 1:
                            _provider = "csj";
                            break;
                        case 0:
                            _provider = "gdt";
                            break;
                        case 2:
                            _provider = "360";
                            break;
                    }
                }
                return JSUtil.wrapJsVar(_provider, true);
            // pJsArgs[0] is the callback id and pJsArgs[1] a JSON object with adpid, an optional
            // count and an optional width. When the object has no count key, count becomes 3.
            case "getAds":
                int count = 10;
                String dcloudAdId = null;
                String width = null;
                try {
                    JSONObject ad = new JSONObject(pJsArgs[1]);

                    dcloudAdId = ad.getString("adpid");
                    count = ad.has("count") ? ad.getInt("count") : 3;
                    width = ad.optString("width");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(dcloudAdId)) {
                    JSUtil.execCallback(pWebViewImpl, pJsArgs[0], "{'code':-5000,'message':'adpid is empty'}", JSUtil.ERROR, true, false);
                    break;
                }

                // The per-adpid config is read as a JSON string. If it fails to parse, the page
                // gets -5001 and no provider is asked.
                String jsonStr = AdSplashUtil.getAdpId(pWebViewImpl.obtainApp(), dcloudAdId);
                JSONObject adpids = null;
                try {
                    adpids = new JSONObject(jsonStr);
                } catch (Exception e) {
                    JSUtil.execCallback(pWebViewImpl, pJsArgs[0], "{'code':-5001,'message':'adpid\u65e0\u6548'}", JSUtil.ERROR, true, false);
                    break;
                }
                // _psp_ is a comma-separated list of provider names, in priority order. A missing
                // or empty value ends the call with -5002.
                String _psp = null;
                if (adpids.has("_psp_")){
                    _psp = adpids.optString("_psp_");
                }
                if (TextUtils.isEmpty(_psp)) {
                    JSUtil.execCallback(pWebViewImpl, pJsArgs[0], "{'code':-5002,'message':'no available ad'}", JSUtil.ERROR, true, false);
                    return null;
                }
                // The list is copied because Arrays.asList is fixed-size and remove would throw on
                // it. remove(Object) drops only the first match. For example, "csj,,gdt,dcloud"
                // splits into csj, "", gdt and dcloud, and is left as csj and gdt.
                List<String> orderList = new ArrayList<>(Arrays.asList(_psp.split(",")));
                // 删除空数据
                orderList.remove("");
                orderList.remove("dcloud");

                // 判断是否有已集成的渠道商
                boolean isIntegration = false;
                // Passes when at least one listed name has a module in providerList. The other
                // names stay in the list and are skipped later.
                for (int i = 0; i < orderList.size(); i++) {
                    if (providerList.size() > 0 && providerList.get(orderList.get(i)) != null) {
                        isIntegration = true;
                        break;
                    }
                }
                if (!isIntegration) {
                    Logger.d("phoneState-1", "\u672a\u96c6\u6210\u76f8\u5e94\u5e7f\u544a\u6a21\u5757" + orderList.toString());
                    JSUtil.execCallback(pWebViewImpl, pJsArgs[0], "{'code':-5003,'message':'\u672a\u96c6\u6210\u76f8\u5e94\u5e7f\u544a\u6a21\u5757'}", JSUtil.ERROR, true, false);
                    break;
                }
                Logger.d("phoneState0", orderList.toString());


                /**
                 * EMUI 且系统版本不低于 8.0 时，若渠道商多于一个且首位为 csj，
                 * 无读取手机状态权限则随机顺序，随机后首位仍为 csj 时只获取 1 条
                 */
                // 小于8.0系统使用原来逻辑
                if (PermissionUtil.isEMUIRom(pWebViewImpl.getActivity()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The reordering below applies only when more than one name is listed, csj
                    // comes first and more than one module exists. It also runs only if
                    // READ_PHONE_STATE is denied. The shuffle is random, so csj can stay first,
                    // and then count drops to 1.
                    if (orderList.size() > 1 && "csj".equals(orderList.get(0)) && providerList.size() > 1) {
                        int phoneState = PermissionUtil.checkSelfPermission(pWebViewImpl.getActivity(), Manifest.permission.READ_PHONE_STATE, pWebViewImpl.obtainApp().obtainAppName());
                        Logger.d("phoneState1", phoneState + " = " + orderList.toString());
                        // 如果没有读取权限
                        if (phoneState == PackageManager.PERMISSION_DENIED) {
                            // 随机顺序
                            Collections.shuffle(orderList);
                            // 如果为csj 只获取1个
                            if ("csj".equals(orderList.get(0))) {
                                count = 1;
                            }
                            Logger.d("phoneState2", phoneState + " = " + orderList.toString());
                        }
                    }
                }
                if (orderList.isEmpty()) {
                    JSUtil.execCallback(pWebViewImpl, pJsArgs[0], "{'code':-5004,'message':'no available ad'}", JSUtil.ERROR, true, false);
                    break;
                }

                // 判断渠道商 如果为 0 返回给前端没有相应渠道商
                if (providerList.size() == 0) {
                    JSUtil.execCallback(pWebViewImpl, pJsArgs[0], "{'code':-5005,'message':'no provider'}", JSUtil.ERROR, true, false);
                    break;
                }

                // Any _type_ other than exactly "template" or "custom", including a missing one,
                // is sent to the modules as "template".
                String _type = adpids.optString("_type_");
                if (TextUtils.isEmpty(_type) || (!_type.equals("template") && !_type.equals("custom"))) {
                    _type = "template";
                }

                Activity activity = pWebViewImpl.getActivity();
                // 返回广告数据
                // 只有一个渠道商如果他没返回广告那该语句仍然可执行 直接走fail回调
                for (int index = 0; index < orderList.size(); index++) {
                    IADBaseModule module_ = providerList.get(orderList.get(index));
                    String adid_ = adpids.optString(orderList.get(index));
                    if (module_ != null && !TextUtils.isEmpty(adid_)) {
                        module_.getADs(pWebViewImpl.obtainApp(), activity, adid_, dcloudAdId, count, _type, width, new IADBaseModule.ADsRequestResultListener() {

                            @Override
                            public void success(final JSONArray array, final String cacheAdid) {
                                // cacheAdid is searched for in orderList, so it is compared with
                                // the provider names in that list. Each success gets its own
                                // thread, so the sleeps below never block the module's thread.
                                Logger.d("finalOrderList", cacheAdid);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 判断排在前面的渠道商是否有csj 如果有 则休眠2.5秒
                                        boolean csjB = false;
                                        // Sets the wait from this provider's position. If csj is
                                        // listed anywhere before it, the wait is 2500 ms;
                                        // otherwise it is 300 ms for each earlier position. For
                                        // example, with order gdt, 360, a success from 360 at
                                        // index 1 waits 300 ms, while with order csj, gdt a
                                        // success from gdt waits 2500 ms.
                                        for (int j = 0; j < orderList.indexOf(cacheAdid); j++) {
                                            if ("csj".equals(orderList.get(j))) {
                                                csjB = true;
                                                break;
                                            }
                                        }
                                        if (csjB) {
                                            Logger.d("finalOrderList", cacheAdid + " = csjBefore:" + csjB + " = stop " + 2500);
                                            SystemClock.sleep(2500);
                                        } else {
                                            Logger.d("finalOrderList", cacheAdid + " = csjBefore:" + csjB + " = stop " + orderList.indexOf(cacheAdid) * 300);
                                            // 按在列表中的位置休眠，给排在前面的渠道商留出返回时间
                                            SystemClock.sleep(orderList.indexOf(cacheAdid) * 300);
                                        }
                                        // 判断是否已经返回广告信息了
                                        for (int j = 0; j < orderList.indexOf(cacheAdid); j++) {
                                            // Only providers listed earlier are checked, so the
                                            // first-listed provider never waits and never gives
                                            // way. A later provider's success is sent only if no
                                            // earlier provider's adStatus entry is 2 when its wait
                                            // ends.
                                            IADBaseModule iadBaseModule = providerList.get(orderList.get(j));
                                            if (iadBaseModule != null) {
                                                // status为2表示已返回广告
                                                Integer status = iadBaseModule.adStatus.get(orderList.get(j));
                                                Logger.d("finalOrderList", cacheAdid + " = " + orderList.get(j) + " status = " + status);
                                                if (status != null && status == 2) {
                                                    Logger.d("finalOrderList", cacheAdid + " = return");
                                                    return;
                                                }
                                            }
                                        }
                                        Logger.d("finalOrderList", cacheAdid + " = execCallback");
                                        // 之前未返回广告信息的情况下返回给前端
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            // A null array still produces an ads key, holding an
                                            // empty array, so the page always receives the same
                                            // shape.
                                            if (array != null) {
                                                jsonObject.put("ads", array);
                                            } else {
                                                jsonObject.put("ads", new JSONArray());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        JSUtil.execCallback(pWebViewImpl, pJsArgs[0], jsonObject, JSUtil.OK, false);
                                    }
                                }).start();
                            }

                            @Override
                            public void fail(JSONObject error, String errorCacheAdpid) {
                                // 循环获取所有广告状态如果有等待返回的则继续等待 如果都返回了，则用最后一个错误信息
                                for (int i = 0; i < orderList.size(); i++) {
                                    IADBaseModule iadBaseModule = providerList.get(orderList.get(i));
                                    if (iadBaseModule != null) {
                                        if (iadBaseModule.getAdStutus() == 0) {
                                            // 只要有一个还在加载则继续获取加载状态
                                            return;
                                        } else if (iadBaseModule.getAdStutus() == 1) {
                                            return;
                                        }
                                    }
                                }

                                String code = null, msg = null;
                                try {
                                    code = error.getString("code");
                                    msg = error.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The reply is built by string concatenation with single quotes.
                                // If the error object lacks code or message, the text "null"
                                // appears in its place.
                                JSUtil.execCallback(pWebViewImpl, pJsArgs[0], "{'code':" + code + ",'message':'" + msg + "'}", JSUtil.ERROR, true, false);

                            }
                        });
                    }
                }
                break;
            // pJsArgs[0] is the ad data, and its provider field picks the module. An unknown
            // provider or JSON that does not parse does nothing.
            case "releaseAdData":
                try {
                    JSONObject adData = new JSONObject(pJsArgs[0]);
                    String provider = adData.optString("provider");
                    IADBaseModule providerModule = providerList.get(provider);
                    if (providerModule != null) {
                        providerModule.releaseAdData(adData, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "measureAdHeight":
                // A page's width may be fractional, such as "337.5".
                float width2 = Float.parseFloat(pJsArgs[0]);
                try {
                    JSONObject adData = new JSONObject(pJsArgs[1]);
                    String provider = adData.optString("provider");
                    IADBaseModule providerModule = providerList.get(provider);
                    if (providerModule != null) {
                        // When the provider or the ad cannot be found, the case breaks and the
                        // call returns null.
                        Object ad = providerModule.findADs(adData);
                        if (ad != null) {
                            float adHeight = providerModule.getTotalHeight(pWebViewImpl.getContext(), ad, (int) (width2 * pWebViewImpl.getScale()));
                            adHeight = (int) (adHeight / pWebViewImpl.getScale());
                            return JSUtil.wrapJsVar((int) adHeight + "", true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "bind":
            case "renderingBind":
                // 绑定 数据
                String uuid_bind = pJsArgs[1];
                String provider_bind = null;
                JSONObject adData_bind = null;
                try {
                    adData_bind = new JSONObject(pJsArgs[2]);
                    provider_bind = adData_bind.optString("provider");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (provider_bind != null) {
                    IADBaseModule providerModule = providerList.get(provider_bind);
                    if (providerModule != null) {

                        Object ad = providerModule.findADs(adData_bind);
                        Map adpidMap = providerModule.findAdpIdMap(adData_bind);
                        // The provider module supplies both ids from the ad data, under the keys
                        // adid_ad and adid_dcloud, and they are passed on to the view it creates.
                        String adid_ad = (String) adpidMap.get("adid_ad");
                        String adid_dcloud = (String) adpidMap.get("adid_dcloud");
                        AdFlowView view = (AdFlowView) mNativeViews.get(uuid_bind);
                        if (view != null) {
                            // A provider view is created on every bind, but it is attached only
                            // when the view has no child yet. This means the first binding's child
                            // view stays in place for later binds.
                            IADFlowView iadFlowView = providerModule.createADFlowView(view, adid_ad, adid_dcloud);
                            if (view.getChildView() == null) {
                                view.setChildView(iadFlowView);
                            }
                            // The action name picks the call: "bind" calls bind, and
                            // "renderingBind" calls renderingBind on the same view.
                            if (pActionName.equalsIgnoreCase("bind")) {
                                view.bind(ad);
                            } else {
                                view.renderingBind(ad);
                            }
                        }
                    }
                }
                break;
            // This case and the two listener cases after it find the view by pJsArgs[1] and pass
            // the whole argument array on to it. An unknown id is ignored without a reply.
            case "setDownloadListener":
                String uuid_download = pJsArgs[0];
                String id_download = pJsArgs[1];
                AdFlowView view = (AdFlowView) mNativeViews.get(id_download);
                if (view != null) {
                    view.setDownloadListener(pWebViewImpl, pJsArgs);
                }
                break;
            case "setRenderingListener":
                String uuid_render = pJsArgs[0];
                String id_render = pJsArgs[1];
                AdFlowView adFlowView_render = (AdFlowView) mNativeViews.get(id_render);
                if (adFlowView_render != null) {
                    adFlowView_render.setRenderingListener(pWebViewImpl, pJsArgs);
                }
                break;
            case "setDislikeListener":
                String uuid_dislike = pJsArgs[0];
                String id_dislike = pJsArgs[1];
                AdFlowView adFlowView_dislike = (AdFlowView) mNativeViews.get(id_dislike);
                if (adFlowView_dislike != null) {
                    adFlowView_dislike.setDislikeListener(pWebViewImpl, pJsArgs);
                }
                break;
            case "changeDownloadStatus":
                String uuid_changeDownloadStatus = pJsArgs[0];
                String id_changeDownloadStatus = pJsArgs[1];
                AdFlowView adFlowView_changeDownloadStatus = (AdFlowView) mNativeViews.get(id_changeDownloadStatus);
                if (adFlowView_changeDownloadStatus != null) {
                    adFlowView_changeDownloadStatus.changeDownloadStatus();
                }
                break;
            // pJsArgs holds the id, the uuid and the styles JSON, plus an optional view type that
            // defaults to "nativeView". Styles that do not parse become an empty object. Only the
            // type "UniAdView" builds a view, so other types end the case without creating or
            // storing anything.
            case "createAdView":
                String adViewId = pJsArgs[0];
                String adViewUUID = pJsArgs[1];
                String viewType = "nativeView";
                if (pJsArgs.length > 3) {
                    viewType = pJsArgs[3];
                }
                JSONObject viewStyles;
                try {
                    viewStyles = new JSONObject(pJsArgs[2]);
                } catch (JSONException e) {
                    viewStyles = new JSONObject();
                }
                // An existing uuid is left alone, so a repeated createAdView call does not replace
                // the stored view or its bindings.
                if (!mNativeViews.containsKey(adViewUUID)) {
                    NativeView mNativeView = null;
                    if (viewType.equals("UniAdView")) {
                        try {
                            // The height style is always replaced with 1000px, whatever height the
                            // page passed in.
                            viewStyles.put("height", "1000px");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mNativeView = new AdFlowView(pWebViewImpl.getContext(), pWebViewImpl, adViewUUID, adViewId, viewStyles);
                    }
                    if (mNativeView != null) {
                        mNativeViews.put(mNativeView.mUUID, mNativeView);
                    }
                }
                break;
            default:
                // Actions not handled here go to NativeBitmapMgr with the same arguments, and its
                // result is returned as is.
                _ret = super.execute(pWebViewImpl, pActionName, pJsArgs);
                break;
        }
        return _ret;
    }

    /**
     * Checks the per-adpid config and builds the provider order. Each failed check sends one error
     * event and returns true: -5002 for an empty config, -5003 for a missing _psp_ or one that is
     * empty after cleaning, -5005 when there are no modules, and -5004 when no listed name has a
     * module. When all checks pass, it starts the loader thread and returns false.
     */
    private boolean requireRewardedAds(IWebview pWebViewImpl, String _ret, final String uuid, final String dcloudAdId, final String callbackId, final JSONObject adpids, final JSONObject urlCallback) {
        if (adpids == null || adpids.length() == 0) {
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5002, "\u65e0\u6548\u7684\u5e7f\u544a\u4f4d\u6807\u8bc6adpid\uff0c\u8bf7\u4f7f\u7528\u6b63\u786e\u7684adpid", dcloudAdId);
            return true;
        }

        String _psp = null;
        if (adpids.has("_psp_")) {
            _psp = adpids.optString("_psp_");
        }
        if (TextUtils.isEmpty(_psp)) {
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5003, "\u672a\u5f00\u901a\u5e7f\u544a\uff0c\u8bf7\u5728\u5e7f\u544a\u5e73\u53f0\u7533\u8bf7\u5e76\u786e\u4fdd\u5df2\u5ba1\u6838\u901a\u8fc7", dcloudAdId);
            return true;
        }
        List<String> list = Arrays.asList(_psp.split(","));
        // The copy is needed because remove would throw on the fixed-size list that Arrays.asList
        // returns. Only the first "" and the first "dcloud" are removed.
        final List<String> orderList = new ArrayList<>(list);
        // 删除空数据
        orderList.remove("");
        orderList.remove("dcloud");

        if (orderList.isEmpty()) {
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5003, "\u672a\u5f00\u901a\u5e7f\u544a\uff0c\u8bf7\u5728\u5e7f\u544a\u5e73\u53f0\u7533\u8bf7\u5e76\u786e\u4fdd\u5df2\u5ba1\u6838\u901a\u8fc7", dcloudAdId);
            return true;
        }

        // 判断渠道商 如果为 0 返回给前端没有相应渠道商
        if (providerList.size() == 0) {
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5005, "\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u65b0\u52a0\u8f7d", dcloudAdId);
            return true;
        }

        // 判断是否有已集成的渠道商
        boolean isIntegration = false;
        for (int i = 0; i < orderList.size(); i++) {
            if (providerList.size() > 0 && providerList.get(orderList.get(i)) != null) {
                isIntegration = true;
                break;
            }
        }
        if (!isIntegration) {
            Logger.d("phoneState-1", "\u672a\u96c6\u6210\u76f8\u5e94\u5e7f\u544a\u6a21\u5757" + orderList.toString());
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5004, "\u65e0\u5e7f\u544a\u6a21\u5757\uff0c\u6253\u5305\u65f6\u8bf7\u914d\u7f6e\u8981\u4f7f\u7528\u7684\u5e7f\u544a\u6a21\u5757", dcloudAdId);
            return true;
        }
        Logger.d("phoneState0", orderList.toString());
        final Activity activity = pWebViewImpl.getActivity();


        // Uses one-element arrays so the listener callbacks can change the loop's state. The loop
        // polls every 100 ms and starts the next provider only while none is loading. Only load or
        // error moves the index forward. For example, if providers a and b fail with codes 3 and
        // 7, errorMsg becomes "a:3,b:7," and is added to the final -5005 message.
        Runnable runnable = new Runnable() {
            // 记录当前请求的 渠道商 按顺序
            int[] currentOrderIndex = new int[1];
            boolean[] isLoading = new boolean[]{false};
            boolean[] loadSuccess = new boolean[]{false};
            String[] errorMsg = new String[]{""};

            @Override
            public void run() {
                while (currentOrderIndex[0] < orderList.size() && !loadSuccess[0]) {
                    Logger.d("currentOrderIndex", "currentOrderIndex : " + currentOrderIndex[0]);
                    // load or error may run between the loop's check and this one.
                    if (!isLoading[0] && currentOrderIndex[0] < orderList.size() && !loadSuccess[0]) {
                        String psp = orderList.get(currentOrderIndex[0]);
                        IADBaseModule module = providerList.get(psp);
                        // The provider's ad id comes from the config entry named after the
                        // provider. It is "" when the config has no such key.
                        String adid = adpids.optString(psp);
                        if (module != null) {
                            // The name is added before the attempt so that the error code appended
                            // later follows it. A provider with no module is skipped without being
                            // added.
                            errorMsg[0] += psp;
                            Logger.d("currentOrderIndex", "module : " + orderList.get(currentOrderIndex[0]));
                            isLoading[0] = true;
                            module.loadReward(pWebViewImpl.obtainApp(), activity, adid, dcloudAdId, new IADBaseModule.RewardResultListener() {
                                @Override
                                public void load() {
                                    Logger.d("currentOrderIndex", orderList.get(currentOrderIndex[0]) + " load");
                                    loadSuccess[0] = true;
                                    // 满足条件后不执行了
                                    currentOrderIndex[0]++;
                                    isLoading[0] = false;
                                    // The loaded module is stored under the page's uuid, which
                                    // lets show, destroy and getProvider find it. Raising the
                                    // index and setting loadSuccess end the polling loop.
                                    loadUuniRewardMap.put(uuid, module);
                                    rewardCallbackMsg(pWebViewImpl, callbackId, "load", 0, null, null);
                                }

                                @Override
                                public void error(int code, String msg, boolean isCallback) {
                                    Logger.d("currentOrderIndex", " error msg " + msg);
                                    // isCallback decides whether this provider's failure reaches
                                    // the page right away. Code -9999 is sent as -5006 with the
                                    // module's own message; any other code is sent as -5100 with
                                    // the provider name and code. In either case the loop goes on
                                    // to the next provider.
                                    if (isCallback) {
                                        if (code == -9999) {
                                            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5006, msg, dcloudAdId);
                                        } else {
                                            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5100, "\u5176\u4ed6\u9519\u8bef\uff0c\u805a\u5408\u5e7f\u544a\u5546\u5185\u90e8\u9519\u8bef " + psp + ":" + code, dcloudAdId);
                                        }
                                    }
                                    // A -9999 failure leaves only the provider name in the summary
                                    // and adds no ":code," after it.
                                    if (code != -9999)
                                        errorMsg[0] += ":" + code + ",";
                                    loadSuccess[0] = false;
                                    currentOrderIndex[0]++;
                                    // 加载失败后该渠道商状态为未加载
                                    isLoading[0] = false;
                                }

                                @Override
                                public void close(boolean isEnded) {
                                    // After a load the index is already past this provider, so it
                                    // is clamped to the last entry for the log. For example, with
                                    // one provider loaded the index is 1 and the size is 1, so
                                    // entry 0 is logged.
                                    Logger.d("currentOrderIndex", orderList.get(currentOrderIndex[0] >= orderList.size() ? orderList.size() - 1 : currentOrderIndex[0]) + " close");
                                    isLoading[0] = false;
                                    // The flag is passed as 1 or 0 through the code argument,
                                    // which rewardCallbackMsg turns back into true or false.
                                    int isEndedInt = isEnded ? 1 : 0;
                                    rewardCallbackMsg(pWebViewImpl, callbackId, "close", isEndedInt, null, null);
                                }

                                @Override
                                public void verify(boolean isVerify) {
                                    int isValidInt = isVerify ? 1 : 0;
                                    rewardCallbackMsg(pWebViewImpl, callbackId, "verify", isValidInt, null, null);

                                }
                            }, urlCallback);
                        } else {
                            currentOrderIndex[0]++;
                        }
                    }
                    SystemClock.sleep(100);
                }
                // Reached when every provider has been tried or skipped without a load. If no
                // listed name had a module, errorMsg is still empty here.
                if (!loadSuccess[0]) {
                    rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5005, "\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u65b0\u52a0\u8f7d " + errorMsg[0], dcloudAdId);
                }
            }
        };
        new Thread(runnable).start();

        return false;
    }

    /**
     * Builds a JSON-like string with single quotes in the form {'evt':…,'args':…} and sends it to
     * the page. For error events the code and message go into args, load events send empty args,
     * and close and verify turn a code of 1 into true. Any other evt sends nothing.
     */
    private void rewardCallbackMsg(IWebview pWebViewImpl, String callbackId, String evt, int code, String msg, String adpid) {
        if ("error".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':{'code':" + code + ",'message':'" + msg + "'}}", JSUtil.OK, true, true);
            // 上报错误
            if (!pWebViewImpl.getContext().getPackageName().equals("io.dcloud.HBuilder")) {
                // codes belongs to this manager instance, so each error code is reported at most
                // once for its lifetime. For example, two -5002 errors for different adpids
                // produce a single report, carrying the first adpid and message.
                if (!codes.contains(code)) {
                    codes.add(code);
                    ThreadPool.self().addThreadTask(new Runnable() {
                        @Override
                        public void run() {
                            TestUtil.PointTime.pre(adpid, code, msg);
                        }
                    });
                }
            }
        } else if ("load".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':{}}", JSUtil.OK, true, true);
        } else if ("close".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':{'isEnded':" + (code == 1) + "}}", JSUtil.OK, true, true);
        } else if ("verify".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':{'isValid':" + (code == 1) + "}}", JSUtil.OK, true, true);
        }
    }

    /**
     * createAdView returns null here and is never handed to NativeBitmapMgr. Every other action
     * type goes to the superclass.
     */
    @Override
    public Object doForFeature(String actionType, Object args) {
        if ("createAdView".equals(actionType)) {
            return null;
        }
        return super.doForFeature(actionType, args);
    }

    @Override
    public synchronized void destroyNativeView(NativeView view) {
        // For an AdFlowView, every provider module gets to clear the ad data it holds for that
        // view before the superclass destroys it. Other view types go straight to the superclass.
        for (IADBaseModule module : providerList.values()) {
            if (module != null && view instanceof AdFlowView) {
                module.cleanAdData(view);
            }
        }
        super.destroyNativeView(view);
    }
}
