// Stand-in for the extra Google Mobile Ads adapter of the ad view: the full-screen callback it
// hands on.
package com.socdm.d.adgeneration.extra.gad;

public interface AdFullScreenContentCallback {
    void onAdShowedFullScreenContent();

    void onAdDismissedFullScreenContent();
}
