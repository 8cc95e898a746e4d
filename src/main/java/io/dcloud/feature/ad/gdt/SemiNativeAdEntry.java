/*
 * Holds one feed ad's display fields, set through `Builder` and turned into a `JSONObject` by
 * `getJSONObject`. Fields the builder never sets stay 0 or null. The JSON maps numeric action and
 * show-mode codes to names. The `adpid` and `dcloudAdpid` values are not written to the JSON and
 * are read only through their getters, together with `__id`.
 */
package io.dcloud.feature.ad.gdt;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SemiNativeAdEntry {

    private final List<String> imgs;
    private final String img;
    private final String buttonText;
    private final float imgWidth;
    private final float imgHeight;
    private final String provider;
    private String sourceIcon;
    private int sourceId;
    private String title;
    private String description;
    private String logo;
    private int actionType;
    private int __id;
    private int showMode;
    private String adpid;
    private String dcloudAdpid;

    /**
     * Copies every builder field, so later calls on the builder do not change an entry that has
     * already been built.
     */
    private SemiNativeAdEntry(Builder builder) {
        imgs = builder.imgs;
        img = builder.img;
        buttonText = builder.buttonText;
        imgWidth = builder.imgWidth;
        imgHeight = builder.imgHeight;
        provider = builder.provider;
        sourceIcon = builder.sourceIcon;
        sourceId = builder.sourceId;
        title = builder.title;
        description = builder.description;
        logo = builder.logo;
        actionType = builder.actionType;
        __id = builder.__id;
        showMode = builder.showMode;
        adpid = builder.adpid;
        dcloudAdpid = builder.dcloudAdpid;
    }

    public int get__id() {
        return __id;
    }

    public String getAdpid() {
        return adpid;
    }
    public String getDcloudAdpid() {
        return dcloudAdpid;
    }

    /**
     * Each setter returns the builder so calls can be chained; fields that are left unset keep
     * Java defaults, which serialize as 0, "other" or no key.
     */
    public static class Builder {
        private List<String> imgs;
        private String img;
        private String buttonText;
        private float imgWidth;
        private float imgHeight;
        private String provider;
        private String sourceIcon;
        private int sourceId;
        private String title;
        private String description;
        private String logo;
        private int actionType;
        private int __id;
        private int showMode;
        private String adpid;
        private String dcloudAdpid;

        public Builder showMode(int showMode) {
            this.showMode = showMode;
            return this;
        }

        public Builder imgs(List<String> imgs) {
            this.imgs = imgs;
            return this;
        }

        public Builder img(String img) {
            this.img = img;
            return this;
        }

        public Builder buttonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder imgWidth(float imgWidth) {
            this.imgWidth = imgWidth;
            return this;
        }

        public Builder imgHeight(float imgHeight) {
            this.imgHeight = imgHeight;
            return this;
        }

        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder sourceIcon(String sourceIcon) {
            this.sourceIcon = sourceIcon;
            return this;
        }

        public Builder sourceId(int sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder logo(String logo) {
            this.logo = logo;
            return this;
        }

        public Builder actionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder __id(int __id) {
            this.__id = __id;
            return this;
        }

        public Builder adpid(String adpid) {
            this.adpid = adpid;
            return this;
        }
        public Builder dcloudAdpid(String dcloudAdpid) {
            this.dcloudAdpid = dcloudAdpid;
            return this;
        }

        public SemiNativeAdEntry build() {
            return new SemiNativeAdEntry(this);
        }
    }

    public JSONObject getJSONObject(){
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so any null string or list is
            // simply absent from the output.
            jsonObject.put("imgs", imgs == null ? null : new JSONArray(imgs));
            jsonObject.put("img", img);
            jsonObject.put("buttonText", buttonText);
            // The float widens to double; a NaN or infinite value makes `put` throw
            // `JSONException`. That exception is caught below, and the object is returned without
            // this key or any key after it.
            jsonObject.put("imgWidth", imgWidth);
            jsonObject.put("imgHeight", imgHeight);
            jsonObject.put("provider", provider);
            jsonObject.put("sourceIcon", sourceIcon);
            jsonObject.put("sourceId", sourceId);
            jsonObject.put("title", title);
            jsonObject.put("description", description);
            jsonObject.put("logo", logo);
            // Only code 1 maps to "download"; every other code, including an unset 0, becomes
            // "other".
            switch (actionType){
                case 1:
                    jsonObject.put("actionType", "download");
                    break;
                default:
                    jsonObject.put("actionType", "other");
                    break;
            }
            jsonObject.put("__id", __id);
            // 1 gives "large", 2 "video", 3 "multiple" and 4 "small"; any other code, including an
            // unset 0, gives "other".
            switch (showMode){
                case 4:
                    jsonObject.put("showMode", "small");
                    break;
                case 1:
                    jsonObject.put("showMode", "large");
                    break;
                case 3:
                    jsonObject.put("showMode", "multiple");
                    break;
                case 2:
                    jsonObject.put("showMode", "video");
                    break;
                default:
                    jsonObject.put("showMode", "other");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
