// Stand-in for the TouTiao ad SDK, which is not served: one image of an ad; it is valid with a url.
package com.belratia.sdk.api.model;

public class TTObImage {

    private final String imageUrl;

    public TTObImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isValid() {
        return imageUrl != null && !imageUrl.isEmpty();
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
