/*
 * Holds the bidding configuration for ad slots as a lazily built singleton. refreshFromServer
 * fetches it over HTTP at most once per five minutes, keeps the parsed entity in memory, and
 * persists the raw JSON and experiment ids through UniBundle. Readers go through
 * getCurBidddingConfigEntity, which falls back to the persisted JSON and starts a fetch while
 * nothing has been fetched yet. The query methods then decide, per slot and DSP name, which item
 * configs are switched on, what timeout and cache settings apply and whether coin bidding is open,
 * with fixed defaults when no config exists. Each successful fetch also restarts AdCacheManager's
 * interval timer.
 */
package com.elvenor.advlib.trdparty.unionset.network;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elvenor.advlib.__remote__.core.ICliFactory;
import com.elvenor.advlib.__remote__.core.ICliUtils;
import com.elvenor.advlib.__remote__.core.coreutils.CoreConstant;
import com.elvenor.advlib.__remote__.core.proto.qukan.KeyAccountLibUser;
import com.elvenor.advlib.__remote__.framework.UniBundle;
import com.elvenor.advlib.__remote__.ui.incite.HttpLite;
import com.elvenor.advlib.trdparty.unionset.adcache.AdCacheManager;
import com.elvenor.advlib.trdparty.unionset.utils.DspReflectSupportUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BidddingConfig {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private volatile static BidddingConfig sInstance;
    /**
     * elapsedRealtime of the last request sent, used only for the refresh throttle. It is set
     * before any response arrives, so a failed request also blocks retries for five minutes.
     */
    private long lastRefreshTime;
    private BidddingConfigEntity mBidddingConfigEntity;
    /**
     * Comma-joined test ids from the last response, or null until a response carried them, in
     * which case getExpIds reads the persisted copy. Volatile so a write made in the request
     * callback is seen by threads that read it.
     */
    private volatile String mExpIds;

    /**
     * Building the instance already reaches the network. getIntervalTime goes through
     * getCacheInterval, which calls refreshFromServer while no entity is loaded. The timer then
     * starts with the persisted cache_interval or the default.
     */
    private BidddingConfig() {
        AdCacheManager.getInstance().startIntervalTime(getIntervalTime());
    }

    public static BidddingConfig getInstance() {
        if(sInstance == null){
            synchronized (BidddingConfig.class) {
                if(sInstance == null) {
                    sInstance = new BidddingConfig();
                }
            }
        }

        return sInstance;
    }


    private static final String BIDDING_SERVER_URL = "http://config-flag.vendor.example/v1/getFlags";
    public void refreshFromServer(final Context context){
        long thisTime = SystemClock.elapsedRealtime();
        // At most one request per 5 minutes (300000 ms) of elapsedRealtime. lastRefreshTime is 0
        // until the first request, which goes out at once, however soon after boot.
        if(lastRefreshTime == 0 || thisTime - lastRefreshTime >= 5 * 60 * 1000){
            lastRefreshTime = SystemClock.elapsedRealtime();
            // The feature name is derived from the package name, so a.b.c becomes a_b_c_bidding.
            // The response is looked up under this same key.
            final String configName = (context.getPackageName() + "_bidding").replace(".", "_");
            KeyAccountLibUser accountLibUser = new KeyAccountLibUser(context);
            Map<String, Object> queryMap = new ICliUtils.MapFactory<String, Object>()
                    .append("member_id", accountLibUser.member_id)
                    .append("os", "android")
                    .append("tkid", CoreConstant.QUKANTKID)
                    .append("version", ICliUtils.APKUtils.getAppVersionCode(context))
                    .append("version_name", ICliUtils.APKUtils.getAppVersionName(context))
                    .append("device_code", CoreConstant.DEVIMEI)
                    .append("dtu", CoreConstant.QKDTUID)
                    .append("caller", context.getPackageName())
                    .append("name", configName)
                    .append("tuid", CoreConstant.QUKANTUID)
                    .append("use_ab", 1)
                    .append("department_id", 1)
                    .getMap();

            HttpLite.get().doGet(ICliFactory.getUrlHttp2HttpsSmall(BIDDING_SERVER_URL), queryMap, new HttpLite.HttpCallback<String>() {
                @Override
                public void onSuccess(String jsonConfig) {

                    // Only a non-empty body whose code is 0 is used. Any exception is caught and
                    // printed, and whatever was stored before it stays as it was.
                    if (!TextUtils.isEmpty(jsonConfig)) {
                        try {

                            JSONObject config = new JSONObject(jsonConfig);
                            int code = config.optInt("code");
                            if (code == 0) {
                                JSONObject dataJson = config.optJSONObject("data");
                                if (dataJson != null) {

                                    JSONObject featuresJson = dataJson.optJSONObject("features");
                                    if (featuresJson != null) {

                                        JSONObject jsonObject = featuresJson.optJSONObject(configName);
                                        if (jsonObject != null) {

                                            JSONObject jsonConfigObj = jsonObject.optJSONObject("config");
                                            if(jsonConfigObj != null) {
                                                // The in-memory entity is replaced only after
                                                // unMarshal finishes, so readers never see a
                                                // half-filled one. The raw config object is then
                                                // persisted as the fallback for
                                                // getCurBidddingConfigEntity and getCacheInterval.
                                                BidddingConfigEntity entity = new BidddingConfigEntity();
                                                entity.unMarshal(jsonConfigObj);
                                                mBidddingConfigEntity = entity;
                                                UniBundle.putString("sp_bidding_config", jsonConfigObj.toString());
                                                //bidding interval
                                                AdCacheManager.getInstance().startIntervalTime(getIntervalTime());
                                            }
                                        }
                                    }

                                    // Experiment ids are read from data independently of the
                                    // features branch, so they are stored even when no config for
                                    // this name came back. The ids are joined with commas and the
                                    // trailing comma is cut: ["11","12"] gives "11,12", and an
                                    // empty array gives an empty string.
                                    JSONObject ab_result = dataJson.optJSONObject("ab_result");
                                    if (ab_result != null) {
                                        JSONArray test_ids = ab_result.optJSONArray("test_ids");
                                        if (test_ids != null && test_ids.length() >= 0) {
                                            StringBuilder testidSB = new StringBuilder();
                                            for (int i = 0; i < test_ids.length(); i++) {
                                                String testid = test_ids.optString(i);
                                                testidSB.append(testid).append(",");
                                            }
                                            String expIds = testidSB.toString();
                                            if (expIds.endsWith(",")){
                                                expIds = expIds.substring(0, expIds.length() -1);
                                            }
                                            mExpIds = expIds;
                                            UniBundle.putString("sp_bidding_config_ids", expIds);
                                        }
                                    }
                                }
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFail(Exception ex){
                    // Nothing is stored on failure. Since lastRefreshTime was already set, the
                    // next attempt waits out the five-minute window.
                    super.onFail(ex);
                }
            });
        }
    }

    /**
     * Names matched against the global and per-slot DSP switch lists and against each item's DSP
     * name.
     */
    public static final String DSP_GDT = "gdt";
    public static final String DSP_TOUTIAO = "toutiao";
    public static final String DSP_CUSTOMIZE = "customize";
    public static final String DSP_ADX = "adx";

    /**
     * DEFAULT_TIMEOUT is the fallback for getSlotTimeOut, and DEFAULT_CACHE_INTERVAL_TIMEOUT is
     * the fallback for getCacheInterval.
     */
    public static final int DEFAULT_TIMEOUT = 2000;
    public static final int DEFAULT_CACHE_TIMEOUT = 60000;
    public static final int DEFAULT_CACHE_INTERVAL_TIMEOUT = 60000;

    /**
     * With no config at all, every DSP counts as open. With a config, the slot must exist and the
     * DSP must appear both in the global switch list and in this slot's switch list. For example,
     * global [gdt, toutiao] with slot switch [gdt] opens gdt only.
     */
    private boolean isDspOpen(final String adSlotID, final String dspName){
        boolean isOpen = true;
        BidddingConfigEntity bidddingConfigEntity = getCurBidddingConfigEntity();
        if(bidddingConfigEntity != null){
            isOpen = bidddingConfigEntity.getDspSwitch() != null && bidddingConfigEntity.getDspSwitch().contains(dspName)
                    && bidddingConfigEntity.getSlotidMap() != null && bidddingConfigEntity.getSlotidMap().containsKey(adSlotID)
                    && bidddingConfigEntity.getSlotidMap().get(adSlotID).getDspSwitch() != null
                    && bidddingConfigEntity.getSlotidMap().get(adSlotID).getDspSwitch().contains(dspName) ;
        }

        return isOpen;
    }

    @NonNull
    public List<SlotIDItemConfigEntity> getGDTSlotIDs(String adSlotID, int retryNumber){

        return getDspSlotIDs(adSlotID, retryNumber, DSP_GDT);
    }

    @NonNull
    public List<SlotIDItemConfigEntity> getTouTiaoSlotIDs(String adSlotID, int retryNumber){

        return getDspSlotIDs(adSlotID, retryNumber, DSP_TOUTIAO);
    }

    @NonNull
    public List<SlotIDItemConfigEntity> getAdxSlotIDs(String adSlotID, int retryNumber){

        return getDspSlotIDs(adSlotID, retryNumber, DSP_ADX);
    }

    /**
     * Merges toutiao items before gdt items, for retry number 1, and keeps only those whose
     * isCacheOn is 1. adx and customize items are never included here.
     */
    @NonNull
    public List<SlotIDItemConfigEntity> getDspCacheList(String adSlotID){

        List<SlotIDItemConfigEntity> list = new ArrayList<>();

        //都是用DspName为Key,retryNum这里都填1
        list.addAll(getDspSlotIDs(adSlotID, 1, DSP_TOUTIAO));
        list.addAll(getDspSlotIDs(adSlotID, 1, DSP_GDT));

        Iterator<SlotIDItemConfigEntity> iter = list.iterator();

        while(iter.hasNext()){
            SlotIDItemConfigEntity temp = iter.next();
            if(temp.getIsCacheOn() != 1){
                iter.remove();
            }
        }

        return list;
    }

    @NonNull
    public List<SlotIDItemConfigEntity> getCustomizeSlotIDs(String adSlotID, int retryNumber){

        return getDspSlotIDs(adSlotID, retryNumber, DSP_CUSTOMIZE);
    }

    @NonNull
    private List<SlotIDItemConfigEntity> getDspSlotIDs(String adSlotID, int retryNumber, String dspName){

        List<SlotIDItemConfigEntity> itemConfigEntityList = new ArrayList<>();

        if(DspReflectSupportUtils.isSupportDsp(dspName) && isDspOpen(adSlotID, dspName)) {

            BidddingConfigEntity bidddingConfigEntity = getCurBidddingConfigEntity();

            if (bidddingConfigEntity != null) {

                // Relies on isDspOpen having found this slot and its switch list in the config
                // just before.
                List<SlotIDItemConfigEntity> dspDataList = bidddingConfigEntity.getSlotidMap().get(adSlotID).getDspData();
                if(dspDataList != null) {
                    for (SlotIDItemConfigEntity temp : dspDataList) {
                        if (TextUtils.equals(temp.getDspName(), dspName) && retryNumber == temp.getRetryNumber() && temp.getIsOn() == 1) {
                            itemConfigEntityList.add(temp);
                        }
                    }
                }
            }
        }

        return itemConfigEntityList;
    }

    /**
     * Returns the slot's own dspTimeout when the slot is configured, else DEFAULT_TIMEOUT.
     */
    public long getSlotTimeOut(String adslotID){
        BidddingConfigEntity bidddingConfigEntity = getCurBidddingConfigEntity();
        if(bidddingConfigEntity != null && bidddingConfigEntity.getSlotidMap() != null && bidddingConfigEntity.getSlotidMap().containsKey(adslotID)){

            SlotIDConfigEntity slotIDConfigEntity = bidddingConfigEntity.getSlotidMap().get(adslotID);
            if(slotIDConfigEntity != null){
                return slotIDConfigEntity.getDspTimeout();
            }
        }

        return DEFAULT_TIMEOUT;
    }

    /**
     * Both switches must be 1: the global cache switch and the slot's cacheEnable. A missing
     * config or slot gives false.
     */
    public boolean isCacheEnable(String adslotID){

        BidddingConfigEntity bidddingConfigEntity = getCurBidddingConfigEntity();
        if(bidddingConfigEntity != null && bidddingConfigEntity.isCacheSwitch() == 1 && bidddingConfigEntity.getSlotidMap() != null && bidddingConfigEntity.getSlotidMap().containsKey(adslotID)){

            SlotIDConfigEntity slotIDConfigEntity = bidddingConfigEntity.getSlotidMap().get(adslotID);
            if(slotIDConfigEntity != null){
                return slotIDConfigEntity.getCacheEnable() == 1;
            }
        }

        return false;
    }

    /**
     * Floors the interval at 5000. A stored cache_interval of "3000" yields 5000, while no stored
     * value yields the 60000 default.
     */
    public long getIntervalTime(){
        long cacheIntervalTime =  getCacheInterval();
        if(cacheIntervalTime < 5 * 1000) {
            cacheIntervalTime = 5 * 1000;
        }

        return cacheIntervalTime;
    }

    /**
     * Until a fetch succeeds, each call starts a throttled refresh and parses the persisted JSON
     * again without keeping the result. Callers therefore get a new object every time, or null
     * when nothing was persisted.
     */
    public BidddingConfigEntity getCurBidddingConfigEntity(){

        if(mBidddingConfigEntity == null){
            refreshFromServer(ICliUtils.ContextUtil.getAppContext());

            String jsonConfig = UniBundle.getString("sp_bidding_config", "");
            //使用sharedpred作兜底
            return parseJson2BidddingConfigEntity(jsonConfig);
        }

        return mBidddingConfigEntity;
    }

    public long getCacheInterval(){

        // cache_interval is read from the persisted JSON, which a successful fetch writes before it
        // restarts the timer, so the fetched value applies.
        if(mBidddingConfigEntity == null){
            refreshFromServer(ICliUtils.ContextUtil.getAppContext());
        }

        String jsonConfig = UniBundle.getString("sp_bidding_config", "");
        try {
            JSONObject obj = new JSONObject(jsonConfig);
            if(obj.has("cache_interval")){
                // cache_interval must be a JSON string of digits. A number value fails the cast
                // and a non-numeric string fails parsing; both, like empty or absent stored JSON,
                // end in the default.
                String intervalTime = (String) obj.get("cache_interval");
                return Long.parseLong(intervalTime);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return DEFAULT_CACHE_INTERVAL_TIMEOUT;
    }

    /**
     * Returns the in-memory ids once a response has set them, else the persisted ids or an empty
     * string. A refresh is started only while no config entity has been loaded.
     */
    public String getExpIds(){
        if(mExpIds == null) {
            if (mBidddingConfigEntity == null) {
                refreshFromServer(ICliUtils.ContextUtil.getAppContext());
            }

            return UniBundle.getString("sp_bidding_config_ids", "");
        }else{

            return mExpIds;
        }

    }

    /**
     * Returns null only for empty input. Once the entity exists, a parse or unmarshal failure is
     * caught and that entity is still returned, possibly unfilled.
     */
    private BidddingConfigEntity parseJson2BidddingConfigEntity(String jsonConfig){
        BidddingConfigEntity entity = null;
        if (!TextUtils.isEmpty(jsonConfig)) {
            try {
                entity = new BidddingConfigEntity();
                entity.unMarshal(new JSONObject(jsonConfig));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return entity;
    }

    /*
        判断Dsp是否开启放量，
        globalSwitch && slot enable 才算放量
     */
    public boolean isDspCoinOpen(SlotIDItemConfigEntity mSlotIDItemConfigEntity) {

        // Needs both the global coin switch and the item's. With no config the item is never read;
        // otherwise it must be non-null.
        BidddingConfigEntity bidddingConfigEntity = getCurBidddingConfigEntity();
        return bidddingConfigEntity != null && bidddingConfigEntity.isCoinOn() && mSlotIDItemConfigEntity.isCoinOn();
    }
}
