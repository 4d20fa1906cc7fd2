/*
 * Mutable holder for one ad result: the raw ad object, its slot item config, and bidding figures
 * such as ecpm, cpm and an income source. It also holds a ranking count, response id, search id,
 * creation time and two flags. Every field is set and read through plain getters and setters with
 * no checks or defaults, so objects and strings stay null and numbers zero or false until set.
 * AbsAdConvertor reads the ad object and search id from it when a converter is built.
 */
package com.elvenor.advlib.trdparty.unionset.network;

import android.support.annotation.NonNull;

public class AdInfoEntity {

    /**
     * Untyped, so each consumer must check the runtime type before casting.
     */
    private Object adModel;

    private SlotIDItemConfigEntity itemConfigEntity;

    /** 当前列表中广告数量*/
    private int rankAdCount;

    /**
     * 标志符
     */
    private String responseID;

    /**
     * ecpm
     */
    private int ecpm;

    /**
     * 创建时间戳
     */
    private long createTime;

    private String searchid;

    /** 过滤SDK的标志位*/
    private boolean isFilterSDK;

    /** 是否是预取加载的*/
    private boolean isCacheEnable;

    /**
     * cpm is kept apart from ecpm, and nothing here keeps the two in step.
     */
    private int cpm;
    private int incomeSrc;


    public Object getAdModel() {
        return adModel;
    }

    public void setAdModel(Object adModel) {
        this.adModel = adModel;
    }


    /**
     * Holds null until setItemConfigEntity is called.
     */
    @NonNull
    public SlotIDItemConfigEntity getItemConfigEntity() {
        return itemConfigEntity;
    }

    @NonNull
    public void setItemConfigEntity(SlotIDItemConfigEntity itemConfigEntity) {
        this.itemConfigEntity = itemConfigEntity;
    }

    public int getRankAdCount() {
        return rankAdCount;
    }

    public void setRankAdCount(int rankAdCount) {
        this.rankAdCount = rankAdCount;
    }


    public String getResponseID() {
        return responseID;
    }

    public void setResponseID(String responseID) {
        this.responseID = responseID;
    }

    public int getEcpm() {
        return ecpm;
    }

    public void setEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSearchid() {
        return searchid;
    }

    public void setSearchid(String searchid) {
        this.searchid = searchid;
    }

    public boolean isFilterSDK() {
        return isFilterSDK;
    }

    public void setFilterSDK(boolean filterSDK) {
        isFilterSDK = filterSDK;
    }

    public boolean isCacheEnable() {
        return isCacheEnable;
    }

    public void setCacheEnable(boolean cacheEnable) {
        isCacheEnable = cacheEnable;
    }

    public int getCpm() {
        return cpm;
    }

    public void setCpm(int cpm) {
        this.cpm = cpm;
    }

    public int getIncomeSrc() {
        return incomeSrc;
    }

    public void setIncomeSrc(int incomeSrc) {
        this.incomeSrc = incomeSrc;
    }
}
