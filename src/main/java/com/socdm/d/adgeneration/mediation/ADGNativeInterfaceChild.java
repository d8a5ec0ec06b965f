package com.socdm.d.adgeneration.mediation;

import android.content.Context;

/**
 * The base of a mediation: the ad view sets the fields, calls loadProcess, and startProcess once
 * the listener hears that the ad was received.
 */
public abstract class ADGNativeInterfaceChild {
    public Context ct;
    public String adId;
    public boolean enableTestMode;
    public String contentUrl;
    public boolean isOriginInterstitial;
    public ADGNativeInterfaceChildListener listener;

    /**
     * When false, loadProcess is not called, and the instance is stopped and finished at once.
     */
    public abstract boolean checkOSVersion();

    /**
     * Starts loading the ad; false when it cannot be loaded.
     */
    public abstract boolean loadProcess();

    public abstract void startProcess();

    /**
     * On ending, stopProcess is always called before finishProcess.
     */
    public abstract void stopProcess();

    public abstract void finishProcess();
}
