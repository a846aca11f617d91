package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (stubs/, see README): InterstitialAd.show calls
 * onAdClosed.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
