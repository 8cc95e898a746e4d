/*
 * Drives the feed-ad actions getAds, createAdView, renderingBind, bind, measureAdHeight,
 * releaseAdData and dispose through a PageHost. Ads are queued on the provider classes first, then
 * requested, and the page JSON of each returned ad is passed back into the later actions. Heights
 * are checked in pixels on the view and in page units from measureAdHeight; the page scale of 2
 * halves the pixels.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Feed ads at density 2 and font scale 1, on a page of scale 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class FeedAdTest {
    private final PageHost mPage = new PageHost();
    /**
     * Gives each getAds a new callback id, so the callbacks of an earlier request are never
     * counted.
     */
    private int mCalls;

    @Before
    public void setUp() {
        // One page unit is 2 px, so width 300 lays out at 600 px.
        mPage.mScale = 2;
        // custom1 gets self-rendered ads, tpl1 template ads, none1 has an empty provider list, and
        // csj1 names a provider with no packaged module.
        mPage.save("gdt", "{UNIAD_GDT_APPID:'key1'}", "uniad", "{adpids:{custom1:{_psp_:'gdt',gdt:'s1',_type_:'custom'},"
                + "tpl1:{_psp_:'gdt',gdt:'s2'},none1:{_psp_:'',gdt:'s3'},csj1:{_psp_:'csj',csj:'s4'}}}");
    }

    /** A queued self-rendered ad of a 1280 x 720 picture. */
    private static NativeUnifiedADData unified(int pattern, String more) throws Exception {
        // more is pasted in as extra JSON fields, so it must start with a comma. The pattern type
        // sets showMode and the layout.
        NativeUnifiedADData ad = new NativeUnifiedADData(new JSONObject("{title:'t" + pattern + "',desc:'d',adPatternType:" + pattern
                + ",imgUrl:'i.png',iconUrl:'c.png',imgList:['1.png','2.png','3.png'],"
                + "pictureWidth:1280,pictureHeight:720,ctaText:'Go'" + more + "}"));
        // Queued so that the next getAds for a custom adpid returns it.
        NativeUnifiedAD.queue(ad);
        return ad;
    }

    /** The callback that getAds gives the page. */
    private JSONObject getAds(String args) {
        String callbackId = "ads" + (++mCalls);
        mPage.execute("getAds", callbackId, args);
        return mPage.callbacks(callbackId, 1).get(0);
    }

    private JSONArray ads(String adpid, int count) throws Exception {
        // width is given as a string, as a page sends it.
        return getAds("{adpid:'" + adpid + "',count:" + count + ",width:'300'}").getJSONObject("message").getJSONArray("ads");
    }

    private static int errorCode(JSONObject callback) throws Exception {
        // Status 2 marks an error callback; its message carries the code.
        assertEquals(2, callback.getInt("status"));
        return callback.getJSONObject("message").getInt("code");
    }

    /** A new ad view, its listeners set with their own names as callback ids, then renderingBind. */
    private AdFlowView render(JSONObject ad, String uuid, String... listeners) {
        // The listeners are set before renderingBind, so events raised while binding reach the
        // page.
        mPage.execute("createAdView", "id", uuid, "{left:0,top:0,width:300}", "UniAdView");
        for (String listener : listeners) {
            mPage.execute(listener, "id", uuid, listener);
        }
        mPage.execute("renderingBind", "id", uuid, ad.toString());
        ViewGroup content = mPage.mActivity.findViewById(android.R.id.content);
        // The feature adds each ad view to the Activity's content, so the newest view is the last
        // child.
        return (AdFlowView) content.getChildAt(content.getChildCount() - 1);
    }

    private String measure(String width, JSONObject ad) {
        return mPage.execute("measureAdHeight", width, ad.toString());
    }

    private JSONObject message(String callbackId, int count) throws Exception {
        List<JSONObject> callbacks = mPage.callbacks(callbackId, count);
        // The count-th callback, which is the latest one once callbacks has waited for that many.
        return callbacks.get(count - 1).getJSONObject("message");
    }

    @Test
    public void getAdsCustomGivesTheQueuedUnifiedAds() throws Exception {
        NativeUnifiedADData app = unified(1, ",appAd:true");
        NativeUnifiedADData group = unified(3, "");
        JSONArray ads = ads("custom1", 2);
        assertEquals(2, ads.length());
        JSONObject first = ads.getJSONObject(0);
        // __id is the hash code of the loaded ad object, the key that later actions use to find
        // it.
        assertEquals(app.hashCode(), first.getInt("__id"));
        assertEquals("gdt", first.getString("provider"));
        assertEquals("t1", first.getString("title"));
        assertEquals("d", first.getString("description"));
        assertEquals("Go", first.getString("buttonText"));
        // appAd gives actionType "download". The pattern-3 ad without appAd gives "other".
        assertEquals("download", first.getString("actionType"));
        assertEquals("large", first.getString("showMode"));
        assertEquals(group.hashCode(), ads.getJSONObject(1).getInt("__id"));
        assertEquals("other", ads.getJSONObject(1).getString("actionType"));
    }

    @Test
    public void getAdsTemplateGivesTheQueuedExpressAds() throws Exception {
        NativeExpressAD.queue(new JSONObject("{title:'x',desc:'y',adPatternType:2}"));
        // Three are asked for but only one is queued; the first ad is checked.
        JSONObject ad = ads("tpl1", 3).getJSONObject(0);
        assertEquals("gdt", ad.getString("provider"));
        assertEquals("x", ad.getString("title"));
        assertEquals("y", ad.getString("description"));
        assertEquals("video", ad.getString("showMode"));
        assertTrue(ad.has("__id"));
    }

    @Test
    public void getAdsErrors() throws Exception {
        // -5000 is no adpid, -5001 an unknown adpid, -5002 an empty _psp_, and -5003 a provider
        // with no module. An empty queue then gives -1 for self-rendered ads and 1000 for template
        // ads.
        assertEquals(-5000, errorCode(getAds("{count:1}")));
        assertEquals(-5001, errorCode(getAds("{adpid:'missing'}")));
        assertEquals(-5002, errorCode(getAds("{adpid:'none1'}")));
        assertEquals(-5003, errorCode(getAds("{adpid:'csj1'}")));
        // The provider's own fail: nothing is queued.
        assertEquals(-1, errorCode(getAds("{adpid:'custom1'}")));
        assertEquals(1000, errorCode(getAds("{adpid:'tpl1'}")));
    }

    @Test
    public void renderingBindDrawsAUnifiedAdAndReportsToThePage() throws Exception {
        // appStatus 4 with progress 35 gives the page download status 1 and "35%" on the button.
        unified(1, ",appAd:true,appStatus:4,progress:35");
        AdFlowView view = render(ads("custom1", 1).getJSONObject(0), "v", "setDownloadListener");
        // Status 4 is a download in progress.
        assertEquals(1, message("setDownloadListener", 1).getInt("status"));
        assertEquals("35%", ((TextView) view.findViewById(R.id.btn_listitem_creative)).getText().toString());
        assertEquals("t1", ((TextView) view.findViewById(R.id.tv_listitem_ad_title)).getText().toString());
        assertTrue(view.isAttachedToWindow());
        // Attaching the view reports an exposure (40); a click on the root reports 41.
        PageHost.awaitReport("tid=72 type=40");
        view.findViewById(R.id.gdt_rootWrapper).performClick();
        PageHost.awaitReport("tid=72 type=41");
    }

    @Test
    public void renderingBindRendersATemplateAdAndReportsToThePage() throws Exception {
        NativeExpressAD.queue(new JSONObject("{title:'x',desc:'y',adPatternType:1}"));
        JSONObject ad = ads("tpl1", 1).getJSONObject(0);
        AdFlowView view = render(ad, "v", "setRenderingListener", "setDislikeListener");
        // Rendered 300 page units wide, and at least 100 dp high.
        JSONObject rendering = message("setRenderingListener", 1);
        assertEquals(0, rendering.getInt("result"));
        assertEquals(300, rendering.getInt("width"));
        // The minimum of 100 dp is 200 px at density 2, which is 100 page units at scale 2;
        // measureAdHeight gives the same.
        assertEquals(100, rendering.getInt("height"));
        assertEquals("\"100\"", measure("300", ad));
        PageHost.awaitReport("tid=72 type=40");
        NativeExpressADView express = (NativeExpressADView) view.getChildAt(0);
        // The express view's first child is its clickable content and its second the dislike
        // control, which sends the page an empty value.
        express.getChildAt(0).performClick();
        PageHost.awaitReport("tid=72 type=41");
        express.getChildAt(1).performClick();
        assertEquals("", message("setDislikeListener", 1).getString("value"));
    }

    @Test
    public void measureAdHeightGivesTheHeightInPageUnits() throws Exception {
        unified(1, "");
        JSONObject ad = ads("custom1", 1).getJSONObject(0);
        // Width 300 at scale 2 is 600 px: 40 + 46 on top, 600 * 720 / 1280 = 337 of picture and
        // 90 below make 513 px, or 256 page units.
        assertEquals("\"256\"", measure("300", ad));
        // 675 px: 86 + 379 + 90.
        assertEquals("\"277\"", measure("337.5", ad));
        // An __id of no loaded ad gives null.
        assertNull(measure("300", new JSONObject("{provider:'gdt',__id:1}")));
    }

    @Test
    public void releaseAndDestroyForgetTheAd() throws Exception {
        unified(1, "");
        unified(1, "");
        unified(1, "");
        JSONArray ads = ads("custom1", 3);
        // After release, the ad is no longer found.
        mPage.execute("releaseAdData", ads.getJSONObject(0).toString());
        assertNull(measure("300", ads.getJSONObject(0)));

        AdFlowView view = render(ads.getJSONObject(1), "v1");
        // Destroying the view detaches it and forgets its ad.
        AdFlowFeatureImpl.destroyNativeView(mPage.mAppId, view);
        assertNull(view.getParent());
        assertNull(measure("300", ads.getJSONObject(1)));

        mPage.execute("createAdView", "id", "v2", "{}", "UniAdView");
        // bind alone, without rendering, still registers the ad for measuring, until dispose
        // forgets it.
        mPage.execute("bind", "id", "v2", ads.getJSONObject(2).toString());
        assertEquals("\"256\"", measure("300", ads.getJSONObject(2)));
        mPage.mFeature.dispose(mPage.mAppId);
        assertNull(measure("300", ads.getJSONObject(2)));
    }

    @Test
    public void disposeRemovesAViewThatHoldsNoAd() throws Exception {
        unified(1, "");
        JSONObject ad = ads("custom1", 1).getJSONObject(0);
        AdFlowView bound = render(ad, "v1");
        // Created, then never bound, as when getAds failed.
        mPage.execute("createAdView", "id", "v0", "{}", "UniAdView");
        // dispose removes the bound view and the unbound one alike, and forgets the bound view's
        // ad.
        mPage.mFeature.dispose(mPage.mAppId);
        assertNull(bound.getParent());
        assertNull(measure("300", ad));
    }

    @Test
    public void smallPictureFitsItsSlot() throws Exception {
        // Pattern 4 has no top area: 200 px of picture and 90 below make a 290 px slot.
        unified(4, "");
        AdFlowView view = render(ads("custom1", 1).getJSONObject(0), "v");
        ViewGroup slot = (ViewGroup) view.findViewById(R.id.gdt_rootWrapper).getParent();
        // Layout happens on the looper, so the check waits for the slot to reach its height.
        PageHost.await(() -> slot.getHeight() == 290);
        for (int id : new int[]{R.id.tv_listitem_ad_desc, R.id.btn_listitem_creative}) {
            View child = view.findViewById(id);
            Rect bounds = new Rect(0, 0, child.getWidth(), child.getHeight());
            slot.offsetDescendantRectToMyCoords(child, bounds);
            assertTrue(bounds.bottom <= 290);
        }
    }

    @Test
    public void patternTypes() throws Exception {
        for (int pattern = 1; pattern <= 4; pattern++) {
            unified(pattern, "");
        }
        JSONArray ads = ads("custom1", 4);
        String[] modes = {"large", "video", "multiple", "small"};
        int[] views = {R.id.iv_listitem_image, R.id.iv_listitem_video, R.id.iv_listitem_image3, R.id.iv_listitem_image};
        // Pattern 3 has a 110 dp picture (40 + 46 + 220 + 90 px), pattern 4 a 100 dp one and no top.
        int[] heights = {513, 513, 396, 290};
        for (int i = 0; i < 4; i++) {
            JSONObject ad = ads.getJSONObject(i);
            assertEquals(modes[i], ad.getString("showMode"));
            assertEquals(i == 2, ad.has("imgs"));
            assertEquals(i != 2, ad.has("img"));
            assertEquals(i < 2, ad.has("sourceIcon"));
            assertEquals("\"" + heights[i] / 2 + "\"", measure("300", ad));
            AdFlowView view = render(ad, "v" + i);
            assertNotNull(view.findViewById(views[i]));
            // mInnerHeight holds the pixel height that the view laid out.
            assertEquals(heights[i], view.mInnerHeight);
        }
        // imgs keeps imgList's order.
        assertEquals("3.png", ads.getJSONObject(2).getJSONArray("imgs").getString(2));
    }
}
