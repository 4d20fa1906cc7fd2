/*
 * Binds an ad model from the com.qq.e SDK, held in an AdInfoEntity, and its request to
 * AbsAdConvertor; canHandleAd lets a caller test a model before choosing this convertor.
 */
package com.elvenor.advlib.trdparty.unionset.adapter.gdt;

import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.trdparty.unionset.common.AbsAdConvertor;
import com.elvenor.advlib.trdparty.unionset.network.AdInfoEntity;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

public class GDTAdConvertor extends AbsAdConvertor {

    public GDTAdConvertor(AdInfoEntity observerEntity, AdRequestParam requestParam) {
        super(observerEntity, requestParam);
    }

    /**
     * instanceof is false for null, so null and models of any other SDK return false.
     */
    public static boolean canHandleAd(Object adModel) {
        return adModel instanceof NativeUnifiedADData || adModel instanceof NativeMediaADData
                || adModel instanceof RewardVideoAD || adModel instanceof NativeADDataRef;
    }
}
