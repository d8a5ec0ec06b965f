// Stand-in for the extra Google Mobile Ads adapter of the ad view: the load callback it hands on.
package com.socdm.d.adgeneration.extra.gad;

public interface AdCallback {
    void onAdLoaded(Object interstitialAd);

    void onAdFailedToLoad(int code, String message);
}
