// Stand-in for the TouTiao ad SDK's ad server, which can't be had: it answers a code id with the
// native ads placed for it (each handed out once), or with none, later on the main thread.
package com.belratia.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTObLoader {

    public interface NativeObListener {
        void onNativeObLoad(List<TTNativeOb> obs);
    }

    private static final Map<String, List<TTNativeOb>> PLACED = new HashMap<>();

    public static synchronized void place(String codeId, TTNativeOb ob) {
        if (!PLACED.containsKey(codeId)) {
            PLACED.put(codeId, new ArrayList<TTNativeOb>());
        }
        PLACED.get(codeId).add(ob);
    }

    public static synchronized void loadNativeOb(String codeId, final NativeObListener listener) {
        List<TTNativeOb> placed = PLACED.remove(codeId);
        final List<TTNativeOb> obs = placed == null ? new ArrayList<TTNativeOb>() : placed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeObLoad(obs);
            }
        });
    }
}
