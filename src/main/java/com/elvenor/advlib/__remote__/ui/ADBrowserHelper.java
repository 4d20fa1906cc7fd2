/*
 * jumpToH5 records a context and url on the Builder, and jump then starts a VIEW intent for that
 * url.
 */
package com.elvenor.advlib.__remote__.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;

/**
 * Opens an ad's page in the browser.
 */
public class ADBrowserHelper {

    public static class Builder {
        private Context context;
        private String url;

        public Builder jumpToH5(Context context, AdsObject adsObject, String url) {
            this.context = context;
            this.url = url;
            return this;
        }

        public void jump() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                // A non-activity context has no task to launch into, and startActivity throws
                // without this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
