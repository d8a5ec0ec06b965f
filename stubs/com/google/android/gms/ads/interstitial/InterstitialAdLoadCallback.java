// Stand-in for the Google Mobile Ads SDK: the callback of an interstitial ad load.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    /**
     * Takes a code and message here; the real SDK passes a LoadAdError.
     */
    public void onAdFailedToLoad(int code, String message) {
    }
}
