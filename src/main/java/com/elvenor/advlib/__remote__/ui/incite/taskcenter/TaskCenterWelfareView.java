/*
 * Renders the welfare task list: a cached JSON layout supplies a "rootview" container, and each
 * bundle's ad fills its own ADBanner row, with thin dividers between rows. The "refreshAd" click
 * asks for fresh ads using the stored request parameters. It is limited to MAX_WELFARE_REFRESH
 * successful refreshes per ad slot per day, counted in UniBundle. The new rows then replace the
 * old ones in the same container. A static helper reports a finished task and then stores its id
 * and broadcasts an event.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elvenor.advlib.__remote__.core.ICliUtils;
import com.elvenor.advlib.__remote__.core.MultiAdObject;
import com.elvenor.advlib.__remote__.core.MultiAdRequest;
import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.framework.UniBundle;
import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;
import com.elvenor.advlib.__remote__.ui.banner.json2view.cache.JsonCache;
import com.elvenor.advlib.__remote__.ui.incite.EventBus;
import com.elvenor.advlib.__remote__.ui.incite.EventMsg;
import com.elvenor.advlib.__remote__.ui.incite.ResponseBody;
import com.elvenor.advlib.__remote__.ui.incite.ToastUtils;
import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.core.ICliBundle;
import com.elvenor.advlib.core.IMultiAdObject;
import com.elvenor.advlib.core.IMultiAdRequest;
import com.elvenor.advlib.ui.banner.ADBanner;

import java.util.List;
import java.util.Map;

public class TaskCenterWelfareView extends AggregateView {
    protected View baseView;
    public static final int MAX_WELFARE_REFRESH = 3;
    protected ViewGroup mWelfareContainerView;
    protected AdRequestParam mRequestParam;
    public static final String REFRESH_MESSAGE_LIMIT = "刷新次数已用完";
    public static final String REFRESH_MESSAGE_NOAD = "任务没了，稍后试试";

    public TaskCenterWelfareView(Context context, List<ICliBundle> iCliBundleList, String welfare_style) {
        super(context, iCliBundleList, welfare_style);
    }

    /**
     * Must be called before a refresh click; without it the click does nothing.
     */
    public void setRequestParam(AdRequestParam mRequestParam) {
        this.mRequestParam = mRequestParam;
    }

    @Override
    public void getView(Paser.OnViewListener onViewListener) {
        // With no cached layout the listener is never called.
        String baseJson = JsonCache.hasLocalJson(mAdslotStyle, 0);
        if (TextUtils.isEmpty(baseJson)) {
            return;
        }
        // The listener map lets the parsed layout attach refreshAdClick to its "refreshAd"
        // handler.
        Paser paser = new Paser(mContext, null, getListener());
        baseView = paser.json2view(baseJson);
        if (baseView != null) {
            onViewListener.onSuccess(baseView);
        } else {
            return;
        }
        View containerView = paser.getViewById("rootview");
        // If the container is not a ViewGroup, mWelfareContainerView stays null, so no rows are
        // added and later refreshes are ignored.
        if (containerView instanceof ViewGroup) {
            mWelfareContainerView = (ViewGroup) containerView;
            fillAllViews(mICliBundleList);
        }
    }

    /**
     * Keeps child 0 and appends the new rows after the old ones. While adding, it removes old
     * children from index 1, which always holds the oldest remaining old child. An empty list adds
     * and removes nothing.
     */
    private void fillAllViews(List<ICliBundle> iCliBundleList) {
        // Dividers are 0.5dp high with 12dp side margins; this single params object is shared by
        // every divider.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ICliUtils.PixelUtils.dp2px(mContext, 0.5f));
        layoutParams.setMargins(ICliUtils.PixelUtils.dp2px(mContext, 12.0f), 0, ICliUtils.PixelUtils.dp2px(mContext, 12.0f), 0);
        // Counts the old rows and dividers, excluding child 0.
        int itemCount = mWelfareContainerView.getChildCount() - 1;
        for (int i = 0; i < iCliBundleList.size(); i++) {
            ADBanner adBanner = new ADBanner(mContext, null);
            ViewGroup.LayoutParams bannerLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adBanner.UpdateView(iCliBundleList.get(i));
            mWelfareContainerView.addView(adBanner, bannerLayoutParams);
            if (i < iCliBundleList.size() - 1) {
                View view = new View(mContext);
                view.setBackgroundColor(Color.parseColor("#F5F5F5"));
                mWelfareContainerView.addView(view, layoutParams);
            }
            // 逐步移除旧的条目及分割线
            if (itemCount > 0) {
                int itemRemoveCount;
                // Trace: child 0 plus old banner, divider and banner gives itemCount 3; with 2 new
                // bundles, i=0 adds a banner and a divider and removes 2 (itemCount 1); i=1 adds a
                // banner and removes the last 1.
                if (i != iCliBundleList.size() - 1) {
                    itemRemoveCount = 2;
                } else {
                    itemRemoveCount = itemCount;
                }
                for (; itemRemoveCount > 0 && itemCount > 0; itemRemoveCount--, itemCount--) {
                    mWelfareContainerView.removeViewAt(1);
                }
            }
        }
    }

    protected Map<String, View.OnClickListener> getListener() {
        Map<String, View.OnClickListener> maps = new ArrayMap<>();
        maps.put("refreshAd", refreshAdClick);
        return maps;
    }

    /**
     * Refresh results are dropped if the container was never found.
     */
    private void refreshAllViews(List<ICliBundle> iCliBundleList) {
        if (mWelfareContainerView != null) {
            fillAllViews(iCliBundleList);
        }
    }

    private void setupTransition(ViewGroup mTaskContainerView) {
        LayoutTransition transition = new LayoutTransition();
        mTaskContainerView.setLayoutTransition(transition);
        transition.setAnimator(LayoutTransition.APPEARING, transition.getAnimator(LayoutTransition.APPEARING));
        transition.setAnimator(LayoutTransition.DISAPPEARING, transition.getAnimator(LayoutTransition.DISAPPEARING));
        transition.setAnimator(LayoutTransition.CHANGE_APPEARING, transition.getAnimator(LayoutTransition.CHANGE_APPEARING));
        transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, transition.getAnimator(LayoutTransition.CHANGE_DISAPPEARING));
    }

    private View.OnClickListener refreshAdClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mRequestParam == null) return;
            // The counter is kept per ad slot.
            final String key = "sp_welfare_refresh" + mRequestParam.getAdslotID();
            // A one-element array so the load callback can increment it.
            final int[] refreshCount = {UniBundle.getInt(key)};
            // On a new day the count is reset only in memory; it is written on the next successful
            // load.
            if (ICliUtils.DateUtils.isNewDay()) {
                refreshCount[0] = 0;
            }
            // With the limit of 3, stored counts 0, 1 and 2 may refresh; at 3 only the toast is
            // shown.
            if (refreshCount[0] >= MAX_WELFARE_REFRESH) {
                ToastUtils.showShort(mContext, REFRESH_MESSAGE_LIMIT);
                return;
            }
            // Copies the original request but swaps in a listener that updates this view.
            AdRequestParam param = new AdRequestParam.Builder().adslotID(mRequestParam.getAdslotID())
                    .gdtAppID(mRequestParam.getGdtAppID())
                    .adType(mRequestParam.getAdType())
                    .bannerSize(mRequestParam.getBannerWidth(), mRequestParam.getBannerHeight())
                    .adLoadListener(new AdRequestParam.ADLoadListener() {
                        @Override
                        public void onADLoaded(IMultiAdObject multiAdObject) {
                            if (multiAdObject instanceof MultiAdObject) {
                                // Only a successful MultiAdObject load uses up a refresh; for
                                // example, stored 2 becomes 3, and the next click is blocked. A
                                // failure only shows a toast.
                                UniBundle.putInt(key, ++refreshCount[0]);
                                refreshAllViews(((MultiAdObject) multiAdObject).convert2ICliBundleList());
                            }
                        }

                        @Override
                        public void onAdFailed(String error) {
                            ToastUtils.showShort(mContext, REFRESH_MESSAGE_NOAD);
                        }
                    })
                    .extraBundle(mRequestParam.getExtraBundle())
                    .adCount(mRequestParam.getAdCount())
                    .adViewContainer(mRequestParam.getAdViewContainer())
                    .build();
            IMultiAdRequest multiAdRequest = new MultiAdRequest();
            if (multiAdRequest != null) {
                multiAdRequest.invokeADV(param);
            }
        }
    };

    /**
     * The task id joins the search id, idea id and idea id string; once the presenter reports
     * completion, the id is saved as the last completed task and posted with event code 119.
     */
    public static void sendTaskCompleteMsg(AdsObject adsObject) {
        final String taskId = adsObject.getSearchID() + adsObject.getIdeaId() + adsObject.getIdeaIdStr();
        new TaskCenterPresenter(new ITaskCenterView() {
            @Override
            public void onTaskComplete(ResponseBody responseBody) {
                // 记录完成的任务并发送通知
                UniBundle.putString("sp_last_complete_task", taskId);
                EventBus.get().postEvent(new EventMsg(119, taskId));
            }
        }).reportTaskComplete(taskId, adsObject.getStash("memberid", ""));
    }
}
