// Stand-in for the GDT ad SDK, which is not served: an older native ad type, read only for its price.
package com.qq.e.ads.nativ;

public class NativeMediaADData {

    private final int ecpm;

    public NativeMediaADData(int ecpm) {
        this.ecpm = ecpm;
    }

    public int getECPM() {
        return ecpm;
    }
}
