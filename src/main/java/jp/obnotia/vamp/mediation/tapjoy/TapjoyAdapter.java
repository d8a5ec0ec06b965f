/*
 * Bridges the VAMP mediation Adapter contract to the Tapjoy SDK for one placement. prepare reads
 * the SDK key, placement name and limitedConnect flag from the configuration and pushes privacy
 * settings to Tapjoy. load then connects through the shared connector for the chosen mode, if
 * needed, and requests content, and show attaches the video listener and plays it. Tapjoy
 * callbacks arrive on the two listener fields, which ignore other placements by name and forward
 * Event objects to the eventListener stored in prepare. videoCompleted is shared between the video
 * and placement listeners so that a dismissal can tell a finished video from an early close.
 */
package jp.obnotia.vamp.mediation.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPLogger;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.mediation.InitializationListener;

public class TapjoyAdapter implements Adapter {

    /**
     * Also used as the prefix of the prepare log and in the initialization failure message.
     */
    public final String tag = TapjoyAdapter.class.getSimpleName();
    public final VAMPLogger logger = new VAMPLogger(tag);

    public AdapterConfiguration configuration;
    public AdapterEventListener eventListener;

    public String sdkKey;
    public String placementName;
    /**
     * Null until load creates a placement, and null again after destroy; hasContent,
     * isPlacementReady and show all treat null as nothing loaded.
     */
    public TJPlacement placement = null;
    /**
     * Picks which shared connector, limited or default, every call in this adapter goes through,
     * and adds the "_c" suffix to the network name; only prepare sets it.
     */
    public boolean limitedConnect;
    /**
     * Cleared by show, set by onVideoComplete, and read by onContentDismiss to choose between its
     * two events.
     */
    public boolean videoCompleted = false;

    @Override
    public boolean isSupported() {
        // ICE_CREAM_SANDWICH is API level 14, so any device at level 14 or higher counts as
        // supported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isReady() {
        // All three checks must pass: the connector for the current mode is connected, content is
        // available, and content is ready; a null placement makes the last two false.
        boolean ready = TapjoyConnectorProvider.getInstance()
                .getConnector(limitedConnect).isConnected();
        ready = ready && hasContent();
        ready = ready && isPlacementReady();

        return ready;
    }

    @Override
    public void load(Context context) {

        // Checked before touching the connector because initialize needs the context as an
        // Activity; a non-Activity context reports event code 2 with INVALID_PARAMETER and stops.
        if (!(context instanceof Activity)) {
            logger.w("Tapjoy SDK requires an Activity Context to load an ad.");
            if (eventListener != null) {
                AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("load", VAMPError.INVALID_PARAMETER)
                        .setAdNetworkErrorMessage("Tapjoy SDK requires an Activity Context to load an ad.")
                        .build();
                eventListener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
            }
            return;
        }

        TapjoyConnector connector = TapjoyConnectorProvider.getInstance().getConnector(limitedConnect);

        // Already connected, so initialization is skipped and content is requested at once;
        // readiness is then reported through placementListener.onContentReady.
        if (connector.isConnected()) {
            logger.d("isConnected:true");
            placement = TapjoyConnectorProvider.getInstance()
                    .getConnector(limitedConnect)
                    .createPlacement(placementName, placementListener);
            placement.requestContent();
            return;
        }

        // Not yet connected: the connector queues this listener, so several adapters loading at
        // once share one connect call and each gets its own onSuccess afterwards.
        connector.initialize((Activity) context, sdkKey, VAMP.isDebugMode(), new TapjoyConnector.InitializationListener() {
            @Override
            public void onSuccess() {
                logger.d("Tapjoy SDK initialized.");
                placement = TapjoyConnectorProvider.getInstance()
                        .getConnector(limitedConnect)
                        .createPlacement(placementName, placementListener);
                placement.requestContent();
            }

            @Override
            public void onFail(String errorMessage) {
                // Reported as event code 2 with VAMPError.UNKNOWN, the same event code load uses
                // for a wrong context.
                String message = String.format("Failed to initialize %s. connector not found.", tag);
                logger.w(message);
                if (eventListener != null) {
                    AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("load", VAMPError.UNKNOWN)
                            .setAdNetworkErrorMessage(message)
                            .build();
                    eventListener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
                }
            }
        });
    }

    @Override
    public void show(Context context) {
        // show before a successful load, or after destroy, ends here with event code 2 and
        // INVALID_PARAMETER.
        if (placement == null) {
            if (eventListener != null) {
                AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("show", VAMPError.INVALID_PARAMETER)
                        .setAdNetworkErrorMessage("connector is null.")
                        .build();
                eventListener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
            }
            return;
        }

        // Cleared before each showing so a completion left over from an earlier video cannot turn
        // this dismissal into the completed event.
        videoCompleted = false;
        // The video listener is attached only here, so video callbacks are wired per showing
        // rather than at load.
        placement.setVideoListener(videoListener);
        placement.showContent();

    }

    @Override
    public void destroy() {
        // Only drops the reference; after this isReady returns false and show reports an error
        // until load runs again.
        placement = null;
    }

    @Override
    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Does nothing; connecting to Tapjoy happens lazily in load through the connector.
     */
    public void initialize(Context context, List<AdapterConfiguration> configList, InitializationListener listener) {
    }

    @Override
    public boolean prepare(Context context, AdapterConfiguration configuration, AdapterEventListener eventListener) {

        // Stored first, so the configuration and listener are kept even when a later check makes
        // prepare return false.
        this.configuration = configuration;
        this.eventListener = eventListener;

        // The configuration's ad ID serves as the Tapjoy SDK key; trimming turns "  abc " into
        // "abc" and an all-space key into an empty one, which the isEmpty check below rejects.
        sdkKey = configuration.getAdID();
        if (sdkKey != null) {
            sdkKey = sdkKey.trim();
        }

        Map<String, String> mediationParams = configuration.getMediationParams();
        // A missing parameter map fails before the key checks, so a blank SDK key with null params
        // logs only this warning.
        if (mediationParams == null) {
            logger.w("mediationParams is null.");
            return false;
        }

        placementName = mediationParams.get("placement");
        if (placementName != null) {
            placementName = placementName.trim();
        }

        if (TextUtils.isEmpty(sdkKey)) {
            logger.w("Invalid SDK Key.");
            return false;
        }

        if (TextUtils.isEmpty(placementName)) {
            logger.w("Invalid Placement Name.");
            return false;
        }

        // Key and placement are validated before the Activity check, and privacy data is pushed
        // only after all of them pass.
        if (!(context instanceof Activity)) {
            logger.w("Tapjoy requires an Activity context to initialize.");
            return false;
        }

        Activity activity = (Activity) context;

        setPrivacyData(activity, configuration);

        // Reset on every prepare so a reused adapter drops an earlier mode; parseBoolean ignores
        // case, so "TRUE" gives true while "yes" or an empty value gives false.
        limitedConnect = false;
        if (mediationParams.containsKey("limitedConnect")) {
            limitedConnect = Boolean.parseBoolean(mediationParams.get("limitedConnect"));
        }

        String message = String.format(
                "%s is prepared.\n" +
                        "sdkKey:%s\n" +
                        "placementName:%s\n" +
                        "limitedConnect:%s",
                tag, sdkKey, placementName, limitedConnect);
        logger.d(message);

        return true;
    }

    @Override
    public String getAdNetworkName() {
        String adNetworkName = "Tapjoy";
        // The suffix separates limited-connect traffic in reported events: limitedConnect true
        // gives "Tapjoy_c", false gives "Tapjoy".
        if (limitedConnect) {
            adNetworkName += "_c";
        }
        return adNetworkName;
    }

    @Override
    public String getAdNetworkVersion() {
        return Tapjoy.getVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "12.10.0.0";
    }

    private boolean hasContent() {
        // Guards against a null placement before asking the SDK; onRequestSuccess also relies on
        // this to detect a response with no content.
        return (placement != null) && placement.isContentAvailable();
    }

    private boolean isPlacementReady() {
        return (placement != null) && placement.isContentReady();
    }

    private void setPrivacyData(Activity activity, AdapterConfiguration configuration) {
        // The Activity is handed to Tapjoy here, during prepare, before load makes any connect
        // call.
        Tapjoy.setActivity(activity);

        // UNKNOWN consent leaves Tapjoy's consent setting untouched; ACCEPTED sends "1" and any
        // other known status sends "0".
        if (configuration.getConsentStatus() != VAMPPrivacySettings.ConsentStatus.UNKNOWN) {
            String consent;
            if (configuration.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.ACCEPTED) {
                consent = "1";
                logger.d("setUserConsent(1)");
            } else {
                consent = "0";
                logger.d("setUserConsent(0)");
            }

            Tapjoy.getPrivacyPolicy().setUserConsent(consent);
        }

        // Either signal being known is enough to send the flag, and either one being TRUE makes it
        // true: underAge FALSE with childDirected UNKNOWN sends false, while underAge UNKNOWN with
        // childDirected TRUE sends true.
        if (configuration.getUnderAgeOfConsent() != VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN
                || configuration.getChildDirected() != VAMPPrivacySettings.ChildDirected.UNKNOWN) {
            boolean belowAgeOfConsent = false;
            if (configuration.getUnderAgeOfConsent() == VAMPPrivacySettings.UnderAgeOfConsent.TRUE
                    || configuration.getChildDirected() == VAMPPrivacySettings.ChildDirected.TRUE) {
                belowAgeOfConsent = true;
            }

            Tapjoy.getPrivacyPolicy().setBelowConsentAge(belowAgeOfConsent);
            logger.d("belowConsentAge(" + belowAgeOfConsent + ")");
        }
    }

    /**
     * Each callback compares the SDK placement name with this adapter's placementName and drops
     * events for other placements.
     */
    public final TJPlacementVideoListener videoListener = new TJPlacementVideoListener() {
        @Override
        public void onVideoStart(TJPlacement tjPlacement) {
            String placementName = tjPlacement.getName();
            logger.d("onVideoStart called. placementName=" + placementName);
            if (placementName.equals(TapjoyAdapter.this.placementName)) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(4, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onVideoError(TJPlacement tjPlacement, String message) {
            String placementName = tjPlacement.getName();
            logger.d("onVideoError called. placementName=" + placementName + ", errorMessage=" + message);
            if (placementName.equals(TapjoyAdapter.this.placementName)) {
                if (eventListener != null) {
                    AdNetworkErrorInfo playbackErrorInfo = new AdNetworkErrorInfo.Builder("onVideoError", VAMPError.ADNETWORK_ERROR)
                            .setAdNetworkErrorMessage(message)
                            .build();
                    eventListener.onEvent(new Event(2, getAdNetworkName(), playbackErrorInfo));
                }
            }
        }

        @Override
        public void onVideoComplete(TJPlacement tjPlacement) {
            String placementName = tjPlacement.getName();
            logger.d("onVideoComplete called. placementName=" + placementName);
            // Set before the name comparison, so it flips on a completion for any placement;
            // onContentDismiss reads it only for this adapter's placement.
            videoCompleted = true;
            if (placementName.equals(TapjoyAdapter.this.placementName)) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(40, getAdNetworkName()));
                }
            }
        }
    };

    /**
     * Receives the request and content lifecycle of the placement created in load; like the video
     * listener it filters by placement name.
     */
    public final TJPlacementListener placementListener = new TJPlacementListener() {

        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            String placementName = tjPlacement.getName();
            logger.d("onRequestSuccess called. placementName=" + placementName);
            if (placementName.equals(TapjoyAdapter.this.placementName)) {
                // A successful request with no available content becomes event code 2 with
                // NO_ADSTOCK; when content exists nothing is sent here and onContentReady reports
                // it.
                if (!hasContent()) {
                    if (eventListener != null) {
                        AdNetworkErrorInfo adNetworkErrorInfo = new AdNetworkErrorInfo.Builder("onRequestSuccess", VAMPError.NO_ADSTOCK)
                                .setAdNetworkErrorMessage("isContentAvailable is false.")
                                .build();
                        eventListener.onEvent(new Event(2, getAdNetworkName(), adNetworkErrorInfo));
                    }
                }
            }
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            String placementName = tjPlacement.getName();
            String message = String.format(
                    "onRequestFailure called. placementName=%s, errorCode=%s, errorMessage=%s",
                    placementName, tjError.code, (tjError.message == null ? "" : tjError.message));
            logger.d(message);

            if (placementName.equals(TapjoyAdapter.this.placementName)) {
                if (eventListener != null) {
                    AdNetworkErrorInfo adNetworkErrorInfo = new AdNetworkErrorInfo.Builder("onRequestFailure", VAMPError.ADNETWORK_ERROR)
                            .setAdNetworkErrorCode(String.valueOf(tjError.code))
                            .setAdNetworkErrorMessage(tjError.message)
                            .build();
                    eventListener.onEvent(new Event(2, getAdNetworkName(), adNetworkErrorInfo));
                }
            }
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            String placementName = tjPlacement.getName();
            logger.d("onContentReady called. placementName=" + placementName);
            // In the shown code this is the only place that sends event code 1.
            if (placementName.equals(TapjoyAdapter.this.placementName)) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(1, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            // Only logged; nothing is forwarded when content appears.
            String placementName = tjPlacement.getName();
            logger.d("onContentShow called. placementName=" + placementName);
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            String placementName = tjPlacement.getName();
            logger.d("onContentDismiss called. placementName=" + placementName);
            if (placementName.equals(TapjoyAdapter.this.placementName)) {
                if (eventListener != null) {
                    Event event;
                    // A completed video gives event code 16; otherwise, for example when the
                    // viewer closes the ad before onVideoComplete fires, event code 18 with
                    // USER_CANCEL.
                    if (videoCompleted) {
                        event = new Event(16, getAdNetworkName());
                    } else {
                        AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("onContentDismiss", VAMPError.USER_CANCEL)
                                .build();
                        event = new Event(18, getAdNetworkName(), errorInfo);
                    }
                    eventListener.onEvent(event);
                }
            }
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
            // Purchase and reward requests are only logged and produce no events.
            logger.d("onPurchaseRequest called");
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {
            logger.d("onRewardRequest called.");
        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            String placementName = tjPlacement.getName();
            logger.d("onClick called. placementName=" + placementName);
            if (placementName.equals(TapjoyAdapter.this.placementName)) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(64, getAdNetworkName()));
                }
            }
        }

    };

}
