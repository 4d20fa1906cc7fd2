// Stand-in for the GDT ad SDK, which is not served: one native ad as the SDK hands it over.
package com.qq.e.ads.nativ;

import java.util.List;

/**
 * A plain class holding fixed values; in the GDT SDK, NativeUnifiedADData is an interface.
 */
public class NativeUnifiedADData {

    private final String title;
    private final String desc;
    private final int ecpm;
    private final int adPatternType;
    private final String imgUrl;
    private final List<String> imgList;

    public NativeUnifiedADData(String title, String desc, int ecpm, int adPatternType, String imgUrl, List<String> imgList) {
        this.title = title;
        this.desc = desc;
        this.ecpm = ecpm;
        this.adPatternType = adPatternType;
        this.imgUrl = imgUrl;
        this.imgList = imgList;
    }

    public int getECPM() {
        return ecpm;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getAdPatternType() {
        return adPatternType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<String> getImgList() {
        return imgList;
    }
}
