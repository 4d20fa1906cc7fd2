// Stand-in for the TouTiao ad SDK, which is not served: one native ad; its price is "price" in the
// media extra info.
package com.belratia.sdk.api;

import com.belratia.sdk.api.model.TTObImage;

import java.util.List;
import java.util.Map;

public class TTNativeOb {

    private final String title;
    private final String description;
    private final int imageMode;
    private final List<TTObImage> imageList;
    private final Map<String, Object> mediaExtraInfo;

    public TTNativeOb(String title, String description, int imageMode, List<TTObImage> imageList, Map<String, Object> mediaExtraInfo) {
        this.title = title;
        this.description = description;
        this.imageMode = imageMode;
        this.imageList = imageList;
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<TTObImage> getImageList() {
        return imageList;
    }

    public int getImageMode() {
        return imageMode;
    }
}
