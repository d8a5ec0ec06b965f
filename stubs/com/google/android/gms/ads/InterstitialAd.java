// Stand-in for the Google Mobile Ads SDK: the older interstitial ad. It always fills: a load
// reports the ad loaded on the main thread, show opens it; closing it and leaving the app for the
// advertiser are reported by whoever shows it, through the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;
    private AdRequest request;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            adListener.onAdLoaded();
        });
    }

    public void show() {
        if (loaded) {
            adListener.onAdOpened();
        }
    }
}
