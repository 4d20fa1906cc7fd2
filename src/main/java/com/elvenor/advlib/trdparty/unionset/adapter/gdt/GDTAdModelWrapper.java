/*
 * Reads price, text, images and a material code from a GDT ad object whose type is known only at
 * run time. Each getter tests the stored object against the accepted SDK types with instanceof and
 * casts it. Null or any other type gives the default: 0, "" or an empty list.
 */
package com.elvenor.advlib.trdparty.unionset.adapter.gdt;

import com.elvenor.advlib.trdparty.unionset.common.IDspAdModelWrapper;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.util.ArrayList;
import java.util.List;

public class GDTAdModelWrapper implements IDspAdModelWrapper {

    private Object mAdModel;//可以是NativeUnifiedADData、 NativeMediaADData、 RewardVideoAD、NativeADDataRef

    public GDTAdModelWrapper(Object adModel) {
        this.mAdModel = adModel;
    }

    @Override
    public boolean isFilterSDK() {
        // Reports false for every model; unlike the adx wrapper, it has no filter flag to read.
        return false;
    }

    @Override
    public int getPrice() {
        int price = 0;
        // Each of the four types has its own getECPM, so the cast is done per type; null or an
        // unknown type leaves the price at 0.
        if (mAdModel instanceof NativeUnifiedADData) {
            price = ((NativeUnifiedADData) mAdModel).getECPM();
        } else if (mAdModel instanceof NativeMediaADData) {
            price = ((NativeMediaADData) mAdModel).getECPM();
        } else if (mAdModel instanceof RewardVideoAD) {
            price = ((RewardVideoAD) mAdModel).getECPM();
        } else if (mAdModel instanceof NativeADDataRef) {
            price = ((NativeADDataRef) mAdModel).getECPM();
        }
        return price;
    }

    @Override
    public String getTitle() {
        String result = "";
        // Only the unified native type gives a title; reward video and the other types return "".
        if (mAdModel instanceof NativeUnifiedADData) {
            result = ((NativeUnifiedADData) mAdModel).getTitle();
        }
        return result;
    }

    @Override
    public String getDes() {
        String result = "";
        if (mAdModel instanceof NativeUnifiedADData) {
            result = ((NativeUnifiedADData) mAdModel).getDesc();
        }
        return result;
    }

    @Override
    public List<String> getImageList() {
        List<String> imageList = new ArrayList<>();
        if (mAdModel instanceof NativeUnifiedADData) {
            NativeUnifiedADData adData = (NativeUnifiedADData) mAdModel;
            // Pattern types 1, 4 and 2 add the single image url, while 3 adds every url from
            // getImgList. Other patterns give an empty list, as do non-unified models.
            switch (adData.getAdPatternType()) {
                case 1:
                case 4:
                    imageList.add(adData.getImgUrl());
                    break;
                case 3:
                    imageList.addAll(adData.getImgList());//三图url
                    break;
                case 2:
                    imageList.add(adData.getImgUrl());
                    break;
                default:
                    break;
            }
        }
        return imageList;
    }

    @Override
    public int convertMaterialType() {
        int materialType = 0;//默认
        if (mAdModel instanceof NativeUnifiedADData) {
            NativeUnifiedADData adData = (NativeUnifiedADData) mAdModel;
            // Pattern 1 or 4 becomes code 2, 3 becomes 3, and 2 becomes 4; any other pattern stays
            // 0. For example, a pattern-3 ad reports code 3 and its image list holds all urls from
            // getImgList.
            switch (adData.getAdPatternType()) {
                case 1:
                case 4:
                    materialType = 2;
                    break;
                case 3:
                    materialType = 3;
                    break;
                case 2:
                    materialType = 4;
                    break;
                default:
                    break;
            }
        } else if (mAdModel instanceof RewardVideoAD) {
            materialType = 12;
        }
        return materialType;
    }

}
