package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial. An ad service is not rebuilt here, so it never has an
 * ad: loading reports an error to the listener, and show() shows nothing.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * onError comes before loadAd returns; the SDK calls back after loading.
     */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError());
        }
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
