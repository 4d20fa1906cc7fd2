/*
 * Both constructor arguments go unchanged to AbsAdConvertor; canHandleAd is a static type check on
 * an ad model.
 */
package com.elvenor.advlib.trdparty.unionset.adapter.adx;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.trdparty.unionset.common.AbsAdConvertor;
import com.elvenor.advlib.trdparty.unionset.network.AdInfoEntity;

import java.util.ArrayList;

public class CpcAdConvertor extends AbsAdConvertor {

    public CpcAdConvertor(AdInfoEntity observerEntity, AdRequestParam requestParam) {
        super(observerEntity, requestParam);
    }

    /**
     * An AdsObject, or an ArrayList that holds only AdsObjects.
     */
    public static boolean canHandleAd(Object adModel) {
        if (adModel instanceof ArrayList) {
            // An empty list passes, and any other item, null included, fails since instanceof is
            // false for null.
            for (Object item : (ArrayList) adModel) {
                if (!(item instanceof AdsObject)) {
                    return false;
                }
            }
            return true;
        }
        // A null model gives false.
        return adModel instanceof AdsObject;
    }
}
