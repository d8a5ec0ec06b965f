/*
 * Bridges the maio SDK into the mediation Adapter contract. prepare reads and trims the media ID
 * and zone ID from the configuration. load then either reports the zone as ready, reports no
 * stock, or starts the SDK with an Activity, and show plays the zone. The anonymous adsListener
 * receives SDK callbacks, drops those for other zones, and turns the rest into numbered Event
 * objects for the AdapterEventListener stored by prepare. The static initialized flag is shared by
 * every adapter instance, so once any instance sees the SDK come up, later loads skip init;
 * prepare must run before load or show, since both read its fields.
 */
package jp.obnotia.vamp.mediation.maio;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListenerInterface;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPLogger;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.mediation.InitializationListener;

public class MaioAdapter implements Adapter {
    public final String tag = MaioAdapter.class.getSimpleName();
    public final VAMPLogger logger = new VAMPLogger(tag);
    public AdapterConfiguration configuration;
    public AdapterEventListener listener;
    /**
     * Static, so it spans every MaioAdapter instance; set true by onInitialized and by any
     * onChangedCanShow, and read by load to decide whether MaioAds.init is still needed.
     */
    public static boolean initialized;
    public String mediaId;
    public String zoneId;
    /**
     * This is cleared by show, set by onFinishedAd and read by onClosedAd to choose between Event 16
     * and Event 18.
     */
    public boolean finished = false;

    /**
     * Handed to the SDK by load and show; callbacks whose zone differs from this adapter's zoneId
     * are dropped, except that onFailed also forwards an empty zone.
     */
    public final MaioAdsListenerInterface adsListener = new MaioAdsListenerInterface() {
        @Override
        public void onInitialized() {
            logger.d("onInitialized called.");
            setInitialized(true);
        }

        @Override
        public void onChangedCanShow(final String zoneId, final boolean newValue) {
            // Any canShow change, for any zone, is taken as proof that the SDK has started, before
            // the zone check below.
            setInitialized(true);

            logger.d("onChangeCanShow called. zoneId=" + zoneId + ", newValue=" + newValue);

            // After load has called init, a true value here is how that first load completes with
            // Event 1; false gives Event 2 with ADNETWORK_ERROR.
            if(zoneId.equals(MaioAdapter.this.zoneId)) {
                if (newValue) {
                    if (listener != null) {
                        listener.onEvent(new Event(1, getAdNetworkName()));
                    }
                } else {
                    if (listener != null) {
                        AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo
                                .Builder("onChangeCanShow", VAMPError.ADNETWORK_ERROR)
                                .setAdNetworkErrorMessage("newValue:false").build();
                        listener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
                    }
                }
            }
        }

        @Override
        public void onOpenAd(String zoneId) {
            logger.d("onOpenAd called. zoneId=" + zoneId);
            // no listener.
        }

        @Override
        public void onStartedAd(String zoneId) {
            logger.d("onStartedAd called. zoneId=" + zoneId);

            if(zoneId.equals(MaioAdapter.this.zoneId)) {
                if(listener != null) {
                    listener.onEvent(new Event(4, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
            logger.d("onFinishedAd called. playtime=" + playtime + ", skipped=" + skipped + ", duration=" + duration + ", zonneId=" + MaioAdapter.this.zoneId);
            // finished is set even for a skipped play, so a later onClosedAd picks Event 16 either
            // way. Example: playtime 12, skipped true, duration 30 sends Event 2 with USER_CANCEL
            // and the three values in the message, while skipped false sends Event 40.
            if(zoneId.equals(MaioAdapter.this.zoneId)) {
                finished = true;

                Map<String, String> info = new HashMap<>();
                info.put("playtime", String.valueOf(playtime));
                info.put("skipped", String.valueOf(skipped));
                info.put("duration", String.valueOf(duration));

                if(skipped) {
                    if(listener != null) {
                        AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("onFinishedAd", VAMPError.USER_CANCEL)
                                .setAdNetworkErrorMessage(info.toString()).build();
                        listener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
                    }
                } else {
                    if(listener != null) {
                        listener.onEvent(new Event(40, getAdNetworkName()));
                    }
                }
            }
        }

        @Override
        public void onClosedAd(String zoneId) {
            logger.d("onClosedAd called. zoneId=" + zoneId);
            if(zoneId.equals(MaioAdapter.this.zoneId)) {
                logger.d("finishedAd: " + finished);

                if(MaioAdapter.this.finished) {
                    if(listener != null) {
                        listener.onEvent(new Event(16, getAdNetworkName()));
                    }
                } else {
                    if(listener != null) {
                        AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("onClosedAd", VAMPError.USER_CANCEL)
                                .setAdNetworkErrorMessage("finishAd:" + MaioAdapter.this.finished).build();
                        listener.onEvent(new Event(18, getAdNetworkName(), errorInfo));
                    }
                }
            }
        }

        @Override
        public void onClickedAd(String zoneId) {
            logger.d("onClickedAd called. zoneId=" + zoneId);
            if(zoneId.equals(MaioAdapter.this.zoneId)) {
                if(listener != null) {
                    listener.onEvent(new Event(64, getAdNetworkName()));
                }
            }
        }

        /**
         * Sent when an error occurs.
         * @param reason reason of error
         * @param zoneId zoneId that occurs an error. It sometimes returns empty String.
         */
        @Override
        public void onFailed(final FailNotificationReason reason, String zoneId) {
            logger.d("onFailed called. reason=" + reason + ", zoneId=" + zoneId);

            // An empty zoneId is only logged and the failure forwarded; another zone's failure is
            // not this adapter's.
            if(TextUtils.isEmpty(zoneId)) {
                logger.d("zoneId is empty.");
            } else if(!zoneId.equals(MaioAdapter.this.zoneId)) {
                return;
            }

            // AD_STOCK_OUT maps to NO_ADSTOCK and every other reason to ADNETWORK_ERROR; a null
            // reason gives ADNETWORK_ERROR with an empty error code.
            VAMPError error = reason == FailNotificationReason.AD_STOCK_OUT ? VAMPError.NO_ADSTOCK : VAMPError.ADNETWORK_ERROR;
            String reasonName = reason != null ? reason.name() : "";

            if (listener != null) {
                AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("onFailed", error).setAdNetworkErrorCode(reasonName).build();
                listener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
            }
        }
    };

    @Override
    public String getAdNetworkName() {
        return "maio";
    }

    @Override
    public String getAdNetworkVersion() {
        return MaioAds.getSdkVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "1.1.15.0";
    }

    @Override
    public boolean isSupported() {
        // JELLY_BEAN is API level 16, the lowest level this adapter reports as supported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    public boolean isValid() {
        // Probes for the three maio SDK classes the adapter imports; if any one cannot be loaded,
        // the adapter reports itself invalid.
        try {
            Class.forName("jp.maio.sdk.android.FailNotificationReason");
            Class.forName("jp.maio.sdk.android.MaioAds");
            Class.forName("jp.maio.sdk.android.MaioAdsListenerInterface");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Reports success at once without touching the SDK; actual SDK start-up happens in load, which
     * has the Activity that init needs.
     */
    public void initialize(Context context, List<AdapterConfiguration> configurations, InitializationListener listener) {
        if(listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public boolean isReady() {
        // A null or empty zone ID short-circuits to false before the SDK is asked.
        return !TextUtils.isEmpty(zoneId) && MaioAds.canShow(zoneId);
    }

    @Override
    public boolean prepare(Context context, AdapterConfiguration configuration, AdapterEventListener listener) {
        // Configuration and listener are stored before any validation, so they stay set even when
        // prepare returns false.
        this.configuration = configuration;
        this.listener = listener;
        this.mediaId = configuration.getAdID();

        Map<String, String> mediationParams = configuration.getMediationParams();
        if(mediationParams == null) {
            return false;
        }

        // Both IDs are trimmed before the empty checks, so "  abc " becomes "abc", while a blank "
        // " becomes empty and fails.
        this.zoneId = mediationParams.get("zoneId");

        if(this.zoneId != null) {
            this.zoneId = this.zoneId.trim();
        }

        if(this.mediaId != null) {
            this.mediaId = this.mediaId.trim();
        }

        if(TextUtils.isEmpty(this.mediaId)) {
            logger.w("Failed to prepare ad from maio: mediaId is empty.");
            return false;
        }

        if(TextUtils.isEmpty(this.zoneId)) {
            logger.w("Failed to prepare ad from maio: zoneId is empty.");
            return false;
        }

        logger.d(String.format("%s is prepared. \nmediaId:%s\nzoneId:%s\n",
                this.tag, this.mediaId, this.zoneId));

        return true;
    }

    @Override
    public void load(Context context) {
        // MaioAds.init takes an Activity, so any other Context fails the load with
        // INVALID_PARAMETER before configuration is read.
        if(!(context instanceof Activity)) {
            if(this.listener != null) {
                AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("load", VAMPError.INVALID_PARAMETER)
                        .setAdNetworkErrorMessage("maio requires an Activity context to initialize.").build();
                this.listener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
            }
            return;
        }

        boolean isTestMode = configuration.isTestMode();
        if(configuration.getPlacementID().equals("59756")) {
            // this placementID always runs in test mode.
            logger.d("Initializing Maio sdk in test mode.");
            isTestMode = true;
        }

        logger.d("Maio test mode:" + isTestMode);

        // Three outcomes: the zone is already showable, the SDK is up but the zone is not showable
        // (NO_ADSTOCK), or the SDK has not started, in which case the result arrives later through
        // onChangedCanShow.
        if(isReady()) {
            logger.d("isReady true");
            // Points SDK callbacks at this adapter's adsListener before the ready event is sent.
            MaioAds.setMaioAdsListener(adsListener);

            // Event 1 is posted rather than sent directly, so the caller sees it after load
            // returns, on the Looper of the calling thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (MaioAdapter.this.listener != null) {
                        MaioAdapter.this.listener.onEvent(new Event(1, getAdNetworkName()));
                    }
                }
            });
        } else if(initialized) {
            logger.d("isInitialized true");
            if(this.listener != null) {
                AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("load", VAMPError.NO_ADSTOCK)
                        .setAdNetworkErrorMessage("canShow:false").build();
                this.listener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
            }
        } else {
            // Test mode is set before init is called, so the flag is in place when the SDK starts.
            MaioAds.setAdTestMode(isTestMode);
            MaioAds.init((Activity)context, mediaId, adsListener);
        }
    }

    @Override
    public void show(Context context) {
        if(TextUtils.isEmpty(this.zoneId)) {
            if(this.listener != null) {
                AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("show", VAMPError.INVALID_PARAMETER)
                        .setAdNetworkErrorMessage("invalid zone ID.").build();
                this.listener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
            }
            return;
        }

        // Re-registers adsListener and clears finished before playing, so only the callbacks of
        // this play decide between Event 16 and Event 18.
        MaioAds.setMaioAdsListener(adsListener);
        finished = false;
        MaioAds.show(this.zoneId);
    }

    @Override
    public void destroy() {
        // Unregisters by passing null to the SDK-wide listener setter.
        MaioAds.setMaioAdsListener(null);
    }

    /**
     * Writes the shared static flag and returns the value just stored.
     */
    private boolean setInitialized(boolean isInitialized) {
        initialized = isInitialized;
        return initialized;
    }
}
