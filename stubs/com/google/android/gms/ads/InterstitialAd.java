// Stand-in for the Google Mobile Ads SDK: the older interstitial ad. It fills every ad unit but an
// empty one: a load reports the ad loaded, or failed, on the main thread, show opens a loaded ad;
// closing it and leaving the app for the advertiser are reported by whoever shows it, through the
// listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    private AdListener adListener;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                // The real SDK throws here; this stub reports no fill instead.
                adListener.onAdFailedToLoad(3, "No fill for an empty ad unit ID.");
                return;
            }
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
