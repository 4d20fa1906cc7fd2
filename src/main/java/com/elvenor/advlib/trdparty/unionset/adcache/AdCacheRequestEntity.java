/*
 * Holds request state for one dsp slot in AdCacheManager. A posting flag blocks new preloads while
 * it is true. The last request param and slot config, stored by poll, let the heartbeat replay a
 * preload.
 */
package com.elvenor.advlib.trdparty.unionset.adcache;

import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.trdparty.unionset.network.SlotIDItemConfigEntity;

public class AdCacheRequestEntity {

    private boolean isPosting;//是否正在请求广告

    private AdRequestParam lastAdRequestParam;

    private SlotIDItemConfigEntity lastSlotIDItemConfigEntity;

    public boolean isPosting() {
        return isPosting;
    }

    public void setPosting(boolean posting) {
        isPosting = posting;
    }

    public AdRequestParam getLastAdRequestParam() {
        return lastAdRequestParam;
    }

    public SlotIDItemConfigEntity getLastSlotIDItemConfigEntity() {
        return lastSlotIDItemConfigEntity;
    }

    public void setLastAdRequestParam(AdRequestParam lastAdRequestParam) {
        this.lastAdRequestParam = lastAdRequestParam;
    }

    public void setLastSlotIDItemConfigEntity(SlotIDItemConfigEntity lastSlotIDItemConfigEntity) {
        this.lastSlotIDItemConfigEntity = lastSlotIDItemConfigEntity;
    }

    /**
     * This stays true until poll has stored both values, and the heartbeat skips the slot while it
     * does.
     */
    public boolean isLastEmpty() {
        return lastAdRequestParam == null || lastSlotIDItemConfigEntity == null;
    }
}
