/*
 * Tells by class lookup whether a dsp's SDK is present; any dsp name other than DSP_GDT and
 * DSP_TOUTIAO is supported without a check.
 */
package com.elvenor.advlib.trdparty.unionset.utils;

import com.elvenor.advlib.trdparty.unionset.network.BidddingConfig;

/**
 * Tells whether a dsp can be asked: the GDT and TouTiao SDKs are optional jars of the host app.
 */
public class DspReflectSupportUtils {

    public static boolean isSupportDsp(String dspName) {
        if (BidddingConfig.DSP_GDT.equals(dspName)) {
            return hasClass("com.qq.e.ads.nativ.NativeUnifiedADData");
        }
        if (BidddingConfig.DSP_TOUTIAO.equals(dspName)) {
            return hasClass("com.belratia.sdk.api.TTNativeOb");
        }
        // adx and customize are served by this library itself.
        return true;
    }

    private static boolean hasClass(String className) {
        try {
            // Passing false loads the class without running its static initializers; catching
            // Throwable makes NoClassDefFoundError and other linkage errors read as unsupported
            // too.
            Class.forName(className, false, DspReflectSupportUtils.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
