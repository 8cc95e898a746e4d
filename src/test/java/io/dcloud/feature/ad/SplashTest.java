package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.feature.ad.dcloud.ADHandler;
import io.dcloud.feature.ad.dcloud.SplashADView;
import io.dcloud.feature.ad.gdt.AdGdtFeatureImpl;
import io.dcloud.feature.ad.gdt.AdGdtHandler;
import io.dcloud.feature.ad.gdt.AdGdtSplashView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final PageHost mPage = new PageHost();
    private final Activity mActivity = mPage.mActivity;
    /** What the runtime's callback heard. */
    private final List<String> mCalls = new ArrayList<>();
    /**
     * Records type and args as one string, so "1 app1" is type 1 with the app id, and the house
     * splash gives "1 null".
     */
    private final ICallBack mCallBack = (type, args) -> mCalls.add(type + " " + args);
    /**
     * A new handler per test; only the static ids outlive it, and setUp clears them.
     */
    private final AdGdtHandler mHandler = new AdGdtHandler();

    @Before
    public void setUp() {
        // The handler keeps the ids of the last complete settings for the life of the process.
        AdGdtHandler.AD_APP_KEY = "";
        AdGdtHandler.AD_SPLASH_ID = "";
        // Each test starts with an app key, a splash slot, the splash adpid and a red bg;
        // closeRules later replaces gdt with "{}".
        mPage.save("gdt", "{UNIAD_GDT_APPID:'key1',UNIAD_GDT_SPLASH:'splash1'}", "_adpid_", "{UNIAD_SPLASH_ADPID:'ad1'}",
                "appid", mPage.mAppId, "bg", "#FF0000");
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** pullAds, then the splash view that onCreateSplash returns. */
    private AdGdtSplashView pull() {
        // Every test uses the order onCreate, then pullAds; the splash view is created only after
        // the request has gone out.
        mHandler.onCreate(mActivity);
        mHandler.pullAds(mActivity);
        return (AdGdtSplashView) mHandler.onCreateSplash(mActivity, "app1", mCallBack);
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4 by 4 PNG, enough for both the house splash and the saved img.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void gdtSplashFromPullToTheCallback() {
        SplashAD.queue();
        AdGdtSplashView splash = pull();
        // The status is 1 right after the pull, before any SDK callback has run.
        assertEquals(1, mHandler.getAdRequestStatus());
        idle(0);
        // idle(0) delivered the queued ad, so the pull result is now 1.
        assertEquals(1, mHandler.mPullResult);
        PageHost.awaitReport("tid=67 type=40");
        mHandler.onSplashClose(splash);
        // The ad shows: the splash waits for it to end.
        assertEquals(0, mCalls.size());
        // The container's first child is the ad's view; clicking it sends the next report.
        splash.mSplashViewContainer.getChildAt(0).performClick();
        PageHost.awaitReport("tid=67 type=41");
        idle(SplashAD.SHOW_MILLIS);
        assertEquals(List.of("1 app1"), mCalls);
    }

    @Test
    public void houseSplash() {
        // With no house image queued, the action returns null.
        assertNull(AdGdtFeatureImpl.doForAdFeature("onCreateAdSplash", new Object[]{mActivity, mCallBack, "app1"}));
        ADHandler.queueSplash(png());
        Object splash = AdGdtFeatureImpl.doForAdFeature("onCreateAdSplash", new Object[]{mActivity, mCallBack, "app1"});
        // Cleared so that no other test gets a house splash.
        ADHandler.queueSplash(null);
        assertTrue(splash instanceof SplashADView);
        // The args here are activity, app id and splash, unlike onCreateAdSplash's activity,
        // callback and app id; closing twice still calls back only once.
        AdGdtFeatureImpl.doForAdFeature("onWillCloseSplash", new Object[]{mActivity, "app1", splash});
        AdGdtFeatureImpl.doForAdFeature("onWillCloseSplash", new Object[]{mActivity, "app1", splash});
        assertEquals(List.of("1 null"), mCalls);
    }

    @Test
    public void featureActions() {
        SplashAD.queue();
        // onAppCreate takes the activity itself, while pull and the splash actions take an Object
        // array.
        assertNull(AdGdtFeatureImpl.doForAdFeature("onAppCreate", mActivity));
        assertNull(AdGdtFeatureImpl.doForAdFeature("pull", new Object[]{mActivity}));
        PageHost.awaitReport("tid=67 type=40");
        assertNull(AdGdtFeatureImpl.doForAdFeature("onBack", null));
        assertNull(AdGdtFeatureImpl.doForAdFeature("unknown", null));
        // The ad ends in its own time.
        idle(SplashAD.SHOW_MILLIS);
    }

    @Test
    public void splashShowsTheAppOrTheSavedImageOnTheSavedColour() throws Exception {
        AdGdtSplashView splash = pull();
        View root = splash.getChildAt(0);
        assertEquals(Color.RED, ((ColorDrawable) root.getBackground()).getColor());
        TextView name = root.findViewById(R.id.ad_dcloud_name);
        assertEquals(mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()).toString(), name.getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.ad_dcloud_icon_single).getVisibility());

        File img = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            out.write(png());
        }
        mPage.save("img", img.getAbsolutePath(), "bg", "red");
        // A new view is needed because the view reads img and bg when it is built; with an image
        // saved, the image shows in place of the app name.
        root = new AdGdtSplashView(mActivity, mHandler).getChildAt(0);
        assertEquals(Color.WHITE, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ad_dcloud_icon_single).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ad_dcloud_name).getVisibility());
    }

    @Test
    public void closeRules() {
        // 4500 ms after the pull with no ad shown, the start-up's end finishes the splash at once,
        // and an ad that shows later changes nothing.
        SplashAD.queue();
        AdGdtSplashView splash = pull();
        // Moves the pull time back instead of idling, so no SDK callback has run yet.
        mHandler.sPullBeginTime -= 4500;
        AdGdtFeatureImpl.doForAdFeature("onWillCloseSplash", new Object[]{mActivity, "app1", splash});
        assertEquals(List.of("1 app1"), mCalls);
        idle(SplashAD.SHOW_MILLIS);
        assertEquals(1, mCalls.size());

        // The ad ends before the start-up does: the splash waits for the start-up's end.
        mCalls.clear();
        SplashAD.queue();
        splash = pull();
        idle(SplashAD.SHOW_MILLIS);
        assertEquals(0, mCalls.size());
        splash.onWillCloseSplash();
        assertEquals(List.of("1 app1"), mCalls);

        // No ad: execFail, then finish at the start-up's end.
        mCalls.clear();
        splash = pull();
        idle(0);
        assertEquals(-1, mHandler.mPullResult);
        assertEquals(0, mCalls.size());
        splash.onWillCloseSplash();
        assertEquals(List.of("1 app1"), mCalls);

        // Without the ids nothing is requested.
        AdGdtHandler.AD_APP_KEY = "";
        mPage.save("gdt", "{}");
        mHandler.onCreate(mActivity);
        assertEquals(-1, mHandler.getAdRequestStatus());
        mHandler.pullAds(mActivity);
        assertEquals(-1, mHandler.mPullResult);
        assertFalse(mHandler.onSplashClose(new View(mActivity)));
    }
}
