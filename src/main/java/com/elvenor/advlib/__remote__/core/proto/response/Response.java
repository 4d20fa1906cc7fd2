/*
 * unMarshal fails with JSONException when the text isn't a JSON object or an ads element isn't an
 * object; a missing ads array gives an empty list.
 */
package com.elvenor.advlib.__remote__.core.proto.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's answer: {"code":0,"ads":[ad,...]}. Each ad keeps a reference to it.
 */
public class Response {

    public List<AdsObject> ads = new ArrayList<>();

    public static Response unMarshal(String json) throws JSONException {
        Response response = new Response();
        JSONArray ads = new JSONObject(json).optJSONArray("ads");
        for (int i = 0; ads != null && i < ads.length(); i++) {
            // Passing response lets each ad reach its siblings through getAds.
            response.ads.add(AdsObject.unMarshal(ads.getJSONObject(i), response));
        }
        return response;
    }
}
