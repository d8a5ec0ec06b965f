package com.socdm.adgeneration;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChild;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChildListener;
import com.socdm.d.adgeneration.utils.HttpRequestTask;
import com.socdm.d.adgeneration.utils.LogUtils;

/**
 * The ad view. {@link #start()} requests an ad for the location ID from the ad server and shows it
 * through the mediation that the response names.
 *
 * <p>ADG$3 and ADG$4 are its inner classes, compiled from their own files: this class must not
 * have more than two anonymous classes of its own.
 */
public class ADG extends FrameLayout {
    ADGConsts.ADGMiddleware d = ADGConsts.ADGMiddleware.NONE;
    ADGParams c = new ADGParams();
    ADGResponse t;
    ADGListener f;
    AsyncTask z;
    ADGNativeInterfaceChild mediation;

    /**
     * The listener of one mediation. Its events count only while it is the running mediation, so
     * one that a new start() ended while it was still loading tells nothing.
     */
    private ADGNativeInterfaceChildListener listenerOf(final ADGNativeInterfaceChild child) {
        return new ADGNativeInterfaceChildListener() {
            @Override
            public void onReceiveAd() {
                if (mediation == child) {
                    f.onReceiveAd();
                    mediation.startProcess();
                }
            }

            @Override
            public void onFailedToReceiveAd() {
                if (mediation == child) {
                    finishMediation();
                    f.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
                }
            }

            @Override
            public void onShowInterstitial() {
                if (mediation == child) {
                    f.onShowInterstitial();
                }
            }

            @Override
            public void onCloseInterstitial() {
                if (mediation == child) {
                    f.onCloseInterstitial();
                }
            }

            @Override
            public void onClickAd() {
                if (mediation == child) {
                    f.onClickAd();
                }
            }
        };
    }

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
        this.c.locationId = locationId;
    }

    public void setAdListener(ADGListener listener) {
        this.f = listener;
    }

    public void setMiddleware(ADGConsts.ADGMiddleware middleware) {
        this.d = middleware;
    }

    /**
     * Requests an ad. Called on the main thread.
     */
    public void start() {
        new ADG$3(this).run();
    }

    /**
     * Stops and ends the running mediation.
     */
    void finishMediation() {
        if (this.mediation != null) {
            this.mediation.stopProcess();
            this.mediation.finishProcess();
            this.mediation = null;
        }
    }

    /**
     * Drops the previous response.
     */
    void d() {
        this.t = null;
    }

    /**
     * Removes the previous ad's views.
     */
    void h() {
        removeAllViews();
    }

    /**
     * Runs the mediation that the response names, with the ad ID it names.
     */
    void g() {
        String className = this.t.getMediationClassName();
        if (className == null) {
            LogUtils.d("No ad in the response.");
            this.f.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
            return;
        }
        this.c.scheduleId = this.t.getScheduleId();
        try {
            this.mediation = (ADGNativeInterfaceChild) Class.forName(className).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            LogUtils.w("Mediation not available: " + className);
            this.f.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
            return;
        }
        this.mediation.ct = getContext();
        this.mediation.adId = this.t.getAdId();
        this.mediation.listener = listenerOf(this.mediation);
        if (!this.mediation.checkOSVersion() || !this.mediation.loadProcess()) {
            finishMediation();
            this.f.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
        }
    }

    /**
     * Sends the ad request; ADG$4 takes the result.
     */
    static void I(ADG adg) {
        adg.z = new HttpRequestTask(adg.c.getUrl(), new ADG$4(adg)).execute();
    }
}
