/*
 * Checks which IDspAdModelWrapper DspAdModelAdapter picks for each kind of model and what each
 * wrapper reads, the price helpers against a dsp slot's discount and floors, and what
 * CpcAdConvertor keeps and adds. Models are built straight from SDK types or AdsObject JSON, so no
 * server is needed, and each wrapper's price, title, description, images, material type and filter
 * flag are compared in one list.
 */
package com.elvenor.advlib.trdparty.unionset.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.belratia.sdk.api.TTNativeOb;
import com.belratia.sdk.api.TTRewardVideoOb;
import com.belratia.sdk.api.model.TTObImage;
import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.core.ICliBundle;
import com.elvenor.advlib.trdparty.unionset.adapter.adx.CpcAdConvertor;
import com.elvenor.advlib.trdparty.unionset.adapter.adx.CpcAdModelWrapper;
import com.elvenor.advlib.trdparty.unionset.adapter.gdt.GDTAdModelWrapper;
import com.elvenor.advlib.trdparty.unionset.adapter.toutiao.TouTiaoAdModelWrapper;
import com.elvenor.advlib.trdparty.unionset.network.AdInfoEntity;
import com.elvenor.advlib.trdparty.unionset.network.SlotIDItemConfigEntity;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DspAdModelAdapterTest {

    private static AdsObject adx(String json) throws Exception {
        return AdsObject.unMarshal(new JSONObject(json), null);
    }

    /**
     * price is an Object so a test can store a String and see it ignored.
     */
    private static TTNativeOb tt(int imageMode, Object price, TTObImage... images) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("price", price);
        return new TTNativeOb("tt title", "tt desc", imageMode, Arrays.asList(images), extra);
    }

    /**
     * Priced 420 with one main image and a three-image list; patternType decides which of them the
     * wrapper reads.
     */
    private static NativeUnifiedADData gdt(int patternType) {
        return new NativeUnifiedADData("gdt title", "gdt desc", 420, patternType, "http://i/1", Arrays.asList("http://i/a", "http://i/b", "http://i/c"));
    }

    @Test
    public void picksTheWrapperForEachModelAndReadsIt() throws Exception {
        IDspAdModelWrapper gdt = DspAdModelAdapter.getCurAdModelWrapper(gdt(1));
        assertTrue(gdt instanceof GDTAdModelWrapper);
        // Pattern 1 gives material type 2 and only the main image.
        assertEquals(Arrays.asList(420, "gdt title", "gdt desc", Collections.singletonList("http://i/1"), 2, false),
                Arrays.asList(gdt.getPrice(), gdt.getTitle(), gdt.getDes(), gdt.getImageList(), gdt.convertMaterialType(), gdt.isFilterSDK()));

        IDspAdModelWrapper tt = DspAdModelAdapter.getCurAdModelWrapper(tt(3, 250, new TTObImage("http://t/1")));
        assertTrue(tt instanceof TouTiaoAdModelWrapper);
        assertEquals(Arrays.asList(250, "tt title", "tt desc", Collections.singletonList("http://t/1"), 2, false),
                Arrays.asList(tt.getPrice(), tt.getTitle(), tt.getDes(), tt.getImageList(), tt.convertMaterialType(), tt.isFilterSDK()));

        AdsObject ad = adx("{\"title\":\"adx title\",\"img_urls\":[\"http://a/1\"],\"native_material\":{\"desc\":\"adx desc\",\"type\":3},"
                + "\"sdk_price_info\":{\"filter_sdk\":true,\"dsp_cpm\":900}}");
        // A lone AdsObject and a list of them both get a CpcAdModelWrapper; a list is read from
        // its first ad.
        for (Object model : new Object[]{ad, new ArrayList<>(Arrays.asList(ad, adx("{\"title\":\"second\"}")))}) {
            IDspAdModelWrapper cpc = DspAdModelAdapter.getCurAdModelWrapper(model);
            assertTrue(cpc instanceof CpcAdModelWrapper);
            assertEquals(Arrays.asList(900, "adx title", "adx desc", Collections.singletonList("http://a/1"), 3, true),
                    Arrays.asList(cpc.getPrice(), cpc.getTitle(), cpc.getDes(), cpc.getImageList(), cpc.convertMaterialType(), cpc.isFilterSDK()));
        }
        // Any other object, and null, get no wrapper.
        assertNull(DspAdModelAdapter.getCurAdModelWrapper("no ad"));
        assertNull(DspAdModelAdapter.getCurAdModelWrapper(null));
    }

    @Test
    public void gdtPatternTypesAndRewardVideo() {
        // Rows are pattern type, material type and image count: 1 and 4 give 2 with one image, 2
        // gives 4 with one, 3 gives 3 with all three, and 9 gives 0 with none.
        int[][] cases = {{1, 2, 1}, {4, 2, 1}, {2, 4, 1}, {3, 3, 3}, {9, 0, 0}};
        for (int[] c : cases) {
            IDspAdModelWrapper wrapper = new GDTAdModelWrapper(gdt(c[0]));
            assertEquals("pattern " + c[0], c[1], wrapper.convertMaterialType());
            assertEquals("pattern " + c[0], c[2], wrapper.getImageList().size());
        }
        // A reward video gives its price, material type 12, an empty title and no images.
        IDspAdModelWrapper reward = DspAdModelAdapter.getCurAdModelWrapper(new RewardVideoAD(77));
        assertEquals(Arrays.asList(77, 12, "", 0), Arrays.asList(reward.getPrice(), reward.convertMaterialType(), reward.getTitle(), reward.getImageList().size()));
    }

    @Test
    public void touTiaoImageModesPricesAndInvalidImages() {
        // Rows map image mode to material type: 2 and 16 give 1, 5 and 15 give 4, 3 gives 2, 4
        // gives 3, and 7 gives 0.
        int[][] modes = {{2, 1}, {16, 1}, {5, 4}, {15, 4}, {3, 2}, {4, 3}, {7, 0}};
        for (int[] m : modes) {
            assertEquals("mode " + m[0], m[1], new TouTiaoAdModelWrapper(tt(m[0], 1)).convertMaterialType());
        }
        // An image with an empty URL is left out of the list.
        assertEquals(Collections.singletonList("http://t/2"), new TouTiaoAdModelWrapper(tt(3, 1, new TTObImage(""), new TTObImage("http://t/2"))).getImageList());
        // Only an Integer price counts.
        assertEquals(0, new TouTiaoAdModelWrapper(tt(3, "250")).getPrice());
        // A TT reward video reads like the GDT one: its price, type 12 and an empty title.
        IDspAdModelWrapper reward = new TouTiaoAdModelWrapper(new TTRewardVideoOb(Collections.<String, Object>singletonMap("price", 60)));
        assertEquals(Arrays.asList(60, 12, ""), Arrays.asList(reward.getPrice(), reward.convertMaterialType(), reward.getTitle()));
    }

    @Test
    public void adxWithoutPriceOrMaterialReadsZero() throws Exception {
        // Without sdk_price_info or native_material the price is 0, the ad is not filtered, the
        // description is empty and the type is 0.
        IDspAdModelWrapper cpc = new CpcAdModelWrapper(adx("{\"title\":\"t\"}"));
        assertEquals(Arrays.asList(0, false, "", 0), Arrays.asList(cpc.getPrice(), cpc.isFilterSDK(), cpc.getDes(), cpc.convertMaterialType()));
        // A null model reads as all defaults instead of throwing.
        IDspAdModelWrapper none = new CpcAdModelWrapper(null);
        assertEquals(Arrays.asList(0, false, "", "", 0, Collections.emptyList()),
                Arrays.asList(none.getPrice(), none.isFilterSDK(), none.getTitle(), none.getDes(), none.convertMaterialType(), none.getImageList()));
    }

    @Test
    public void sortPriceAndFloors() throws Exception {
        SlotIDItemConfigEntity item = new SlotIDItemConfigEntity();
        // Discount 80, price floor 100, coin floor 50.
        item.unMarshal(new JSONObject("{\"discount\":80,\"limit_price\":100,\"coin_floor_cpm\":50}"));
        // 123 × 80 / 100 is 98.4, which comes out as 98.
        assertEquals(98, DspAdModelAdapter.getSortPrice(123, item));
        // With no dsp slot the price passes through unchanged.
        assertEquals(123, DspAdModelAdapter.getSortPrice(123, null));
        // The floor is exclusive: 99 is lower than 100, and 100 itself is not.
        assertTrue(DspAdModelAdapter.isLowerThanLimitPrice(99, item));
        assertFalse(DspAdModelAdapter.isLowerThanLimitPrice(100, item));
        // No dsp slot means no floor, so nothing is lower.
        assertFalse(DspAdModelAdapter.isLowerThanLimitPrice(1, null));
        // The coin floor works the same way: 49 is lower than 50, and 50 is not.
        assertTrue(DspAdModelAdapter.isLowerThanLimitPrice4Dsp(49, item));
        assertFalse(DspAdModelAdapter.isLowerThanLimitPrice4Dsp(50, item));
    }

    @Test
    public void convertorKeepsTheAdAndAddsPageInfo() throws Exception {
        AdInfoEntity adInfo = new AdInfoEntity();
        AdsObject ad = adx("{\"title\":\"t\"}");
        adInfo.setAdModel(ad);
        adInfo.setSearchid("search-1");
        Bundle extra = new Bundle();
        extra.putString("channel", "news");
        extra.putInt("page_sum", 3);
        extra.putInt("page_index", 2);
        extra.putInt("page_op", 1);
        // The page info comes from the request's extra bundle.
        CpcAdConvertor convertor = new CpcAdConvertor(adInfo, new AdRequestParam.Builder().extraBundle(extra).build());
        ICliBundle bundle = new ICliBundle();
        convertor.setICliBundle(bundle);
        // The convertor keeps the very ad model and search ID of the AdInfoEntity.
        assertSame(ad, convertor.adModel);
        assertEquals("search-1", convertor.searchId);
        assertSame(bundle, convertor.getICliBundle());

        Map<String, String> extraMap = new HashMap<>();
        convertor.appendCurPageInfo(extraMap);
        Map<String, String> expected = new HashMap<>();
        // page_sum, page_index, page_op and channel map to these four keys, with the ints turned
        // into strings.
        expected.put("opt_current_page", "3");
        expected.put("opt_current_index", "2");
        expected.put("opt_orientation", "1");
        expected.put("opt_channel", "news");
        assertEquals(expected, extraMap);

        // Without an extra bundle nothing is added.
        Map<String, String> untouched = new HashMap<>();
        new CpcAdConvertor(adInfo, new AdRequestParam.Builder().build()).appendCurPageInfo(untouched);
        assertTrue(untouched.isEmpty());
    }
}
