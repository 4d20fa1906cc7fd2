/*
 * Static helpers for the DSP bidding path. One picks a wrapper for a raw ad object by asking each
 * converter type in turn whether it can handle it. The others turn a bid price into a sort price
 * or compare it with a floor, both taken from a slot item config. Each price helper treats a null
 * config as no rule: the price is kept as is, or is never lower than a floor.
 */
package com.elvenor.advlib.trdparty.unionset.common;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.trdparty.unionset.adapter.adx.CpcAdConvertor;
import com.elvenor.advlib.trdparty.unionset.adapter.adx.CpcAdModelWrapper;
import com.elvenor.advlib.trdparty.unionset.adapter.gdt.GDTAdConvertor;
import com.elvenor.advlib.trdparty.unionset.adapter.gdt.GDTAdModelWrapper;
import com.elvenor.advlib.trdparty.unionset.adapter.toutiao.TouTiaoAdConvertor;
import com.elvenor.advlib.trdparty.unionset.adapter.toutiao.TouTiaoAdModelWrapper;
import com.elvenor.advlib.trdparty.unionset.network.SlotIDItemConfigEntity;

import java.util.ArrayList;

public class DspAdModelAdapter {

    /**
     * 获取当前对象对应的处理类实例
     */
    public static IDspAdModelWrapper getCurAdModelWrapper(Object adModel) {

        IDspAdModelWrapper adModelWrapper = null;

        // Checks run in a fixed order and the first converter that accepts the object wins, so an
        // object that two of them accept gets the earlier wrapper.
        if (adModel != null) {
            if (TouTiaoAdConvertor.canHandleAd(adModel)) {
                adModelWrapper = new TouTiaoAdModelWrapper(adModel);
            } else if (CpcAdConvertor.canHandleAd(adModel)) {
                // The ADX model arrives either as one AdsObject or as a list. From a list only
                // element 0 is wrapped, so the list must hold at least one AdsObject.
                if(adModel instanceof AdsObject)
                    adModelWrapper = new CpcAdModelWrapper((AdsObject) adModel);
                else
                    adModelWrapper = new CpcAdModelWrapper((AdsObject) ((ArrayList)adModel).get(0));
            } else if (GDTAdConvertor.canHandleAd(adModel)) {
                adModelWrapper = new GDTAdModelWrapper(adModel);
            }
        }

        // Null when adModel is null or when no converter accepts it.
        return adModelWrapper;
    }

    public static int getSortPrice(int srcPrice, SlotIDItemConfigEntity itemConfigEntity){

        int result = srcPrice;
        if(itemConfigEntity != null){
            // The discount is a percentage, and the product is taken before dividing so integer
            // math keeps precision. For example, discount 80 on 500 gives 40000/100 = 400, and
            // discount 33 on 10 gives 330/100 = 3, truncated.
            result = itemConfigEntity.getDiscount() * srcPrice / 100;
        }

        return result;
    }

    /**
     * 是否低于底价
     */
    public static boolean isLowerThanLimitPrice(int srcPrice, SlotIDItemConfigEntity itemConfigEntity){
        if(itemConfigEntity != null){
            // The comparison is strict, so a price equal to the floor passes: 300 against a limit
            // of 300 returns false.
            return srcPrice < itemConfigEntity.getLimitPrice();
        }

        return false;
    }

    /**
     * 是否低于Dsp底价
     */
    public static boolean isLowerThanLimitPrice4Dsp(int srcPrice, SlotIDItemConfigEntity itemConfigEntity){
        if(itemConfigEntity != null){
            // Same strict rule as above, but against the coin floor CPM instead of the limit
            // price.
            return srcPrice < itemConfigEntity.getCoinFloorCpm();
        }

        return false;
    }
}
