/*
 * Adapts an adx AdsObject response to the shared ad model interface. The filter flag and cpm come
 * from its sdkPriceInfo, and description and material type come from native_material. Title and
 * images use the object's own getters.
 */
package com.elvenor.advlib.trdparty.unionset.adapter.adx;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.trdparty.unionset.common.IDspAdModelWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装adx的返回类：AdsObject
 */
public class CpcAdModelWrapper implements IDspAdModelWrapper {
    /**
     * Null is accepted here; the getters that check for it fall back to false, 0, "" or an empty list.
     */
    private AdsObject mAdsObject;

    public CpcAdModelWrapper(AdsObject object) {
        this.mAdsObject = object;
    }

    @Override
    public boolean isFilterSDK() {
        // The object can exist without sdkPriceInfo, so both are checked before filterSDK is read;
        // getPrice uses the same guard for dspCpm.
        return (null != mAdsObject && null != mAdsObject.sdkPriceInfo)
                ? mAdsObject.sdkPriceInfo.filterSDK : false;
    }

    @Override
    public int getPrice() {
        return (null != mAdsObject && null != mAdsObject.sdkPriceInfo)
                ? mAdsObject.sdkPriceInfo.dspCpm : 0;
    }

    @Override
    public String getTitle() {
        return (mAdsObject == null) ? "" : mAdsObject.getTitle();
    }

    @Override
    public String getDes() {
        return (null == mAdsObject || null == mAdsObject.native_material) ? "" : mAdsObject.native_material.desc;
    }

    @Override
    public List<String> getImageList() {
        // Only a null object gives a fresh empty list; otherwise the list is whatever
        // getBmpUrlList returns.
        return (mAdsObject == null) ? new ArrayList<String>() : mAdsObject.getBmpUrlList();
    }

    @Override
    public int convertMaterialType() {
        return (null == mAdsObject || null == mAdsObject.native_material) ? 0 : mAdsObject.native_material.type;
    }

}
