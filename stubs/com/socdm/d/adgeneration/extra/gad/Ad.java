// Stand-in for the extra Google Mobile Ads adapter of the ad view: turns the mediation's callback
// interfaces into the Google Mobile Ads callbacks. The extra package is supported when the Google
// Mobile Ads SDK has the newer interstitial ad.
package com.socdm.d.adgeneration.extra.gad;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class Ad {
    public static boolean getSupportExtraPackage() {
        try {
            Class.forName("com.google.android.gms.ads.interstitial.InterstitialAd");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static InterstitialAdLoadCallback createAdCallback(final AdCallback callback) {
        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                callback.onAdLoaded(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(int code, String message) {
                callback.onAdFailedToLoad(code, message);
            }
        };
    }

    public static FullScreenContentCallback createFullScreenContentCallback(
            final AdFullScreenContentCallback callback) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                callback.onAdShowedFullScreenContent();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                callback.onAdDismissedFullScreenContent();
            }
        };
    }

    public static com.google.android.gms.ads.AdListener createAdListener(final AdListener listener) {
        return new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int code, String message) {
                listener.onAdFailedToLoad(code, message);
            }

            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                listener.onAdLeftApplication();
            }
        };
    }
}
