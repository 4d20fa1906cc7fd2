/*
 * Parses the top level of the bidding config JSON into a dsp switch list, a map from ad slot ID to
 * SlotIDConfigEntity, and two int switches; the getters return those values unchanged.
 */
package com.elvenor.advlib.trdparty.unionset.network;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The bidding config as the config-flag service sends it and sp_bidding_config keeps it.
 */
public class BidddingConfigEntity {

    private List<String> dspSwitch;
    private Map<String, SlotIDConfigEntity> slotidMap;
    private int cacheSwitch;
    private int coinSwitch;

    public void unMarshal(JSONObject json) {
        dspSwitch = toStringList(json.optJSONArray("dsp_switch"));
        JSONObject slots = json.optJSONObject("slotid_map");
        if (slots != null) {
            // The map is built only when slotid_map is present; otherwise it keeps its previous
            // value, which is null on a new instance.
            slotidMap = new HashMap<>();
            Iterator<String> keys = slots.keys();
            while (keys.hasNext()) {
                String adSlotID = keys.next();
                SlotIDConfigEntity slot = new SlotIDConfigEntity();
                slot.unMarshal(slots.optJSONObject(adSlotID));
                slotidMap.put(adSlotID, slot);
            }
        }
        // optInt gives 0 for a missing or non-numeric key, so both switches read as off by
        // default.
        cacheSwitch = json.optInt("cache_switch");
        coinSwitch = json.optInt("coin_switch");
    }

    /**
     * Shared with SlotIDConfigEntity; returns null rather than an empty list for a missing array,
     * and optString turns each element into text, so [1,"a"] becomes ["1","a"].
     */
    static List<String> toStringList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public List<String> getDspSwitch() {
        return dspSwitch;
    }

    public Map<String, SlotIDConfigEntity> getSlotidMap() {
        return slotidMap;
    }

    public int isCacheSwitch() {
        return cacheSwitch;
    }

    /**
     * Only exactly 1 is on; any other value, 2 included, is off.
     */
    public boolean isCoinOn() {
        return coinSwitch == 1;
    }
}
