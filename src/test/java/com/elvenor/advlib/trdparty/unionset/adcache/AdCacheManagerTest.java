/*
 * Checks AdCacheManager against slot 7001's config: polls that preload from the SDK loaders, queue
 * order and trimming, the posting flag that holds back a second preload, the heartbeat's expiry
 * and threshold rule, and poll racing the heartbeat. Ads are placed on NativeADLoader and
 * TTObLoader before a preload takes them, and idling the main looper lets the loads answer and
 * enqueue.
 */
package com.elvenor.advlib.trdparty.unionset.adcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.belratia.sdk.api.TTNativeOb;
import com.belratia.sdk.api.TTObLoader;
import com.belratia.sdk.api.model.TTObImage;
import com.elvenor.advlib.TestSupport;
import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.trdparty.unionset.network.AdInfoEntity;
import com.elvenor.advlib.trdparty.unionset.network.BidddingConfig;
import com.elvenor.advlib.trdparty.unionset.network.SlotIDItemConfigEntity;
import com.qq.e.ads.nativ.NativeADLoader;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * Slot 7001 of the stand-in's config caches dsp slots tt-7001 and gdt-7001 (discount 90), each
 * with cacheSize 3 and cacheThreshold 1.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCacheManagerTest {

    private final AdRequestParam param = new AdRequestParam.Builder().adslotID("7001").build();
    private StandInServer server;
    private AdCacheManager cache;
    private SlotIDItemConfigEntity ttItem;
    private SlotIDItemConfigEntity gdtItem;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = TestSupport.startStandIn();
        // The config loads over HTTP; two entries in slot 7001's cache list show it has arrived.
        TestSupport.idleUntil(() -> BidddingConfig.getInstance().getDspCacheList("7001").size() == 2);
        // The tests rely on index 0 being tt-7001 and index 1 gdt-7001, the config's order.
        ttItem = BidddingConfig.getInstance().getDspCacheList("7001").get(0);
        gdtItem = BidddingConfig.getInstance().getDspCacheList("7001").get(1);
        cache = AdCacheManager.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A TT native ad with image mode 3, no images and its price in the extra map.
     */
    private static TTNativeOb tt(int price) {
        return new TTNativeOb("tt", "", 3, Collections.<TTObImage>emptyList(), Collections.<String, Object>singletonMap("price", price));
    }

    /**
     * Carries no ad model, only the dsp slot, cpm, filter flag and create time the cache orders
     * and ages ads by.
     */
    private static AdInfoEntity info(SlotIDItemConfigEntity item, int cpm, boolean filter, long createTime) {
        AdInfoEntity adInfo = new AdInfoEntity();
        adInfo.setItemConfigEntity(item);
        adInfo.setCpm(cpm);
        adInfo.setFilterSDK(filter);
        adInfo.setCreateTime(createTime);
        return adInfo;
    }

    /** What the TouTiao stand-in still holds for tt-7001, that is, what no preload has taken. */
    private static List<TTNativeOb> stillPlaced() {
        List<TTNativeOb> placed = new ArrayList<>();
        // A load takes what it returns, which is why the heartbeat test places tt700 again after
        // calling this.
        TTObLoader.loadNativeOb("tt-7001", placed::addAll);
        shadowOf(Looper.getMainLooper()).idle();
        return placed;
    }

    @Test
    public void pollPreloadsFromTheNetworksAndServesTheBestAd() {
        NativeUnifiedADData gdt500 = new NativeUnifiedADData("g", "", 500, 1, "", null);
        NativeADLoader.place("gdt-7001", gdt500);
        NativeADLoader.place("gdt-7001", new NativeUnifiedADData("g", "", 200, 1, "", null));
        TTObLoader.place("tt-7001", tt(400));

        // The cache starts empty, so the first poll returns null and starts a preload of both dsp
        // slots.
        assertNull(cache.poll("7001", param));
        // Idling delivers the loaders' answers, which enqueue the three placed ads.
        shadowOf(Looper.getMainLooper()).idle();

        // The preload cleared the posting flag, so this poll, which leaves gdt-7001 at its
        // threshold, preloads again and brings the new TouTiao ad.
        TTNativeOb tt900 = tt(900);
        TTObLoader.place("tt-7001", tt900);
        AdInfoEntity best = cache.poll("7001", param);
        assertSame(gdt500, best.getAdModel());
        // At discount 90 the 500 ad sorts as 500 × 90 / 100 = 450.
        assertEquals(450, best.getCpm());
        shadowOf(Looper.getMainLooper()).idle();
        // tt900 arrived with the second preload and outranks everything left.
        assertSame(tt900, cache.poll("7001", param).getAdModel());
    }

    @Test
    public void enqueueOrdersByCpmWithTiesAndFilterAdsFirstAndTrims() throws Exception {
        // A dsp slot with cache_size 5 and default settings, built here instead of taken from the
        // config.
        SlotIDItemConfigEntity sizeFive = new SlotIDItemConfigEntity();
        sizeFive.unMarshal(new JSONObject("{\"slotid\":\"gdt-7001\",\"cache_size\":5}"));
        AdInfoEntity first300 = info(sizeFive, 300, false, 0);
        AdInfoEntity ad500 = info(sizeFive, 500, false, 0);
        AdInfoEntity second300 = info(sizeFive, 300, false, 0);
        AdInfoEntity filter1 = info(sizeFive, 10, true, 0);
        AdInfoEntity ad100 = info(sizeFive, 100, false, 0);
        AdInfoEntity filter2 = info(sizeFive, 5, true, 0);
        cache.enqueue("gdt-7001", Arrays.asList(first300, ad500, second300, filter1, ad100, filter2));

        List<AdInfoEntity> served = new ArrayList<>();
        // Polls until the cache returns null, collecting the order the ads are served in.
        for (AdInfoEntity adInfo; (adInfo = cache.poll("7001", param)) != null; ) {
            served.add(adInfo);
        }
        // Six ads trimmed to five drops the lowest, 100.
        assertEquals(Arrays.asList(filter2, filter1, ad500, second300, first300), served);
    }

    @Test
    public void pollPreloadsAtTheThresholdButNotWhilePosting() {
        // Two ads per queue, so one poll from gdt-7001 leaves it at its threshold of 1.
        cache.enqueue("gdt-7001", Arrays.asList(info(gdtItem, 450, false, 0), info(gdtItem, 300, false, 0)));
        cache.enqueue("tt-7001", Arrays.asList(info(ttItem, 200, false, 0), info(ttItem, 100, false, 0)));
        TTNativeOb tt5000 = tt(5000);
        TTObLoader.place("tt-7001", tt5000);

        // Taking 450 leaves gdt-7001 at its threshold of 1: that preloads.
        assertEquals(450, cache.poll("7001", param).getCpm());
        // While that preload is posting, a second poll sends none.
        TTNativeOb ttLater = tt(700);
        TTObLoader.place("tt-7001", ttLater);
        // 300 is now the best left, and taking it empties gdt-7001.
        assertEquals(300, cache.poll("7001", param).getCpm());
        shadowOf(Looper.getMainLooper()).idle();
        // ttLater still sitting on the loader shows the second poll sent no load; only tt5000 was
        // taken.
        assertEquals(Collections.singletonList(ttLater), stillPlaced());
        // tt5000 came in with the first preload and outranks the remaining 200 and 100.
        assertSame(tt5000, cache.poll("7001", param).getAdModel());
    }

    @Test
    public void heartbeatDropsExpiredAdsAndPreloadsOnlyBelowTheThreshold() {
        // An empty poll and an idle let that first preload answer, so the posting flag is clear
        // before the heartbeat runs.
        cache.poll("7001", param);
        shadowOf(Looper.getMainLooper()).idle();
        // The same clock onDspAnswered stamps createTime with, moved forward by Robolectric's
        // shadow clock.
        long now = SystemClock.elapsedRealtime();
        cache.enqueue("gdt-7001", Collections.singletonList(info(gdtItem, 100, false, now)));
        cache.enqueue("tt-7001", Collections.singletonList(info(ttItem, 200, false, now)));
        TTNativeOb tt700 = tt(700);
        TTObLoader.place("tt-7001", tt700);

        // Both queues at their threshold: the 30000 ms heartbeat preloads nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
        assertEquals(Collections.singletonList(tt700), stillPlaced());

        // By the heartbeat at 90000 ms both ads are older than their 60000 ms cacheTimeout: they
        // are dropped, and a preload brings tt700.
        TTObLoader.place("tt-7001", tt700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        // A second idle delivers the answer of the heartbeat's preload.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(tt700, cache.poll("7001", param).getAdModel());
        // Both expired ads were dropped, so nothing follows tt700.
        assertNull(cache.poll("7001", param));
    }

    @Test
    public void pollAndTheHeartbeatOnTwoThreadsBothFinish() throws Exception {
        // Built directly so a background thread can run the heartbeat body itself, outside the
        // looper.
        AdCacheManager.IntervalRunnable heartbeat = cache.new IntervalRunnable();
        long end = System.nanoTime() + 5_000_000_000L;
        Thread polls = new Thread(() -> {
            while (System.nanoTime() < end) {
                cache.poll("7001", param);
                // Clearing the posting flag after each poll keeps every poll free to start a
                // preload.
                cache.resetRequestStatus("7001", false);
            }
        });
        Thread beats = new Thread(() -> {
            while (System.nanoTime() < end) {
                heartbeat.run();
            }
        });
        for (Thread thread : new Thread[]{polls, beats}) {
            // Daemon threads cannot keep the JVM alive if they hang.
            thread.setDaemon(true);
            thread.start();
        }
        // A timed join returns even if a thread is stuck, so isAlive then tells a deadlock apart
        // from a finish.
        polls.join(30000);
        beats.join(30000);
        assertFalse("poll and the heartbeat deadlocked", polls.isAlive() || beats.isAlive());
    }
}
