/*
 * Binds a TT ad model, held in an AdInfoEntity, and its request to AbsAdConvertor, and tells by
 * type whether a model belongs to this convertor.
 */
package com.elvenor.advlib.trdparty.unionset.adapter.toutiao;

import com.belratia.sdk.api.TTNativeOb;
import com.belratia.sdk.api.TTRewardVideoOb;
import com.belratia.sdk.api.TTSplashOb;
import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.trdparty.unionset.common.AbsAdConvertor;
import com.elvenor.advlib.trdparty.unionset.network.AdInfoEntity;

public class TouTiaoAdConvertor extends AbsAdConvertor {

    public TouTiaoAdConvertor(AdInfoEntity observerEntity, AdRequestParam requestParam) {
        super(observerEntity, requestParam);
    }

    /**
     * Native, reward-video and splash objects pass; null and every other type, GDT ones included,
     * return false.
     */
    public static boolean canHandleAd(Object adModel) {
        return adModel instanceof TTNativeOb || adModel instanceof TTRewardVideoOb || adModel instanceof TTSplashOb;
    }
}
