/*
 * Acts as both page and app for AdFlowFeatureImpl, over a Robolectric Activity. It collects every
 * callback the page receives. Its await loop advances the main looper and gives background threads
 * time until a condition holds. The feature manager it supplies names only the gdt module, so
 * every other provider has no module.
 */
package io.dcloud.feature.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.feature.ad.gdt.AdGdtFeatureImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the runtime for the feature: an Activity, an app, a page that keeps every callback it
 * gets, and a feature manager that names the packaged GDT module.
 */
public class PageHost implements IWebview, IApp {
    public final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * deliverCallback and callbacks both lock this list, since callbacks can be delivered from
     * other threads.
     */
    public final List<JSONObject> mCallbacks = new ArrayList<>();
    public final AdFlowFeatureImpl mFeature = new AdFlowFeatureImpl();
    /**
     * Static, so appids stay unique across every host in the process.
     */
    private static int sApps;
    /** A new app each time: the feature keeps its managers by appid for the life of the process. */
    public String mAppId = "app" + (++sApps);
    public float mScale = 1;
    public int mRunningMode;

    public PageHost() {
        // SP must be initialised before the feature, which reads and saves settings through it.
        SP.init(mActivity);
        mFeature.init(new AbsMgr() {
            @Override
            public Object processEvent(IMgr.MgrType pMgrType, int pEventType, Object pArgs) {
                // Every event gets the same answer: the provider map, with only gdt in it. That is
                // why csj gives -5003.
                HashMap<String, String> modules = new HashMap<>();
                modules.put("gdt", "io.dcloud.feature.ad.gdt.ADGdtModule");
                return modules;
            }
        }, "Ad");
    }

    public String execute(String action, String... args) {
        // The host is passed as the page, and the feature reaches the app through obtainApp.
        return mFeature.execute(this, action, args);
    }

    /** Saves the app's ad settings, as the runtime's "save" does. */
    public void save(String... keysAndValues) {
        HashMap<String, String> settings = new HashMap<>();
        // The arguments are read in key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        AdGdtFeatureImpl.doForAdFeature("save", new Object[]{mActivity, mAppId, settings});
    }

    /** Waits for the reporter to log the report, such as "tid=72 type=40". */
    public static void awaitReport(String report) {
        // The reporter logs under the "PointTime" tag.
        await(() -> ShadowLog.getLogsForTag("PointTime").stream().anyMatch(log -> log.msg.contains(report)));
    }

    /** Runs the main looper, its clock going on, until the condition holds; ten seconds at most. */
    public static void await(BooleanSupplier condition) {
        // A wall-clock limit. Each pass advances the looper's clock by 10 ms and sleeps 5 ms so
        // ThreadPool tasks can run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The callbacks to callbackId so far, waiting until there are count. */
    public List<JSONObject> callbacks(String callbackId, int count) {
        List<JSONObject> found = new ArrayList<>();
        await(() -> {
            // Every pass scans the list afresh, so the result holds all matches so far, possibly
            // more than count.
            found.clear();
            synchronized (mCallbacks) {
                for (JSONObject callback : mCallbacks) {
                    if (callbackId.equals(callback.optString("callbackId"))) {
                        found.add(callback);
                    }
                }
            }
            return found.size() >= count;
        });
        return found;
    }

    @Override
    public void deliverCallback(String pCallback) {
        try {
            synchronized (mCallbacks) {
                mCallbacks.add(new JSONObject(pCallback));
            }
        } catch (JSONException e) {
            // A callback that is not JSON fails the caller at once.
            throw new RuntimeException(e);
        }
    }

    @Override
    public IApp obtainApp() {
        // The host serves as its own app.
        return this;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public float getScale() {
        // Page units times this scale give pixels; FeedAdTest sets it to 2.
        return mScale;
    }

    @Override
    public String obtainAppId() {
        return mAppId;
    }

    @Override
    public String obtainAppName() {
        return "App";
    }

    @Override
    public int obtainRunningAppMode() {
        // Mode 1 sends encrypted reads through PlatformUtil.
        return mRunningMode;
    }
}
