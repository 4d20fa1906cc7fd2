/*
 * Static helpers that hold no state of their own, except DateUtils, whose day marker lives in
 * UniBundle and so depends on ContextUtil finding the running application. Lookups that can fail
 * return null, 0 or an empty string instead of throwing.
 */
package com.elvenor.advlib.__remote__.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.elvenor.advlib.__remote__.framework.UniBundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ICliUtils {

    /**
     * Builds a map in one expression.
     */
    public static class MapFactory<K, V> {
        /**
         * getMap hands out this same map, so a later append still changes it; a repeated key keeps
         * its last value.
         */
        private final Map<K, V> map = new HashMap<>();

        public MapFactory<K, V> append(K key, V value) {
            map.put(key, value);
            return this;
        }

        public Map<K, V> getMap() {
            return map;
        }
    }

    public static class APKUtils {

        public static long getAppVersionCode(Context context) {
            PackageInfo info = getPackageInfo(context);
            return info == null ? 0 : info.getLongVersionCode();
        }

        public static String getAppVersionName(Context context) {
            PackageInfo info = getPackageInfo(context);
            return info == null || info.versionName == null ? "" : info.versionName;
        }

        private static PackageInfo getPackageInfo(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class ContextUtil {

        /**
         * The running Application, asked of the framework, so the host app needs no init call.
         */
        public static Context getAppContext() {
            try {
                // currentApplication is static, so invoke gets a null receiver; the result is null
                // before the application exists or when the reflective call fails.
                return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class PixelUtils {

        public static int dp2px(Context context, float dp) {
            // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values:
            // 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, cast to 26.
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }

    public static class DateUtils {

        private static final String KEY_LAST_DAY = "sp_last_day";

        /**
         * True on the first call of each calendar day, false on every later call that day.
         */
        public static boolean isNewDay() {
            // Eight digits in the device's time zone; Locale.US keeps them ASCII digits in any
            // device language, so stored and new strings compare equal.
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            if (today.equals(UniBundle.getString(KEY_LAST_DAY, ""))) {
                return false;
            }
            // Stored before returning true, so a later call that day finds the match even after a
            // process restart.
            UniBundle.putString(KEY_LAST_DAY, today);
            return true;
        }
    }
}
