/*
 * Drives a rewarded video ad through the page bridge: each test saves the gdt and uniad settings,
 * creates an ad under a fresh uuid, calls load, show or destroy, and reads that uuid's callback
 * events in order. An ad is served only if RewardVideoAD.queue() ran before the load. When no
 * uniad is saved, the config is pulled, and its reply comes from ADHandler.queueReply. loadErrors
 * reaches each error code from -5001 to -5007 by changing the adpid, the saved settings or the
 * pulled reply.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

import io.dcloud.feature.ad.dcloud.ADHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    private static final String GDT = "{UNIAD_GDT_APPID:'key1'}";
    /**
     * ad1 lists gdt in _psp_, the providers to try, and gives gdt the slot slot1.
     */
    private static final String UNIAD = "{adpids:{ad1:{_psp_:'gdt',gdt:'slot1'}}}";
    private final PageHost mPage = new PageHost();
    /**
     * Counts the ads this instance created; JUnit builds a new instance per test, so uuids restart
     * at u1.
     */
    private int mUuids;

    /** Creates a rewarded video ad of a new uuid, which is also its callback id. */
    private String create(String adpid) {
        String uuid = "u" + (++mUuids);
        // A null adpid sends "{}", options with no adpid, which load answers with -5001.
        mPage.execute("RewardedVideoAd", uuid, adpid == null ? "{}" : "{adpid:'" + adpid + "'}", uuid);
        return uuid;
    }

    /** The page's event number count on the uuid's callback. */
    private JSONObject event(String uuid, int count) throws Exception {
        // count is 1-based: it asks for count events on the uuid and returns the last one's
        // message.
        return mPage.callbacks(uuid, count).get(count - 1).getJSONObject("message");
    }

    /** The first event of a load of adpid, with the settings saved. */
    private JSONObject load(String gdt, String uniad, String adpid) throws Exception {
        // Settings are saved before each ad is created, so each load in loadErrors reads only its
        // own; an empty uniad makes the load pull the config.
        mPage.save("gdt", gdt, "uniad", uniad);
        String uuid = create(adpid);
        mPage.execute("load", uuid);
        return event(uuid, 1);
    }

    private static String assertError(int code, JSONObject event) throws Exception {
        assertEquals("error", event.getString("evt"));
        assertEquals(code, event.getJSONObject("args").getInt("code"));
        return event.getJSONObject("args").getString("message");
    }

    @Test
    public void getProvidersCallsBackWithThePackagedProviders() throws Exception {
        assertEquals("[\"gdt\"]", mPage.execute("getProviders", "cb"));
        assertEquals("[\"gdt\"]", mPage.callbacks("cb", 1).get(0).getJSONArray("message").toString());
    }

    @Test
    public void loadThenShowClosesWithTheVideoEnded() throws Exception {
        mPage.save("gdt", GDT, "uniad", UNIAD);
        RewardVideoAD.queue();
        String uuid = create("ad1");
        mPage.execute("load", uuid);
        assertEquals("load", event(uuid, 1).getString("evt"));
        assertEquals("\"gdt\"", mPage.execute("getProvider", uuid));
        mPage.execute("show", uuid);
        JSONObject close = event(uuid, 2);
        assertEquals("close", close.getString("evt"));
        assertTrue(close.getJSONObject("args").getBoolean("isEnded"));
    }

    @Test
    public void loadPullsTheConfigWhenNoneIsSavedAndSkipsProvidersNotPackaged() throws Exception {
        // This reply is used because the saved uniad is empty; csj comes first in _psp_ but is not
        // packaged, so gdt serves the ad.
        ADHandler.queueReply(new JSONObject("{data:{uniad:{adpids:{ad1:{_psp_:'csj,gdt',csj:'c1',gdt:'slot1'}}}}}"));
        RewardVideoAD.queue();
        assertEquals("load", load(GDT, "", "ad1").getString("evt"));
    }

    @Test
    public void loadErrors() throws Exception {
        // Each load creates a new uuid, so event 1 is always that ad's own first event.
        assertError(-5001, load(GDT, UNIAD, null));
        assertError(-5002, load(GDT, UNIAD, "ad2"));
        assertError(-5002, load(GDT, "{ad1:{_psp_:'gdt',gdt:'slot1'}}", "ad1"));
        ADHandler.queueReply(new JSONObject("{data:{uniad:{}}}"));
        assertError(-5002, load(GDT, "", "ad1"));
        // An empty _psp_ and one holding only dcloud and an empty entry both give -5003; a
        // provider that is not packaged, such as csj, gives -5004.
        assertError(-5003, load(GDT, "{adpids:{ad1:{_psp_:'',gdt:'slot1'}}}", "ad1"));
        assertError(-5003, load(GDT, "{adpids:{ad1:{_psp_:'dcloud,',gdt:'slot1'}}}", "ad1"));
        assertError(-5004, load(GDT, "{adpids:{ad1:{_psp_:'csj',csj:'c1'}}}", "ad1"));
        // No ad is queued: GDT answers "no ad", and the message lists each provider tried.
        assertTrue(assertError(-5005, load(GDT, UNIAD, "ad1")).endsWith(" gdt:1000,"));
        // Without an app key nothing is requested, and the provider is listed with no code.
        assertTrue(assertError(-5005, load("", UNIAD, "ad1")).endsWith(" gdt"));
        // A failed pull reports http: and the reply as -5007; with no reply queued, the next pull
        // gives "no config".
        ADHandler.queueReply("404");
        assertEquals("http:404", assertError(-5007, load(GDT, "", "ad1")));
        assertEquals("no config", assertError(-5007, load(GDT, "", "ad1")));
    }

    @Test
    public void showNeedsALoadedAd() throws Exception {
        mPage.save("gdt", GDT, "uniad", UNIAD);
        String uuid = create("ad1");
        mPage.execute("show", uuid);
        assertError(-5006, event(uuid, 1));

        RewardVideoAD.queue();
        mPage.execute("load", uuid);
        // Waits for the load event, the second on this uuid after the earlier -5006.
        event(uuid, 2);
        mPage.execute("destroy", uuid);
        mPage.execute("show", uuid);
        assertError(-5006, event(uuid, 3));
    }
}
