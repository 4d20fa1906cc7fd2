/*
 * One private preferences file, named by SP_NAME, holds every value; DateUtils keeps its last-seen
 * day here.
 */
package com.elvenor.advlib.__remote__.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvenor.advlib.__remote__.core.ICliUtils;

/**
 * The library's own values, kept in the app's shared preferences.
 */
public class UniBundle {

    private static final String SP_NAME = "advlib_unibundle";

    private static SharedPreferences sp() {
        // Fetched again on each call through getAppContext, so no init is needed but the
        // application must already exist.
        return ICliUtils.ContextUtil.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk later, so a following get
        // sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
