/*
 * Runs the ad feature and the encrypted-resource reader once each, end to end, and prints what the
 * page and the runtime get back. The ad settings are saved first, because every later request
 * reads them back from the SP bundle. Each provider response is queued before the call that
 * consumes it. Page callbacks can arrive off the calling thread, so PageHost.callbacks waits for
 * them. The splash only moves forward when the main looper is idled.
 */
package io.dcloud.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import io.dcloud.encryption.EncryptedResourceManager;
import io.dcloud.encryption.KeyProvider;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.IOUtil;
import io.dcloud.feature.ad.PageHost;
import io.dcloud.feature.ad.gdt.AdGdtFeatureImpl;
import io.dcloud.feature.ad.gdt.AdGdtHandler;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the app runtime that loads the ad feature, as a page and the runtime would use it, and
 * prints what they get back. Start it with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // Prints each callback and then passes it on, so the callback is still kept in mCallbacks
        // for callbacks() to find.
        PageHost page = new PageHost() {
            @Override
            public void deliverCallback(String pCallback) {
                System.out.println("  page callback: " + pCallback);
                super.deliverCallback(pCallback);
            }
        };
        // The host's own Activity is the context for save, the splash handler and the feature's
        // view creation.
        Activity activity = page.mActivity;

        // The app's ad settings, as the runtime saves them.
        HashMap<String, String> settings = new HashMap<>();
        settings.put("appid", "app1");
        // A provider's entry is a JSON object of ids. For example,
        // AdSplashUtil.getAppKey("UNIAD_GDT_APPID", "gdt") reads "gdt-app-key" from it.
        settings.put("gdt", "{\"UNIAD_GDT_APPID\":\"gdt-app-key\",\"UNIAD_GDT_SPLASH\":\"splash-slot\"}");
        settings.put("_adpid_", "{\"UNIAD_SPLASH_ADPID\":\"splash-adpid\"}");
        // reward1 and feed1 both name gdt in _psp_, each with its own slot. feed1's _type_
        // "custom" asks for self-rendered ads, which come from NativeUnifiedAD's queue, as
        // FeedAdTest's custom1 does.
        settings.put("uniad", "{\"adpids\":{\"reward1\":{\"_psp_\":\"gdt\",\"gdt\":\"reward-slot\"},"
                + "\"feed1\":{\"_psp_\":\"gdt\",\"gdt\":\"feed-slot\",\"_type_\":\"custom\"}}}");
        // This must run before any page request, since the modules read the app key and the adpids
        // from these saved settings.
        AdGdtFeatureImpl.doForAdFeature("save", new Object[]{activity, "app1", settings});

        // What the ad service is to serve.
        RewardVideoAD.queue();
        // One self-rendered ad with a 1280 x 720 picture, taken by the getAds call with count 1
        // below.
        NativeUnifiedAD.queue(new NativeUnifiedADData(new JSONObject("{title:'Big sale',desc:'All shoes half price',"
                + "adPatternType:1,imgUrl:'file:///sdcard/shoes.png',pictureWidth:1280,pictureHeight:720,ctaText:'Open'}")));
        SplashAD.queue();

        System.out.println("getProviders");
        // getProviders answers through execute's return value, not through a callback.
        System.out.println("  returns " + page.execute("getProviders", "providers"));

        System.out.println("rewarded video: RewardedVideoAd, load, show");
        page.execute("RewardedVideoAd", "reward-uuid", "{\"adpid\":\"reward1\"}", "reward");
        // The "reward" callback id was given when the ad was created; load adds one callback to
        // it, and show adds a second.
        page.execute("load", "reward-uuid");
        page.callbacks("reward", 1);
        page.execute("show", "reward-uuid");
        page.callbacks("reward", 2);

        System.out.println("feed ad: getAds, createAdView, renderingBind, measureAdHeight");
        page.execute("getAds", "feed", "{\"adpid\":\"feed1\",\"count\":1,\"width\":\"300\"}");
        // The first ad of the callback's message.ads. Its JSON is passed back unchanged, so that
        // renderingBind and measureAdHeight can find the loaded ad it names.
        JSONObject ad = page.callbacks("feed", 1).get(0).getJSONObject("message").getJSONArray("ads").getJSONObject(0);
        page.execute("createAdView", "view-id", "view-uuid", "{\"left\":0,\"top\":0,\"width\":300}", "UniAdView");
        page.execute("renderingBind", "view-id", "view-uuid", ad.toString());
        // The height comes back as a quoted string in page units, as FeedAdTest's measure checks
        // show.
        System.out.println("  measureAdHeight(300) returns " + page.execute("measureAdHeight", "300", ad.toString()));

        System.out.println("GDT splash: onAppCreate, pull, onCreateSplash, onWillCloseSplash");
        AdGdtFeatureImpl.doForAdFeature("onAppCreate", activity);
        AdGdtHandler handler = new AdGdtHandler();
        handler.onCreate(activity);
        handler.pullAds(activity);
        View splash = handler.onCreateSplash(activity, "app1", (type, args) -> {
            System.out.println("  runtime callback: onCallBack(" + type + ", " + args + ")");
            return null;
        });
        // Runs the work the splash posted to the main looper before the runtime says it will close
        // the splash.
        shadowOf(Looper.getMainLooper()).idle();
        AdGdtFeatureImpl.doForAdFeature("onWillCloseSplash", new Object[]{activity, "app1", splash});
        System.out.println("  app started; the splash waits for its ad to end");
        // Advances the looper's clock by the splash's show time, so that its ad ends and the
        // splash can close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAD.SHOW_MILLIS));

        System.out.println("encrypted resources: openResourceStream");
        File apps = Files.createTempDirectory("apps").toFile();
        // openResourceStream looks for an app's files under this path plus the appid plus "/www".
        // It is set with a trailing slash, as EncryptedResourceTest also does.
        BaseInfo.sCacheFsAppsPath = apps + "/";
        File www = new File(apps, "app1/www");
        www.mkdirs();
        Files.write(new File(www, "plain.html").toPath(), "<p>a plain page</p>".getBytes());
        String key = "0123456789abcdef";
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The 16-byte key selects AES-128. The IV must be KeyProvider's, because the reader
        // decrypts with that same IV.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(KeyProvider.getAesIv().getBytes()));
        Files.write(new File(www, "secret.html").toPath(), cipher.doFinal("<p>an encrypted page</p>".getBytes()));
        // Only secret.html gets a key entry, so plain.html is read back as it lies on disk.
        EncryptedResourceManager.loadResourceKeys("app1", new JSONObject("{resources:{'secret.html':{algorithm:'AES',key:'" + key + "'}}}"));
        for (String name : new String[]{"plain.html", "secret.html"}) {
            // Each file is asked for by its full path, with the page acting as the app.
            byte[] data = IOUtil.getBytes(EncryptedResourceManager.openResourceStream(www + "/" + name, page));
            System.out.println("  " + name + ": " + new String(data));
        }
    }
}
