/*
 * Builds a task-center welfare panel from a locally cached JSON layout, bound to one ad object
 * that collects the ads of every supplied bundle. The panel is built only when at least four ads
 * are available. A successful build clears the static show-report map and passes the view to the
 * caller's listener. It then wires two click targets that serialize all collected ads into the
 * static JSON string and open an H5 page for the primary ad object.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.response.Response;
import com.elvenor.advlib.__remote__.ui.ADBrowserHelper;
import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;
import com.elvenor.advlib.__remote__.ui.banner.json2view.cache.JsonCache;
import com.elvenor.advlib.core.ICliBundle;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class TaskCenterWelfareNewView extends AggregateView {
    public static final String WELFARE_NEW_TYPE = "TaskCenterWelfareNewView";
    private View mBaseView;
    private AdsObject mAdsObject;
    private static final int SHOW_ITEM_NUM = 4;
    public static HashMap<String, Boolean> sShowEventReport = new HashMap<>();
    public static String sMultiAdsObjJson = "";

    public TaskCenterWelfareNewView(Context context, List<ICliBundle> iCliBundleList, String welfare_style) {
        super(context, iCliBundleList, welfare_style);
    }

    @Override
    public void getView(Paser.OnViewListener onViewListener) {
        // A null pair or an empty layout string means no cached layout, so the listener is never
        // called.
        Pair<String, Boolean> pair = JsonCache.hasLocalJsonWithRecode(mAdslotStyle, 0, null);
        if (pair == null || TextUtils.isEmpty(pair.first)) {
            return;
        }
        // The ads are merged before parsing because the Paser binds the layout to mAdsObject.
        mAdsObject = getAdsObjects();
        if (mAdsObject == null) {
            return;
        }
        Paser paser = new Paser(mContext, mAdsObject, null);
        mBaseView = paser.json2vieWithRecode(pair);
        if (mBaseView == null) {
            return;
        }
        // Cleared before the callback so entries left from an earlier build do not carry over to
        // this one.
        sShowEventReport.clear();
        onViewListener.onSuccess(mBaseView);
        // Listeners are wired after onSuccess and need the same Paser that created the views so it
        // can look them up by id.
        setListener(paser);
    }

    /**
     * Marshals each non-null ad from mAdsObject.getAds() into a JSON array; a null list gives an
     * empty array string, and any exception gives null.
     */
    private String getMultiAdsObj() {
        String contents = null;
        try {
            JSONArray jsonArray = new JSONArray();
            List<AdsObject> adsObjectList = mAdsObject.getAds();
            if (adsObjectList != null) {
                for (int i = 0; i < adsObjectList.size(); i++) {
                    AdsObject adsObject = adsObjectList.get(i);
                    if (adsObject != null)
                        jsonArray.put(adsObject.marshal());
                }
            }
            contents = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contents;
    }

    private void setListener(Paser paser) {
        if (paser == null || mAdsObject == null) {
            return;
        }
        try {
            // If either view is missing, the resulting exception is caught below and any listeners
            // after that point are not set.
            TextView tvMoreWelfare = (TextView) paser.getViewById("tv_more_welfare");
            tvMoreWelfare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpToH5();
                }
            });
            ImageView ivTaskcenterWelfareArrow = (ImageView) paser.getViewById("iv_taskcenter_welfare_arrow");
            ivTaskcenterWelfareArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpToH5();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpToH5() {
        // The static JSON and the type tag are set before the builder runs, so they are in place
        // when the jump happens.
        sMultiAdsObjJson = getMultiAdsObj();
        mAdsObject.mIsMultiAdsObjType = WELFARE_NEW_TYPE;
        ADBrowserHelper.Builder urlBuilder = new ADBrowserHelper.Builder();
        urlBuilder.jumpToH5(mContext, mAdsObject, "https://mall.adsdk.example/categoryGoods").jump();
    }

    /**
     * Returns null when there are no bundles, when no bundle converts, or when the merged list has
     * fewer than SHOW_ITEM_NUM ads; for example, getAds() with 3 entries gives null.
     */
    private AdsObject getAdsObjects() {
        if (mICliBundleList == null || mICliBundleList.isEmpty()) {
            return null;
        }
        AdsObject adsObject = null;
        try {
            for (ICliBundle iCliBundle : mICliBundleList) {
                // The first bundle that converts to a non-null object becomes the primary one;
                // each later bundle is appended to its response's ads list.
                if (adsObject == null) {
                    adsObject = AdsObject.fromICliBundle(iCliBundle);
                } else {
                    AdsObject bundleAdsObject = AdsObject.fromICliBundle(iCliBundle);
                    Response response = adsObject.getResponseReference();
                    if (response != null && response.ads != null && bundleAdsObject != null) {
                        response.ads.add(bundleAdsObject);
                    }
                }
            }
            if (adsObject == null) {
                return null;
            }
            List<AdsObject> adsObjectList = adsObject.getAds();
            if (adsObjectList == null || adsObjectList.isEmpty() || adsObjectList.size() < SHOW_ITEM_NUM) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adsObject;
    }
}
