// Stand-in for the extra Google Mobile Ads adapter of the ad view: the older ad listener it hands
// on.
package com.socdm.d.adgeneration.extra.gad;

public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int code, String message);

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
