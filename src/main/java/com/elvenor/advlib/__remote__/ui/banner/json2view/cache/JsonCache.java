/*
 * Both lookups read a classpath resource whole into a string; a missing resource or a read failure
 * comes back as an empty string, which hasLocalJsonWithRecode treats as no shipped layout.
 */
package com.elvenor.advlib.__remote__.ui.banner.json2view.cache;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The JSON layouts that ship with the library, under json2view/NAME.json.
 */
public class JsonCache {

    /**
     * The layout for the name, or "" when there is none. Every shipped layout serves any version.
     */
    public static String hasLocalJson(String name, int version) {
        // The leading slash makes the path absolute on the classpath; a null stream is allowed in
        // try-with-resources and simply not closed.
        try (InputStream in = JsonCache.class.getResourceAsStream("/json2view/" + name + ".json")) {
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The layout and true when one ships for the name, else the fallback layout and false.
     */
    public static Pair<String, Boolean> hasLocalJsonWithRecode(String name, int version, String fallbackJson) {
        String json = hasLocalJson(name, version);
        // An empty shipped file counts as missing, so the fallback is used and the flag is false.
        return json.isEmpty() ? new Pair<>(fallbackJson, false) : new Pair<>(json, true);
    }
}
