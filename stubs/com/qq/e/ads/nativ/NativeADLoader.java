// Stand-in for the GDT ad SDK's ad server, which can't be had: it answers a position id with the
// native ads placed for it (each handed out once), or with none, later on the main thread.
package com.qq.e.ads.nativ;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeADLoader {

    public interface Listener {
        void onADLoaded(List<NativeUnifiedADData> ads);
    }

    private static final Map<String, List<NativeUnifiedADData>> PLACED = new HashMap<>();

    public static synchronized void place(String posId, NativeUnifiedADData ad) {
        if (!PLACED.containsKey(posId)) {
            PLACED.put(posId, new ArrayList<NativeUnifiedADData>());
        }
        PLACED.get(posId).add(ad);
    }

    public static synchronized void loadAD(String posId, final Listener listener) {
        List<NativeUnifiedADData> placed = PLACED.remove(posId);
        final List<NativeUnifiedADData> ads = placed == null ? new ArrayList<NativeUnifiedADData>() : placed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onADLoaded(ads);
            }
        });
    }
}
