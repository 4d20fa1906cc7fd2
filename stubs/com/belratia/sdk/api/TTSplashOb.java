// Stand-in for the TouTiao ad SDK, which is not served: a splash ad, read only for its media extra info.
package com.belratia.sdk.api;

import java.util.Map;

public class TTSplashOb {

    private final Map<String, Object> mediaExtraInfo;

    public TTSplashOb(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }
}
