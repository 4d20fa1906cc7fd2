// Stand-in for the GDT ad SDK, which is not served: a reward video ad, read only for its price.
package com.qq.e.ads.rewardvideo;

/**
 * Holds only the given price; GDT's RewardVideoAD loads and shows the video itself.
 */
public class RewardVideoAD {

    private final int ecpm;

    public RewardVideoAD(int ecpm) {
        this.ecpm = ecpm;
    }

    public int getECPM() {
        return ecpm;
    }
}
