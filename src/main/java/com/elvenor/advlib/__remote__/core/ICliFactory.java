/*
 * Static url helper that MultiAdRequest and TaskCenterPresenter apply to their server urls before
 * each request.
 */
package com.elvenor.advlib.__remote__.core;

import android.security.NetworkSecurityPolicy;

public class ICliFactory {

    /**
     * Keeps the url where the platform allows cleartext traffic, else asks for it over https.
     */
    public static String getUrlHttp2HttpsSmall(String url) {
        // The prefix match is case-sensitive; https urls, other schemes and null come back
        // unchanged.
        if (url != null && url.startsWith("http://") && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted()) {
            return "https://" + url.substring("http://".length());
        }
        return url;
    }
}
