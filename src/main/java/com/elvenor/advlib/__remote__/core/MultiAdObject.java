/*
 * Wraps one parsed Response and turns its ads into ICliBundles for the views; each bundle carries
 * the ad's JSON so AdsObject.fromICliBundle can rebuild the ad later.
 */
package com.elvenor.advlib.__remote__.core;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.response.Response;
import com.elvenor.advlib.core.ICliBundle;
import com.elvenor.advlib.core.IMultiAdObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of one answer of the ad server.
 */
public class MultiAdObject implements IMultiAdObject {

    private final Response response;

    public MultiAdObject(Response response) {
        this.response = response;
    }

    /**
     * One bundle per ad, in the server's order.
     */
    public List<ICliBundle> convert2ICliBundleList() {
        // A fresh list and fresh bundles on every call; nothing is shared between calls.
        List<ICliBundle> list = new ArrayList<>();
        for (AdsObject ad : response.ads) {
            ICliBundle bundle = new ICliBundle();
            bundle.title = ad.getTitle();
            // An ad without material gets an empty description, never null.
            bundle.desc = ad.native_material == null ? "" : ad.native_material.desc;
            bundle.imageUrls.addAll(ad.getBmpUrlList());
            bundle.adJson = ad.marshal().toString();
            list.add(bundle);
        }
        return list;
    }
}
