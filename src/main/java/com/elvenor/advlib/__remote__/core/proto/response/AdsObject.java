/*
 * unMarshal reads one ad with org.json's opt getters, so missing keys become empty strings, 0 or
 * false and missing nested objects stay null; marshal writes the same keys back, which lets
 * fromICliBundle rebuild an ad from the JSON a bundle carries. Each ad also keeps the Response it
 * was parsed into, through which it reaches its sibling ads.
 */
package com.elvenor.advlib.__remote__.core.proto.response;

import com.elvenor.advlib.core.ICliBundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One ad of the ad server, read from its JSON and written back by marshal().
 */
public class AdsObject {

    public static class NativeMaterial {
        public String desc;
        public int type;
    }

    public static class SdkPriceInfo {
        public boolean filterSDK;
        public int dspCpm;
    }

    /**
     * Null when the JSON had no native_material object; MultiAdObject then uses an empty
     * description.
     */
    public NativeMaterial native_material;
    /**
     * Null when the JSON had no sdk_price_info object.
     */
    public SdkPriceInfo sdkPriceInfo;
    /**
     * Tells the page an ad opens that it stands for several ads, and which view sent them.
     */
    public String mIsMultiAdsObjType;

    private String title;
    private List<String> bmpUrlList = new ArrayList<>();
    private String searchID;
    private int ideaId;
    private String ideaIdStr;
    /**
     * Flat string map from the stash object; non-string values are stored as their text.
     */
    private Map<String, String> stash = new HashMap<>();
    private Response responseReference;

    public static AdsObject unMarshal(JSONObject json, Response response) {
        AdsObject ad = new AdsObject();
        // Set first so the ad points at the response whose ads list the caller adds it to.
        ad.responseReference = response;
        ad.title = json.optString("title");
        ad.searchID = json.optString("search_id");
        // idea_id is read as an int and idea_id_str as text, kept apart; a missing idea_id gives
        // 0.
        ad.ideaId = json.optInt("idea_id");
        ad.ideaIdStr = json.optString("idea_id_str");
        JSONArray urls = json.optJSONArray("img_urls");
        // The null check in the loop condition makes a missing img_urls array an empty list.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            ad.bmpUrlList.add(urls.optString(i));
        }
        JSONObject material = json.optJSONObject("native_material");
        if (material != null) {
            ad.native_material = new NativeMaterial();
            ad.native_material.desc = material.optString("desc");
            ad.native_material.type = material.optInt("type");
        }
        JSONObject price = json.optJSONObject("sdk_price_info");
        if (price != null) {
            ad.sdkPriceInfo = new SdkPriceInfo();
            ad.sdkPriceInfo.filterSDK = price.optBoolean("filter_sdk");
            ad.sdkPriceInfo.dspCpm = price.optInt("dsp_cpm");
        }
        JSONObject stash = json.optJSONObject("stash");
        if (stash != null) {
            Iterator<String> keys = stash.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                ad.stash.put(key, stash.optString(key));
            }
        }
        return ad;
    }

    /**
     * mIsMultiAdsObjType and the response reference are not written, so an ad rebuilt from this
     * JSON lacks them.
     */
    public JSONObject marshal() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title).put("search_id", searchID).put("idea_id", ideaId)
                    .put("idea_id_str", ideaIdStr).put("img_urls", new JSONArray(bmpUrlList))
                    .put("stash", new JSONObject(stash));
            // Nested objects are written only when present, so an absent one stays absent after a
            // round trip.
            if (native_material != null) {
                json.put("native_material", new JSONObject().put("desc", native_material.desc).put("type", native_material.type));
            }
            if (sdkPriceInfo != null) {
                json.put("sdk_price_info", new JSONObject().put("filter_sdk", sdkPriceInfo.filterSDK).put("dsp_cpm", sdkPriceInfo.dspCpm));
            }
        } catch (JSONException e) {
            // Only a non-finite number throws here, and an ad holds none.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Rebuilds the ad a bundle was made from, as the only ad of a new response; null when the
     * bundle holds no ad.
     */
    public static AdsObject fromICliBundle(ICliBundle iCliBundle) {
        if (iCliBundle == null || iCliBundle.adJson == null) {
            return null;
        }
        try {
            Response response = new Response();
            AdsObject ad = unMarshal(new JSONObject(iCliBundle.adJson), response);
            response.ads.add(ad);
            return ad;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public List<String> getBmpUrlList() {
        // The live list, not a copy; changes show in this ad and in later marshal output.
        return bmpUrlList;
    }

    public String getSearchID() {
        return searchID;
    }

    public int getIdeaId() {
        return ideaId;
    }

    public String getIdeaIdStr() {
        return ideaIdStr;
    }

    public String getStash(String key, String defValue) {
        // containsKey decides, so a stored empty string wins over defValue.
        return stash.containsKey(key) ? stash.get(key) : defValue;
    }

    /**
     * The ads of the response this ad came in, itself among them; null without a response.
     */
    public List<AdsObject> getAds() {
        return responseReference == null ? null : responseReference.ads;
    }

    public Response getResponseReference() {
        return responseReference;
    }
}
