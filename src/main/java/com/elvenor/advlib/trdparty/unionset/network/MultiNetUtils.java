/*
 * Fills AdCacheManager's per-dsp-slot queues for one ad slot by asking each cache dsp slot's SDK
 * loader, then clears the slot's posting flag once every loader has answered. invokeADV reads the
 * list from BidddingConfig and starts one load per dsp slot; each listener hands its models to
 * onDspAnswered, which wraps them in AdInfoEntity objects, enqueues them and counts the answer
 * down on an AtomicInteger all the listeners share. getHandler lazily makes one Handler on the
 * main looper.
 */
package com.elvenor.advlib.trdparty.unionset.network;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belratia.sdk.api.TTNativeOb;
import com.belratia.sdk.api.TTObLoader;
import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.trdparty.unionset.adcache.AdCacheManager;
import com.elvenor.advlib.trdparty.unionset.common.DspAdModelAdapter;
import com.elvenor.advlib.trdparty.unionset.common.IDspAdModelWrapper;
import com.qq.e.ads.nativ.NativeADLoader;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the dsps' SDKs for ads.
 */
public class MultiNetUtils {

    private static Handler sHandler;

    /**
     * synchronized so two first callers cannot each build a Handler; the Handler always posts to
     * the main looper, whichever thread asks for it.
     */
    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    /**
     * A preload loads every cache dsp slot of the request's slot from its SDK into the cache, and
     * clears the slot's posting flag once each dsp slot has answered. Only preloads come here.
     */
    public static void invokeADV(AdRequestParam adRequestParam, boolean preload) {
        if (!preload) {
            return;
        }
        final String adSlotID = adRequestParam.getAdslotID();
        List<SlotIDItemConfigEntity> itemList = BidddingConfig.getInstance().getDspCacheList(adSlotID);
        // Set to the full count before any load starts, so even a loader that answers at once
        // cannot reach zero early.
        final AtomicInteger waiting = new AtomicInteger(itemList.size());
        // With no dsp slots no listener runs, so the posting flag has to be cleared here or
        // nothing would clear it.
        if (itemList.isEmpty()) {
            AdCacheManager.getInstance().resetRequestStatus(adSlotID, false);
        }
        for (final SlotIDItemConfigEntity item : itemList) {
            // Every dsp name other than DSP_GDT goes to the TT loader.
            if (BidddingConfig.DSP_GDT.equals(item.getDspName())) {
                NativeADLoader.loadAD(item.getSlotid(), new NativeADLoader.Listener() {
                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> ads) {
                        // Copying into a List<Object> lets both SDKs' result lists share
                        // onDspAnswered.
                        onDspAnswered(adSlotID, item, new ArrayList<Object>(ads), waiting);
                    }
                });
            } else {
                TTObLoader.loadNativeOb(item.getSlotid(), new TTObLoader.NativeObListener() {
                    @Override
                    public void onNativeObLoad(List<TTNativeOb> obs) {
                        onDspAnswered(adSlotID, item, new ArrayList<Object>(obs), waiting);
                    }
                });
            }
        }
    }

    private static void onDspAnswered(String adSlotID, SlotIDItemConfigEntity item, List<Object> ads, AtomicInteger waiting) {
        List<AdInfoEntity> adInfoList = new ArrayList<>();
        for (Object ad : ads) {
            IDspAdModelWrapper wrapper = DspAdModelAdapter.getCurAdModelWrapper(ad);
            AdInfoEntity adInfo = new AdInfoEntity();
            adInfo.setAdModel(ad);
            adInfo.setItemConfigEntity(item);
            // The SDK price goes through getSortPrice with this dsp slot's discount; in
            // AdCacheManagerTest a GDT price of 500 at discount 90 sorts as 450.
            adInfo.setCpm(DspAdModelAdapter.getSortPrice(wrapper.getPrice(), item));
            adInfo.setFilterSDK(wrapper.isFilterSDK());
            adInfo.setCacheEnable(true);
            // Monotonic time since boot, the same clock AdCacheManagerTest stamps createTime with,
            // so wall-clock changes do not age an ad.
            adInfo.setCreateTime(SystemClock.elapsedRealtime());
            adInfoList.add(adInfo);
        }
        // Queued under the dsp slot ID, not the ad slot, so each dsp slot keeps its own queue.
        AdCacheManager.getInstance().enqueue(item.getSlotid(), adInfoList);
        // Only the last answer reaches zero: with two dsp slots the first leaves 1 and the second
        // clears the flag, even when it brought no ads.
        if (waiting.decrementAndGet() == 0) {
            AdCacheManager.getInstance().resetRequestStatus(adSlotID, false);
        }
    }
}
