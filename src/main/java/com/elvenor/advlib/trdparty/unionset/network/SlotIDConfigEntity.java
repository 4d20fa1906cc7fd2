/*
 * Parses one ad slot's entry of slotid_map: its dsp switch list, the dsp slots of dsp_data in
 * array order, a time-out and a cache flag; arrays that are absent leave their lists null.
 */
package com.elvenor.advlib.trdparty.unionset.network;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The bidding config of one ad slot: which dsps it may ask, their dsp slots and its time-out.
 */
public class SlotIDConfigEntity {

    private List<String> dspSwitch;
    private List<SlotIDItemConfigEntity> dspData;
    private long dspTimeout;
    private int cacheEnable;

    public void unMarshal(JSONObject json) {
        dspSwitch = BidddingConfigEntity.toStringList(json.optJSONArray("dsp_switch"));
        JSONArray data = json.optJSONArray("dsp_data");
        if (data != null) {
            dspData = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                SlotIDItemConfigEntity item = new SlotIDItemConfigEntity();
                item.unMarshal(data.optJSONObject(i));
                dspData.add(item);
            }
        }
        // Without dsp_timeout the time-out is BidddingConfig.DEFAULT_TIMEOUT rather than 0.
        dspTimeout = json.optLong("dsp_timeout", BidddingConfig.DEFAULT_TIMEOUT);
        // A missing cache_enable reads 0, and that raw int is what getCacheEnable returns.
        cacheEnable = json.optInt("cache_enable");
    }

    public List<String> getDspSwitch() {
        return dspSwitch;
    }

    public List<SlotIDItemConfigEntity> getDspData() {
        return dspData;
    }

    public long getDspTimeout() {
        return dspTimeout;
    }

    public int getCacheEnable() {
        return cacheEnable;
    }
}
