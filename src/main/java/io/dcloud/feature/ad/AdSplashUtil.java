/*
 * Stores the ad settings as string entries in the SP bundle named by ADHandler.AdTag, and reads
 * them back as JSON. Provider ids come from one entry's fields, and the per-adpid routing comes
 * from the "uniad" entry. Any read that finds nothing, or finds text that is not JSON, gives "" or
 * null rather than throwing. The two Context helpers give the app's icon and label for the splash.
 */
package io.dcloud.feature.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.feature.ad.dcloud.ADHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The ad settings, kept in the SP bundle ADHandler.AdTag, and the app's icon and name for the
 * splash.
 */
public class AdSplashUtil {

    /**
     * Saves every entry of ops as a setting. A provider's entry, such as "gdt", is a JSON object
     * of its ids; "uniad" is the config as pulled, its "adpids" mapping each adpid to {"_psp_":
     * providers in order, "_type_", and each provider's slot id}.
     */
    public static void saveOperate(Context context, String appid, HashMap ops) {
        // ops is a raw HashMap. Every key and value is stored as String.valueOf, so a null value
        // is stored as the text "null". Later reads of that entry fail to parse and fall to "" or
        // null. Each key overwrites the earlier entry of the same name.
        for (Object entry : ops.entrySet()) {
            Map.Entry setting = (Map.Entry) entry;
            SP.setBundleData(ADHandler.AdTag, String.valueOf(setting.getKey()), String.valueOf(setting.getValue()));
        }
    }

    /**
     * Field name of the JSON object saved under tag, "" when either is missing. For example
     * getAppKey("UNIAD_GDT_APPID", "gdt") reads {"UNIAD_GDT_APPID": ...} saved as "gdt".
     */
    public static String getAppKey(String name, String tag) {
        try {
            // Any exception while reading or parsing gives "". optString gives "" for a field that
            // is missing from an object that does parse.
            return new JSONObject(SP.getBundleData(ADHandler.AdTag, tag)).optString(name);
        } catch (Exception e) {
            return "";
        }
    }

    /** Read as getAppKey reads. */
    public static String getSplashAdpId(Context context, String tag, String name) {
        // The argument order is swapped from getAppKey's: the tag comes before the name.
        return getAppKey(name, tag);
    }

    /** The saved "uniad" setting, or null when there is none. */
    public static JSONObject getUniad() {
        try {
            // A missing or non-JSON entry is swallowed into null.
            return new JSONObject(SP.getBundleData(ADHandler.AdTag, "uniad"));
        } catch (Exception e) {
            return null;
        }
    }

    /** The JSON text of the adpid's entry in "uniad"'s "adpids", or null when there is none. */
    public static String getAdpId(IApp app, String adpid) {
        // Each missing level gives null. For example, an adpid absent from "adpids" gives null,
        // which the feature reports to the page as error -5001 in FeedAdTest.
        JSONObject uniad = getUniad();
        JSONObject adpids = uniad == null ? null : uniad.optJSONObject("adpids");
        JSONObject entry = adpids == null ? null : adpids.optJSONObject(adpid);
        return entry == null ? null : entry.toString();
    }

    public static Drawable getApplicationIcon(Context context) {
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }

    public static String getApplicationName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
