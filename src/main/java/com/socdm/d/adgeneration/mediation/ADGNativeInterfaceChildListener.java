package com.socdm.d.adgeneration.mediation;

/**
 * What a mediation tells the ad view.
 */
public interface ADGNativeInterfaceChildListener {
    void onReceiveAd();

    /**
     * The ad view ends the mediation first, then reports NO_AD.
     */
    void onFailedToReceiveAd();

    void onShowInterstitial();

    void onCloseInterstitial();

    void onClickAd();
}
