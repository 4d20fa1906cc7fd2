// Stand-in for the TouTiao ad SDK, which is not served: a reward video ad, read only for its media extra info.
package com.belratia.sdk.api;

import java.util.Map;

public class TTRewardVideoOb {

    private final Map<String, Object> mediaExtraInfo;

    public TTRewardVideoOb(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }
}
