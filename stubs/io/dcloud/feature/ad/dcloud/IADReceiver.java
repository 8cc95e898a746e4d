/*
 * Stand-in for the app runtime's own ad network client, an ad service that is not rebuilt here:
 * it answers only with what a caller queued.
 */
package io.dcloud.feature.ad.dcloud;

import org.json.JSONObject;

public interface IADReceiver {
    void onReceiver(JSONObject json);

    /** msg is an HTTP status such as "404", or the text of another error. */
    void onError(String type, String msg);
}
