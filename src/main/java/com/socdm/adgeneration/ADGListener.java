package com.socdm.adgeneration;

/**
 * Tells the app what happens to the ad of an {@link ADG}.
 */
public abstract class ADGListener {
    public abstract void onReceiveAd();

    public abstract void onFailedToReceiveAd(ADGConsts.ADGErrorCode code);

    /**
     * Optional: these default to doing nothing.
     */
    public void onShowInterstitial() {
    }

    public void onCloseInterstitial() {
    }

    public void onClickAd() {
    }
}
