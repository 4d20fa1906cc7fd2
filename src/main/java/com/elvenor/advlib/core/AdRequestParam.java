/*
 * The Builder fills one instance field by field, and an IMultiAdRequest reads it through the
 * getters; MultiAdRequest uses only the slot id, the count and the listener.
 */
package com.elvenor.advlib.core;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * One ad request of the host app: the slot, how many ads, and who hears the answer.
 */
public class AdRequestParam {

    public interface ADLoadListener {
        /**
         * MultiAdRequest calls one of these two per request, on the main thread.
         */
        void onADLoaded(IMultiAdObject multiAdObject);

        /**
         * Either "no ad" for an answer without ads, or the failure's exception message.
         */
        void onAdFailed(String error);
    }

    private String adslotID;
    private String gdtAppID;
    private int adType;
    private int bannerWidth;
    private int bannerHeight;
    private ADLoadListener adLoadListener;
    private Bundle extraBundle;
    /**
     * Left at 0 unless set; MultiAdRequest sends it as decimal text either way.
     */
    private int adCount;
    private ViewGroup adViewContainer;

    public String getAdslotID() {
        return adslotID;
    }

    public String getGdtAppID() {
        return gdtAppID;
    }

    public int getAdType() {
        return adType;
    }

    public int getBannerWidth() {
        return bannerWidth;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public ADLoadListener getAdLoadListener() {
        return adLoadListener;
    }

    public Bundle getExtraBundle() {
        return extraBundle;
    }

    public int getAdCount() {
        return adCount;
    }

    public ViewGroup getAdViewContainer() {
        return adViewContainer;
    }

    public static class Builder {
        /**
         * build returns this same object without copying, so setters called after build still
         * change the built request; unset fields stay null or 0.
         */
        private final AdRequestParam param = new AdRequestParam();

        public Builder adslotID(String adslotID) {
            param.adslotID = adslotID;
            return this;
        }

        public Builder gdtAppID(String gdtAppID) {
            param.gdtAppID = gdtAppID;
            return this;
        }

        public Builder adType(int adType) {
            param.adType = adType;
            return this;
        }

        /**
         * Width and height are always set together.
         */
        public Builder bannerSize(int width, int height) {
            param.bannerWidth = width;
            param.bannerHeight = height;
            return this;
        }

        public Builder adLoadListener(ADLoadListener adLoadListener) {
            param.adLoadListener = adLoadListener;
            return this;
        }

        public Builder extraBundle(Bundle extraBundle) {
            param.extraBundle = extraBundle;
            return this;
        }

        public Builder adCount(int adCount) {
            param.adCount = adCount;
            return this;
        }

        public Builder adViewContainer(ViewGroup adViewContainer) {
            param.adViewContainer = adViewContainer;
            return this;
        }

        public AdRequestParam build() {
            return param;
        }
    }
}
