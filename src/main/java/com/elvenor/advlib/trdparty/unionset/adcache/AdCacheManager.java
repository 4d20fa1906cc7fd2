/*
 * Keeps price-ordered ad queues keyed by dsp slot id and decides when to preload more. enqueue
 * places each incoming ad by cpm and then trims the queue to the configured size. poll is given a
 * unique slot id, looks up its dsp slots in BidddingConfig, takes the priciest queue head and
 * records the request for each dsp slot. When a queue is low, it marks the slots as posting and
 * calls MultiNetUtils.invokeADV. IntervalRunnable runs as a heartbeat on the MultiNetUtils
 * handler: it drops expired ads, replays stored requests for low queues and reposts itself.
 */
package com.elvenor.advlib.trdparty.unionset.adcache;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elvenor.advlib.__remote__.utils.LogMan;
import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.trdparty.unionset.adapter.adx.CpcAdConvertor;
import com.elvenor.advlib.trdparty.unionset.adapter.gdt.GDTAdConvertor;
import com.elvenor.advlib.trdparty.unionset.adapter.toutiao.TouTiaoAdConvertor;
import com.elvenor.advlib.trdparty.unionset.network.AdInfoEntity;
import com.elvenor.advlib.trdparty.unionset.network.BidddingConfig;
import com.elvenor.advlib.trdparty.unionset.network.MultiNetUtils;
import com.elvenor.advlib.trdparty.unionset.network.SlotIDItemConfigEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds one queue of cached ads per dsp slot id, highest cpm first, with filter ads ahead of all
 * others. cacheMap and requestParamsMap are each guarded by their own lock. Where both are held,
 * cacheMap is taken first.
 */
public class AdCacheManager {

    private static final String TAG = "AdCacheManager";

    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile AdCacheManager instance = null;

    private Map<String, List<AdInfoEntity>> cacheMap = new HashMap<>();//排序、key:dspslotid
    private Map<String, AdCacheRequestEntity> requestParamsMap = new HashMap<>();
    private IntervalRunnable intervalRunnable = new IntervalRunnable();


    private AdCacheManager() {
    }

    public static AdCacheManager getInstance() {

        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Removing pending callbacks first keeps at most one heartbeat scheduled. A time of 0 or less
     * still runs one heartbeat, but that run does not reschedule itself.
     */
    public void startIntervalTime(long time) {
        try {
            MultiNetUtils.getHandler().removeCallbacks(intervalRunnable);
            intervalRunnable.intervalTime = time;
            MultiNetUtils.getHandler().postDelayed(intervalRunnable, time);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 有物料存入队列
     */
    public void enqueue(String dspSlotid, List<AdInfoEntity> alterAdInfoList) {

        // Null or empty lists and an empty slot id are ignored without creating a queue.
        if (null != alterAdInfoList && !alterAdInfoList.isEmpty() && !TextUtils.isEmpty(dspSlotid)) {

            LogMan.d(TAG, "插入物料队列：" + dspSlotid + "， 插入物料队列长度：" + alterAdInfoList.size());

            synchronized (cacheMap) {


                List<AdInfoEntity> queueList = makesureCacheMapEntityNotNull(dspSlotid);

                LogMan.d(TAG, "物料队列 原本长度：" + queueList.size());
                LogMan.d(TAG, "物料队列 原本队列cpm排序：" + printQueueInfo(queueList));

                for (AdInfoEntity adInfoEntity : alterAdInfoList) {
                    //等待被比较对象
                    if (null != adInfoEntity && null != adInfoEntity.getItemConfigEntity()) {

                        // Filter ads go to index 0 without bidding, so when one batch holds
                        // several, the last one ends up first.
                        if (adInfoEntity.isFilterSDK()) {
                            LogMan.d(TAG, "adx 触发一票否决权，不参与竞价直接插入到队列首部");
                            queueList.add(0, adInfoEntity);
                            continue;
                        }

                        if (queueList.isEmpty()) {
                            queueList.add(adInfoEntity);
                            continue;
                        }//如果初始时队列就为空 那么添加即可

                        // The new ad goes before the first entry with an equal or lower cpm that
                        // is not a filter ad, so equal prices put it ahead of older ads. Example:
                        // for queue 50,30,10, a new 30 lands at index 1, giving 50,30,30,10. A new
                        // 5 reaches the last index and is appended.
                        for (int i = 0; i < queueList.size(); i++) {
                            AdInfoEntity queueObserver = queueList.get(i);
                            int queuePrice = queueObserver.getCpm();

                            int alterPrice = adInfoEntity.getCpm();

                            //只有当插入物料的cpm价格>=列表中被对比的cpm价格时才允许插入
                            if (alterPrice >= queuePrice && !queueObserver.isFilterSDK()) {
                                queueList.add(i, adInfoEntity);
                                break;
                            } else {//反之 继续和下一个队列对象对比
                                if (i == queueList.size() - 1) {//如果都对比完了 新的物料的cpm 都低于原来的物料 那么插入到队列最尾部
                                    queueList.add(adInfoEntity);
                                    break;
                                }
                            }
                        }

                    }
                }

                if (!queueList.isEmpty()) {//如果加入新的物料后 队列的长度超出限制，则将会把最低cpm的物料 多余限制长度的部分 移出队列
                    // The limit comes from the config of the head entry, and 0 or less means no
                    // limit. Example: a cacheSize of 3 with 5 entries removes the last 2.
                    int cacheSize = queueList.get(0).getItemConfigEntity().cacheSize;
                    if (cacheSize > 0) {
                        int offset = queueList.size() - cacheSize;
                        if (offset > 0) {
                            LogMan.d(TAG, "移除 多余的长度：" + offset);
                            List<AdInfoEntity> subList = new ArrayList<>(queueList.subList(queueList.size() - offset, queueList.size()));
                            queueList.removeAll(subList);
                        }
                    }

                }
                LogMan.d(TAG, "插入物料队列后  队列总长度：" + queueList.size());
                LogMan.d(TAG, "插入物料队列后 队列cpm排序：" + printQueueInfo(queueList));

            }
        }
    }

    private String printQueueInfo(List<AdInfoEntity> queueList) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < queueList.size(); i++) {
            builder.append(getAdInfo(queueList.get(i)) + "\n");
        }
        return builder.toString();
    }

    /**
     * The converter checks run in order and a later match overwrites an earlier one; the result is
     * used only in log text.
     */
    private String getAdInfo(AdInfoEntity observerEntity) {
        String dspSrc = "";
        String dspSlotid = observerEntity.getItemConfigEntity().getSlotid();
        int ecpm = observerEntity.getCpm();
        if (GDTAdConvertor.canHandleAd(observerEntity.getAdModel())) {
            dspSrc = "GDT";
        }
        if (TouTiaoAdConvertor.canHandleAd(observerEntity.getAdModel())) {
            dspSrc = "TOUTIAO";
        }
        if (CpcAdConvertor.canHandleAd(observerEntity.getAdModel())) {
            dspSrc = "ADX";
        }
        return String.format("dspSlotid:%s,dspSrc:%s,cpm:%d", dspSlotid, dspSrc, ecpm);
    }

    /**
     * 从队列中获取物料 同时删除 cpm 最大的物料
     */
    @Nullable
    public AdInfoEntity poll(String uniqueSlotid, AdRequestParam adRequestParam) {

        AdInfoEntity maxObserverEntity = null;
        // Both locks are taken in the same order as in the heartbeat, cacheMap and then
        // requestParamsMap.
        synchronized (cacheMap) {
        synchronized (requestParamsMap) {

            List<SlotIDItemConfigEntity> slotIDItemConfigEntityList = BidddingConfig.getInstance().getDspCacheList(uniqueSlotid);

            // Only queue heads are compared, with a strict greater-than, so on a tie the dsp slot
            // listed first in the config wins. Example: heads 40, 60, 60 pick the second slot's
            // ad.
            for (SlotIDItemConfigEntity itemConfigEntity : slotIDItemConfigEntityList) {
                List<AdInfoEntity> queueList = cacheMap.get(itemConfigEntity.getSlotid());
                // 如果队列不为空 那么选择第一个物料，与队列最大的dsp ssp进行对比，哪家的价格高取用哪家的第一个物料
                if (queueList != null && !queueList.isEmpty()) {
                    if (maxObserverEntity == null) {
                        maxObserverEntity = queueList.get(0);
                    } else {
                        AdInfoEntity curAdInfoEntity = queueList.get(0);
                        if (curAdInfoEntity.getCpm() > maxObserverEntity.getCpm()) {
                            maxObserverEntity = curAdInfoEntity;
                        }
                    }
                }
            }

            if (maxObserverEntity != null) {
                SlotIDItemConfigEntity itemConfigEntity = maxObserverEntity.getItemConfigEntity();
                // The winner is removed from the queue named by its own config slot id, which is
                // where enqueue put it.
                List<AdInfoEntity> queueList = cacheMap.get(itemConfigEntity.getSlotid());
                if (queueList != null) {
                    queueList.remove(maxObserverEntity);
                    LogMan.d(TAG, "从物料队列移除一个物料: " + getAdInfo(maxObserverEntity));
                }
            }

            // Each configured dsp slot stores this request and its config, which the heartbeat
            // later replays. Here a queue at or below the threshold triggers a preload, while the
            // heartbeat needs it strictly below. Example: with a threshold of 2, a queue of 2
            // triggers a preload here but not in the heartbeat.
            boolean isNeedUpdate = false;
            for (SlotIDItemConfigEntity itemConfigEntity : slotIDItemConfigEntityList) {
                String dspSlotId = itemConfigEntity.getSlotid();
                List<AdInfoEntity> cacheList = makesureCacheMapEntityNotNull(dspSlotId);

                AdCacheRequestEntity adCacheRequestEntity = makesureRequestEntityNotNull(dspSlotId);
                adCacheRequestEntity.setLastAdRequestParam(adRequestParam);
                adCacheRequestEntity.setLastSlotIDItemConfigEntity(itemConfigEntity);

                if (!adCacheRequestEntity.isPosting()) {
                    if (cacheList.size() <= itemConfigEntity.getCacheThreshold()) {
                        //如果发现缓存低于阈值，进行预加载 预加载不负责展示
                        isNeedUpdate = true;
                    }
                }
            }

            // The posting flags are set before invokeADV, so polls and heartbeats skip these slots
            // until resetRequestStatus is called with false.
            if (isNeedUpdate) {
                resetRequestStatus(uniqueSlotid, true);
                LogMan.d(TAG, "检查物料队列长度后，发现缓存低于阈值，进行预加载");
                MultiNetUtils.invokeADV(adRequestParam, true);
            }

            return maxObserverEntity;
        }
        }

    }

    /**
     * Creates and stores an empty list on first use; callers hold the cacheMap lock.
     */
    private List<AdInfoEntity> makesureCacheMapEntityNotNull(String dspSlotid) {
        List<AdInfoEntity> queueList = null;
        if (cacheMap.containsKey(dspSlotid)) {
            queueList = cacheMap.get(dspSlotid);
        } else {
            queueList = new ArrayList<>();
            cacheMap.put(dspSlotid, queueList);
        }
        return queueList;
    }

    /**
     * Creates and stores a request entity on first use; every caller holds the requestParamsMap
     * lock.
     */
    private AdCacheRequestEntity makesureRequestEntityNotNull(String dspSlotid) {
        AdCacheRequestEntity adCacheRequestEntity = null;
        if (requestParamsMap.containsKey(dspSlotid)) {
            adCacheRequestEntity = requestParamsMap.get(dspSlotid);
        } else {
            adCacheRequestEntity = new AdCacheRequestEntity();
            requestParamsMap.put(dspSlotid, adCacheRequestEntity);
        }
        return adCacheRequestEntity;
    }

    /**
     * Sets the same posting flag on every dsp slot configured under the unique slot id. It can be
     * called inside poll and the heartbeat, because Java monitors are reentrant.
     */
    public void resetRequestStatus(String uniqueSlotid, boolean isPosting) {
        synchronized (requestParamsMap) {
            List<SlotIDItemConfigEntity> slotIDItemConfigEntityList = BidddingConfig.getInstance().getDspCacheList(uniqueSlotid);
            for (SlotIDItemConfigEntity itemConfigEntity : slotIDItemConfigEntityList) {
                String dspSlotId = itemConfigEntity.getSlotid();
                AdCacheRequestEntity adCacheRequestEntity = makesureRequestEntityNotNull(dspSlotId);
                adCacheRequestEntity.setPosting(isPosting);
            }
        }
    }

    /**
     * This is an inner class rather than a static one so that it can read the manager's two maps
     * directly.
     */
    class IntervalRunnable implements Runnable {

        /**
         * The interval is set by startIntervalTime and reused here to repost the runnable.
         */
        public long intervalTime;

        @Override
        public void run() {

            LogMan.d(TAG, "触发心跳 ");
            synchronized (cacheMap) {
            synchronized (requestParamsMap) {

                // Only slots that already have a request entity are visited, so a queue that was
                // only enqueued and never polled is not checked for timeouts.
                for (Map.Entry<String, AdCacheRequestEntity> mapEntry : requestParamsMap.entrySet()) {
                    String dspSlotid = mapEntry.getKey();
                    AdCacheRequestEntity requestEntity = mapEntry.getValue();

                    List<AdInfoEntity> queueList = null;
                    if (cacheMap.containsKey(dspSlotid)) {
                        //获取缓存中得列表
                        queueList = cacheMap.get(dspSlotid);
                        LogMan.d(TAG, "触发心跳 检查前物料队列长度：" + queueList.size() + " slotid:" + dspSlotid);

                        // 清理超时的物料
                        Iterator<AdInfoEntity> iterator = queueList.iterator();
                        while (iterator.hasNext()) {
                            AdInfoEntity observerEntity = iterator.next();
                            SlotIDItemConfigEntity slotidItemConfig = observerEntity.getItemConfigEntity();

                            // An ad expires when its age on the elapsedRealtime clock exceeds its
                            // config timeout, and ads without a config never expire. Example: an
                            // ad created at 10000 ms with a timeout of 5000 is removed at 15001
                            // ms.
                            if (slotidItemConfig != null
                                    && SystemClock.elapsedRealtime() - observerEntity.getCreateTime() > slotidItemConfig.getCacheTimeout()) {
                                LogMan.d(TAG, "触发心跳 清理物料：" + getAdInfo(observerEntity));
                                iterator.remove();
                            }
                        }

                        LogMan.d(TAG, "触发心跳 检查后物料队列长度：" + queueList.size() + " slotid:" + dspSlotid);
                    }


                    // A slot is preloaded only when no request is in flight and poll has already
                    // stored a request to replay.
                    if (null != requestEntity
                            && !requestEntity.isPosting()
                            && !requestEntity.isLastEmpty()// 已有上一次请求的参数
                    ) {
                        if (queueList != null && queueList.size() < requestEntity.getLastSlotIDItemConfigEntity().getCacheThreshold()) {
                            //如果发现缓存低于阈值，进行预加载 预加载不负责展示
                            LogMan.d(TAG, "触发心跳后，发现缓存低于阈值，进行预加载 slotid:" + dspSlotid + " 预加载不负责展示");
                            // The stored param's ad slot id serves as the unique slot id, so every
                            // dsp slot under it is marked posting before the request goes out.
                            resetRequestStatus(requestEntity.getLastAdRequestParam().getAdslotID(), true);
                            MultiNetUtils.invokeADV(requestEntity.getLastAdRequestParam(), true);
                        }
                    }
                }
            }
            }

            // The repost happens after both locks are released, keeping the heartbeat running
            // while the interval is positive.
            if (intervalTime > 0) {
                startIntervalTime(intervalTime);
            }

        }

    }

}
