/*
 * Reads price, text, images and a material code from a toutiao SDK ad object held as a plain
 * Object. Each getter checks the runtime type with instanceof before casting. Price comes from the
 * media extra info map for native, reward video and splash ads. Text, images and pattern-based
 * codes come only from native ads, and reward video gets a fixed code.
 */
package com.elvenor.advlib.trdparty.unionset.adapter.toutiao;

import com.elvenor.advlib.trdparty.unionset.common.IDspAdModelWrapper;
import com.belratia.sdk.api.TTNativeOb;
import com.belratia.sdk.api.TTRewardVideoOb;
import com.belratia.sdk.api.TTSplashOb;
import com.belratia.sdk.api.model.TTObImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TouTiaoAdModelWrapper implements IDspAdModelWrapper {

    private Object mAdModel;// 可以是TTNativeOb、TTRewardVideoOb、TTSplashOb

    public TouTiaoAdModelWrapper(Object adModel) {
        this.mAdModel = adModel;
    }

    @Override
    public boolean isFilterSDK() {
        // Always false, so these ads never take the front-of-queue filter position.
        return false;
    }

    @Override
    public int getPrice() {
        int price = 0;

        Map<String, Object> mediaExtraInfo = null;
        if (mAdModel instanceof TTNativeOb) {
            mediaExtraInfo = ((TTNativeOb) mAdModel).getMediaExtraInfo();
        } else if (mAdModel instanceof TTRewardVideoOb) {
            try {
                mediaExtraInfo = ((TTRewardVideoOb) mAdModel).getMediaExtraInfo();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else if (mAdModel instanceof TTSplashOb) {
            try {
                mediaExtraInfo = ((TTSplashOb) mAdModel).getMediaExtraInfo();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        if (null != mediaExtraInfo) {
            // The price entry counts only when it is boxed as an Integer; a Long, a String, a
            // missing key or a missing map all give 0.
            price = (mediaExtraInfo.get("price") instanceof Integer) ? (int) mediaExtraInfo.get("price") : 0;
        }

        return price;
    }

    @Override
    public String getTitle() {
        String title = "";

        if (mAdModel instanceof TTNativeOb) {
            TTNativeOb ad = (TTNativeOb) mAdModel;
            title = ad.getTitle();
        }

        return title;
    }

    @Override
    public String getDes() {
        String description = "";

        if (mAdModel instanceof TTNativeOb) {
            TTNativeOb ad = (TTNativeOb) mAdModel;
            description = ad.getDescription();
        }

        return description;
    }

    @Override
    public List<String> getImageList() {
        List<String> imageList = new ArrayList<>();

        if (mAdModel instanceof TTNativeOb) {
            TTNativeOb ad = (TTNativeOb) mAdModel;
            List<TTObImage> temps = ad.getImageList();
            // Images whose isValid is false are skipped, so the result can be shorter than the SDK
            // list. For example, three images with one invalid give two urls.
            for (int i = 0; i < temps.size(); i++) {
                TTObImage image = temps.get(i);
                if (image.isValid()) {
                    imageList.add(image.getImageUrl());
                }
            }
        }

        return imageList;
    }

    @Override
    public int convertMaterialType() {
        int materialType = 0;//默认
        if (mAdModel instanceof TTNativeOb) {
            TTNativeOb ad = (TTNativeOb) mAdModel;
            // Image mode 2 or 16 becomes 1, 15 or 5 becomes 4, 3 becomes 2, and 4 becomes 3; any
            // other mode, or a non-native model, stays 0.
            switch (ad.getImageMode()) {
                case 2:
                case 16:
                    materialType = 1;
                    break;
                case 15:
                case 5:
                    materialType = 4;
                    break;
                case 3:
                    materialType = 2;
                    break;
                case 4:
                    materialType = 3;
                    break;

                default:
                    break;
            }

        } else if (mAdModel instanceof TTRewardVideoOb) {
            // A reward video has no image mode here, so it always maps to 12.
            materialType = 12;
        }
        return materialType;
    }

}
