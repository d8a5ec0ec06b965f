/*
 * Requests an ad for a location from the ad server and shows it through a mediation class that the
 * response names, created by reflection. start runs StartRunnable, which ends the previous
 * mediation, response, views and any running request before it sends a new one; AdRequestListener
 * parses the reply and calls loadMediation. Mediation events reach adListener through listenerOf
 * only while that child is still the current one. params carries the schedule ID from one response
 * into the next request URL. setAdListener must come before start, because the failure and event
 * paths call adListener without a null check.
 */
package com.socdm.adgeneration;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChild;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChildListener;
import com.socdm.d.adgeneration.utils.AdIDUtils;
import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.HttpRequestTask;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

/**
 * The ad view. {@link #start()} requests an ad for the location ID from the ad server and shows it
 * through the mediation that the response names.
 */
public class ADG extends FrameLayout {
    /**
     * With NONE, start goes ahead only when the Play services ads class is present; any other
     * value lets it go ahead either way.
     */
    ADGConsts.ADGMiddleware middleware = ADGConsts.ADGMiddleware.NONE;
    ADGParams params = new ADGParams();
    ADGResponse response;
    ADGListener adListener;
    /**
     * Kept so the next start can cancel it; a cancelled AsyncTask skips onPostExecute, so its
     * reply never reaches this view.
     */
    AsyncTask requestTask;
    ADGNativeInterfaceChild mediation;

    /**
     * The listener of one mediation. Its events count only while it is the running mediation, so
     * one that a new start() ended while it was still loading tells nothing.
     */
    private ADGNativeInterfaceChildListener listenerOf(final ADGNativeInterfaceChild child) {
        return new ADGNativeInterfaceChildListener() {
            @Override
            public void onReceiveAd() {
                // The identity check against the field ignores a child that finishMediation
                // cleared or that a later loadMediation replaced.
                if (mediation == child) {
                    adListener.onReceiveAd();
                    // Showing begins only after the child reports an ad, the order the base class
                    // expects.
                    mediation.startProcess();
                }
            }

            @Override
            public void onFailedToReceiveAd() {
                if (mediation == child) {
                    // Ending the child first leaves mediation null, so a start made from inside
                    // the listener finds no leftover child.
                    finishMediation();
                    adListener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
                }
            }

            @Override
            public void onShowInterstitial() {
                if (mediation == child) {
                    adListener.onShowInterstitial();
                }
            }

            @Override
            public void onCloseInterstitial() {
                if (mediation == child) {
                    adListener.onCloseInterstitial();
                }
            }

            @Override
            public void onClickAd() {
                if (mediation == child) {
                    adListener.onClickAd();
                }
            }
        };
    }

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
        this.params.locationId = locationId;
    }

    public void setAdListener(ADGListener listener) {
        this.adListener = listener;
    }

    public void setMiddleware(ADGConsts.ADGMiddleware middleware) {
        this.middleware = middleware;
    }

    /**
     * Requests an ad. Called on the main thread.
     */
    public void start() {
        new StartRunnable(this).run();
    }

    /**
     * Stops and ends the running mediation.
     */
    void finishMediation() {
        if (this.mediation != null) {
            // stopProcess runs before finishProcess; nulling the field afterwards makes the
            // listenerOf guard drop any later events from this child.
            this.mediation.stopProcess();
            this.mediation.finishProcess();
            this.mediation = null;
        }
    }

    /**
     * Drops the previous response.
     */
    void clearResponse() {
        this.response = null;
    }

    /**
     * Removes the previous ad's views.
     */
    void removeAdViews() {
        removeAllViews();
    }

    /**
     * Runs the mediation that the response names, with the ad ID it names.
     */
    void loadMediation() {
        String className = this.response.getMediationClassName();
        if (className == null) {
            LogUtils.d("No ad in the response.");
            this.adListener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
            return;
        }
        // Stored so that getUrl sends it with the next request.
        this.params.scheduleId = this.response.getScheduleId();
        try {
            // The named class needs a no-arg constructor; any of the caught failures reports
            // NO_AD.
            this.mediation = (ADGNativeInterfaceChild) Class.forName(className).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            LogUtils.w("Mediation not available: " + className);
            this.adListener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
            return;
        }
        this.mediation.ct = getContext();
        this.mediation.adId = this.response.getAdId();
        this.mediation.listener = listenerOf(this.mediation);
        // This short-circuits, so loadProcess is skipped when checkOSVersion is false; either
        // false result ends the child and reports NO_AD.
        if (!this.mediation.checkOSVersion() || !this.mediation.loadProcess()) {
            finishMediation();
            this.adListener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
        }
    }

    /**
     * Sends the ad request; AdRequestListener takes the result.
     */
    static void sendAdRequest(ADG adg) {
        // The URL is built at this point, so it carries whatever schedule ID params holds at send
        // time.
        adg.requestTask =
                new HttpRequestTask(adg.params.getUrl(), new AdRequestListener(adg)).execute();
    }

    static class StartRunnable implements Runnable {
        final ADG owner;

        StartRunnable(ADG owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (AdIDUtils.getGooglePSSet()
                    || this.owner.middleware != ADGConsts.ADGMiddleware.NONE) {
                this.owner.finishMediation();
                this.owner.clearResponse();
                this.owner.removeAdViews();
                // Only a RUNNING task is cancelled; cancelling it keeps an old reply from loading
                // a mediation after the teardown above.
                if (this.owner.requestTask != null
                        && this.owner.requestTask.getStatus() == AsyncTask.Status.RUNNING) {
                    this.owner.requestTask.cancel(true);
                    this.owner.requestTask = null;
                }
                sendAdRequest(this.owner);
                return;
            }
            // When neither condition holds, no request is sent and adListener hears nothing.
            LogUtils.w("Please get the Google Play services SDK to show ads");
        }
    }

    static class AdRequestListener implements AsyncTaskListener {
        final ADG owner;

        AdRequestListener(ADG owner) {
            this.owner = owner;
        }

        @Override
        public void onError(Exception e) {
            LogUtils.d("HTTP request failed.");
            // A failed request drops the schedule ID, so the next URL carries only the location
            // ID.
            this.owner.params.clearScheduleId();
            e.printStackTrace();
            this.owner.response = null;
            this.owner.adListener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.COMMUNICATION_ERROR);
        }

        @Override
        public void onSuccess(Object result) {
            onSuccess((String) result);
        }

        public void onSuccess(String response) {
            LogUtils.d("HTTP request succeeded.");
            try {
                // Text that is not JSON parses to an empty object, which has no mediation and so
                // ends in NO_AD.
                this.owner.response = new ADGResponse(JsonUtils.fromJson(response));
                // Example: a reply with scheduleid "s1" but no mediation clears the ID here, and
                // loadMediation returns before it copies "s1" back, so the next URL leaves it out.
                if (this.owner.params.shouldClearScheduleId(this.owner.response)) {
                    this.owner.params.clearScheduleId();
                }
                this.owner.loadMediation();
            } catch (NullPointerException e) {
                LogUtils.w("adView has already been released.");
            }
        }
    }
}
