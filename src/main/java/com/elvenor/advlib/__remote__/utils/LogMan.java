/*
 * Forwards debug messages to android.util.Log under the caller's tag.
 */
package com.elvenor.advlib.__remote__.utils;

import android.util.Log;

public class LogMan {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
