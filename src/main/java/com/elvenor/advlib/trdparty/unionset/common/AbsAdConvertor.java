/*
 * Base for ad converters: the constructor takes the ad object and search id from an AdInfoEntity
 * and keeps the request parameters. An ICliBundle can be attached afterwards through its setter.
 * Subclasses call appendCurPageInfo to copy page details from the request's extra bundle into a
 * string map.
 */
package com.elvenor.advlib.trdparty.unionset.common;

import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.core.ICliBundle;
import com.elvenor.advlib.trdparty.unionset.network.AdInfoEntity;

import java.util.Map;

public abstract class AbsAdConvertor implements IAdConvertor{
    protected Object adModel;
    protected AdInfoEntity observerEntity;
    protected String searchId;
    protected AdRequestParam adRequestParam;
    protected ICliBundle iCliBundle;

    /**
     * observerEntity must be non-null. adModel and searchId are read once here, so a later
     * setAdModel or setSearchid on the entity is not seen through these fields.
     */
    public AbsAdConvertor(AdInfoEntity observerEntity, AdRequestParam requestParam){
        this.observerEntity = observerEntity;
        this.adModel = observerEntity.getAdModel();
        this.searchId = observerEntity.getSearchid();
        this.adRequestParam = requestParam;
    }

    public void setICliBundle(ICliBundle iCliBundle) {
        this.iCliBundle = iCliBundle;
    }

    public ICliBundle getICliBundle() {
        return iCliBundle;
    }

    protected void appendCurPageInfo(Map<String,String> extraMap){
        // With no extra bundle the map is left unchanged. Otherwise four keys are written,
        // replacing any earlier values under them: the page numbers as decimal strings, and the
        // channel as an empty string when it is absent.
        if(adRequestParam.getExtraBundle() != null){
            String channel = adRequestParam.getExtraBundle().getString("channel","");
            int curPage = adRequestParam.getExtraBundle().getInt("page_sum");
            int curIndex = adRequestParam.getExtraBundle().getInt("page_index");
            int op = adRequestParam.getExtraBundle().getInt("page_op");
            extraMap.put("opt_current_page",String.valueOf(curPage));
            extraMap.put("opt_current_index",String.valueOf(curIndex));
            extraMap.put("opt_orientation",String.valueOf(op));
            extraMap.put("opt_channel",channel);
        }
    }
}
