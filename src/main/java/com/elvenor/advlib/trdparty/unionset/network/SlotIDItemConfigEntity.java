/*
 * Holds one dsp slot's switches, cache limits and price settings as unMarshal reads them from an
 * entry of dsp_data; missing keys read as 0 or an empty string, except cache_timeout and discount,
 * which have their own defaults.
 */
package com.elvenor.advlib.trdparty.unionset.network;

import org.json.JSONObject;

/**
 * One dsp slot of an ad slot in the bidding config, read from an entry of "dsp_data".
 */
public class SlotIDItemConfigEntity {

    private String slotid;
    private String dspName;
    private int retryNumber;
    private int isOn;
    private int isCacheOn;
    /**
     * Longest cache queue for this dsp slot; 0 or less means no limit.
     */
    public int cacheSize;
    private int cacheThreshold;
    private long cacheTimeout;
    /** 折扣，百分比 */
    private int discount;
    private int limitPrice;
    private int coinFloorCpm;
    private int isCoinOn;

    public void unMarshal(JSONObject json) {
        slotid = json.optString("slotid");
        dspName = json.optString("dsp_name");
        retryNumber = json.optInt("retry_number");
        isOn = json.optInt("is_on");
        isCacheOn = json.optInt("is_cache_on");
        cacheSize = json.optInt("cache_size");
        cacheThreshold = json.optInt("cache_threshold");
        // Falls back to BidddingConfig.DEFAULT_CACHE_TIMEOUT when absent.
        cacheTimeout = json.optLong("cache_timeout", BidddingConfig.DEFAULT_CACHE_TIMEOUT);
        // Defaults to 100; DspAdModelAdapterTest shows discount 80 turning a price of 123 into a
        // sort price of 98.
        discount = json.optInt("discount", 100);
        // The price floor: with 100, a price of 99 counts as lower and 100 does not.
        limitPrice = json.optInt("limit_price");
        // The coin floor works the same way: with 50, a price of 49 is lower and 50 is not.
        coinFloorCpm = json.optInt("coin_floor_cpm");
        isCoinOn = json.optInt("is_coin_on");
    }

    public String getSlotid() {
        return slotid;
    }

    public String getDspName() {
        return dspName;
    }

    public int getRetryNumber() {
        return retryNumber;
    }

    public int getIsOn() {
        return isOn;
    }

    public int getIsCacheOn() {
        return isCacheOn;
    }

    public int getCacheThreshold() {
        return cacheThreshold;
    }

    public long getCacheTimeout() {
        return cacheTimeout;
    }

    public int getDiscount() {
        return discount;
    }

    public int getLimitPrice() {
        return limitPrice;
    }

    public int getCoinFloorCpm() {
        return coinFloorCpm;
    }

    /**
     * Only exactly 1 counts as on.
     */
    public boolean isCoinOn() {
        return isCoinOn == 1;
    }
}
