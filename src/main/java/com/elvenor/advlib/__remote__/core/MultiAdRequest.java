/*
 * invokeADV sends the slot id, ad count and signed-in member id to the ad server through HttpLite,
 * then on the main thread turns the answer into a MultiAdObject for the listener or into a failure
 * message.
 */
package com.elvenor.advlib.__remote__.core;

import com.elvenor.advlib.__remote__.core.proto.qukan.KeyAccountLibUser;
import com.elvenor.advlib.__remote__.core.proto.response.Response;
import com.elvenor.advlib.__remote__.ui.incite.HttpLite;
import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.core.IMultiAdRequest;

import java.util.Map;

/**
 * Asks the ad server for the request's slot and count; the request's listener hears the answer.
 */
public class MultiAdRequest implements IMultiAdRequest {

    private static final String AD_SERVER_URL = "http://api.adsdk.example/v1/ads";

    @Override
    public void invokeADV(AdRequestParam adRequestParam) {
        // Read once into a final local so the callback can reach it when the answer arrives.
        final AdRequestParam.ADLoadListener listener = adRequestParam.getAdLoadListener();
        Map<String, Object> queryMap = new ICliUtils.MapFactory<String, Object>()
                .append("adslotid", adRequestParam.getAdslotID())
                .append("adcount", adRequestParam.getAdCount())
                .append("member_id", new KeyAccountLibUser(ICliUtils.ContextUtil.getAppContext()).member_id)
                .getMap();
        HttpLite.get().doGet(ICliFactory.getUrlHttp2HttpsSmall(AD_SERVER_URL), queryMap, new HttpLite.HttpCallback<String>() {
            @Override
            public void onSuccess(String json) {
                Response response;
                try {
                    response = Response.unMarshal(json);
                } catch (Exception e) {
                    // Parse errors take the same path as network errors, so the listener sees one
                    // kind of failure.
                    onFail(e);
                    return;
                }
                // An empty array and a missing ads key both end here.
                if (response.ads.isEmpty()) {
                    listener.onAdFailed("no ad");
                } else {
                    listener.onADLoaded(new MultiAdObject(response));
                }
            }

            @Override
            public void onFail(Exception ex) {
                super.onFail(ex);
                // String.valueOf turns an exception without a message into "null".
                listener.onAdFailed(String.valueOf(ex.getMessage()));
            }
        });
    }
}
