/*
 * Checks how BidddingConfig turns a bidding config into per-slot answers: slot ids filtered by dsp
 * switches, retry number and is_on, the cache list, time-outs, intervals and experiment ids. One
 * test lets the config arrive through a StandInServer fetch and checks that it is persisted and
 * that the heartbeat is rescheduled. One seeds UniBundle with CONFIG before getInstance and has
 * every fetch refused, so the seeded copy must answer. One sends four kinds of bad answer after a
 * good fetch and checks that the held entity stays the same.
 */
package com.elvenor.advlib.trdparty.unionset.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.elvenor.advlib.TestSupport;
import com.elvenor.advlib.__remote__.framework.UniBundle;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BidddingConfigTest {

    /** Slot 1 has every dsp switched on; its entries test retry, isOn and the cache list order. */
    private static final String CONFIG = "{\"cache_interval\":\"1000\",\"dsp_switch\":[\"gdt\",\"toutiao\",\"adx\"],"
            + "\"cache_switch\":1,\"slotid_map\":{"
            + "\"1\":{\"dsp_switch\":[\"gdt\",\"toutiao\",\"adx\",\"customize\"],\"cache_enable\":1,\"dsp_data\":["
            + "{\"slotid\":\"g1\",\"dsp_name\":\"gdt\",\"retry_number\":1,\"is_on\":1,\"is_cache_on\":1},"
            + "{\"slotid\":\"g2\",\"dsp_name\":\"gdt\",\"retry_number\":2,\"is_on\":1,\"is_cache_on\":1},"
            + "{\"slotid\":\"g3\",\"dsp_name\":\"gdt\",\"retry_number\":1,\"is_on\":0,\"is_cache_on\":1},"
            + "{\"slotid\":\"t1\",\"dsp_name\":\"toutiao\",\"retry_number\":1,\"is_on\":1,\"is_cache_on\":1},"
            + "{\"slotid\":\"t2\",\"dsp_name\":\"toutiao\",\"retry_number\":1,\"is_on\":1,\"is_cache_on\":0},"
            + "{\"slotid\":\"a1\",\"dsp_name\":\"adx\",\"retry_number\":1,\"is_on\":1},"
            + "{\"slotid\":\"c1\",\"dsp_name\":\"customize\",\"retry_number\":1,\"is_on\":1}]},"
            + "\"2\":{\"dsp_switch\":[\"toutiao\"],\"dsp_data\":["
            + "{\"slotid\":\"g9\",\"dsp_name\":\"gdt\",\"retry_number\":1,\"is_on\":1}]}}}";

    /**
     * Must run before any getInstance in a test: the second test seeds UniBundle and expects the
     * instance it then gets to read those seeded values.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void fetchFillsPersistsAndRestartsTheHeartbeat() throws Exception {
        StandInServer server = TestSupport.startStandIn();
        try {
            BidddingConfig config = BidddingConfig.getInstance();
            // A non-empty persisted config marks that the fetch has finished, so the getters below
            // read the fetched config.
            TestSupport.idleUntil(() -> !UniBundle.getString("sp_bidding_config", "").isEmpty());

            // Retry numbers 1 and 2 select different gdt entries of slot 7001 from the served
            // data.
            assertEquals("[gdt-7001]", names(config.getGDTSlotIDs("7001", 1)));
            assertEquals("[gdt-7001-retry]", names(config.getGDTSlotIDs("7001", 2)));
            assertEquals("[tt-7001]", names(config.getTouTiaoSlotIDs("7001", 1)));
            // TouTiao's slot comes before GDT's, the same order that slot 1 of CONFIG gives in the
            // second test.
            assertEquals("[tt-7001, gdt-7001]", names(config.getDspCacheList("7001")));
            assertEquals(3000, config.getSlotTimeOut("7001"));
            // The experiment ids are both answered and persisted as the same string.
            assertEquals("3,7", config.getExpIds());
            assertEquals("3,7", UniBundle.getString("sp_bidding_config_ids", ""));
            assertTrue(UniBundle.getString("sp_bidding_config", "").contains("gdt-7001"));
            // The fetched cache_interval of 30000 ms applies, and the heartbeat is restarted with it.
            assertEquals(30000, config.getIntervalTime());
            // The next main-looper task is due at exactly now plus 30000 ms: the restarted
            // heartbeat uses the fetched interval, and no other task is due sooner.
            assertEquals(SystemClock.uptimeMillis() + 30000,
                    shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        } finally {
            server.stop();
        }
    }

    @Test
    public void persistedConfigAnswersUntilAFetchSucceeds() throws Exception {
        // Every request gets {"code":1}, a failed answer, so nothing replaces the seeded config;
        // the counter is not checked here.
        HttpServer server = TestSupport.startCanned("{\"code\":1}", new AtomicInteger());
        try {
            // Seeded before getInstance, which reads them; these are the same keys the first test
            // sees written by a fetch.
            UniBundle.putString("sp_bidding_config", CONFIG);
            UniBundle.putString("sp_bidding_config_ids", "5");
            BidddingConfig config = BidddingConfig.getInstance();

            // Retry number and isOn filter the entries; TouTiao comes before GDT in the cache list.
            assertEquals("[g1]", names(config.getGDTSlotIDs("1", 1)));
            // Trace: g1 (retry 1, on), g2 (retry 2, on) and g3 (retry 1, is_on 0), so retry 1
            // gives [g1] and retry 2 gives [g2].
            assertEquals("[g2]", names(config.getGDTSlotIDs("1", 2)));
            // t1 and t2 both have retry 1 and are on; is_cache_on does not filter here.
            assertEquals("[t1, t2]", names(config.getTouTiaoSlotIDs("1", 1)));
            assertEquals("[a1]", names(config.getAdxSlotIDs("1", 1)));
            // customize is in the slot's switch but not the global one.
            assertEquals("[]", names(config.getCustomizeSlotIDs("1", 1)));
            // Only t1 and g1 are expected: t2 has is_cache_on 0 and g3 is off, and g2, a1 and c1
            // are not listed either.
            assertEquals("[t1, g1]", names(config.getDspCacheList("1")));
            // Slot 2 switches gdt off, and an unknown slot has nothing.
            assertEquals("[]", names(config.getGDTSlotIDs("2", 1)));
            assertEquals("[]", names(config.getGDTSlotIDs("404", 1)));

            // CONFIG has no time-out field, so a known slot gets DEFAULT_TIMEOUT just as unknown
            // slot 404 does.
            assertEquals(BidddingConfig.DEFAULT_TIMEOUT, config.getSlotTimeOut("1"));
            assertEquals(BidddingConfig.DEFAULT_TIMEOUT, config.getSlotTimeOut("404"));
            // Slot 1 has cache_enable 1; slot 2 has no cache_enable and reads as off.
            assertTrue(config.isCacheEnable("1"));
            assertFalse(config.isCacheEnable("2"));
            // g1 carries only slotid, dsp_name, retry_number, is_on and is_cache_on, so this value
            // and the next two are defaults.
            assertFalse(config.isDspCoinOpen(config.getGDTSlotIDs("1", 1).get(0)));
            SlotIDItemConfigEntity item = config.getGDTSlotIDs("1", 1).get(0);
            assertEquals(100, item.getDiscount());
            assertEquals(BidddingConfig.DEFAULT_CACHE_TIMEOUT, item.getCacheTimeout());
            // cache_interval 1000 is raised to the 5000 ms floor.
            assertEquals(1000, config.getCacheInterval());
            assertEquals(5000, config.getIntervalTime());
            // The seeded sp_bidding_config_ids value is still answered, because the fetch failed.
            assertEquals("5", config.getExpIds());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void badAnswersKeepTheConfigItHad() throws Exception {
        StandInServer standIn = TestSupport.startStandIn();
        BidddingConfig config = BidddingConfig.getInstance();
        // Waits until the fetch has set the private entity.
        TestSupport.idleUntil(() -> getEntity(config) != null);
        standIn.stop();
        // This entity from the good fetch is the reference that every bad answer below is compared
        // against.
        BidddingConfigEntity fetched = getEntity(config);

        // Four bad answers in turn: code 1, code 0 with no features, the feature present but
        // empty, and a body that is not JSON.
        for (String body : new String[]{"{\"code\":1,\"data\":{\"features\":{}}}", "{\"code\":0,\"data\":{}}",
                "{\"code\":0,\"data\":{\"features\":{\"org_robolectric_default_bidding\":{}}}}", "not json"}) {
            // A new counter for each body, handed to both the canned server and awaitAnswer, so
            // each pass waits on its own request.
            AtomicInteger hits = new AtomicInteger();
            HttpServer canned = TestSupport.startCanned(body, hits);
            try {
                // Five minutes on, a new request may go out.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
                config.refreshFromServer(RuntimeEnvironment.getApplication());
                TestSupport.awaitAnswer(hits);
                // The entity must stay set and equal to the fetched one, and slot answers must
                // still come from it.
                assertNotNull(getEntity(config));
                assertEquals(fetched, getEntity(config));
                assertEquals("[gdt-7001]", names(config.getGDTSlotIDs("7001", 1)));
            } finally {
                canned.stop(0);
            }
        }
    }

    private static BidddingConfigEntity getEntity(BidddingConfig config) {
        try {
            // The name must match BidddingConfig's private field; if it is renamed, every call
            // here fails with an AssertionError.
            java.lang.reflect.Field field = BidddingConfig.class.getDeclaredField("mBidddingConfigEntity");
            field.setAccessible(true);
            return (BidddingConfigEntity) field.get(config);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * List.toString gives "[g1, g2]", or "[]" when there are no items, and the assertions compare
     * that string.
     */
    private static String names(List<SlotIDItemConfigEntity> items) {
        List<String> names = new ArrayList<>();
        for (SlotIDItemConfigEntity item : items) {
            names.add(item.getSlotid());
        }
        return names.toString();
    }
}
