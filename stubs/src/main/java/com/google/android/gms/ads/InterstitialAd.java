package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's interstitial ad (stubs/, see README): no network and no ad.
 * loadAd makes an empty ad ready at once; show uses it up and tells the listener onAdClosed at
 * once, as if the person closed it.
 */
public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
