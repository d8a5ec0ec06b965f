/*
 * Adapts the Audience Network rewarded video SDK to the mediation RTBAdapter contract. The caller
 * runs prepare first, which stores the configuration and listener and fixes the placement id. Then
 * load builds a RewardedVideoAd, passing bid markup when the configuration marks this network as
 * the winning bidder, and show checks readiness before playing it. SDK callbacks arrive on
 * adListener, which turns them into numeric Events for eventListener. The rewardCompleted and
 * activityClosed flags are reset on each show, so the close and activity-destroyed callbacks
 * report at most one completed or canceled event per showing.
 */
package jp.obnotia.vamp.mediation.fan;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPLogger;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.mediation.InitializationListener;
import jp.obnotia.vamp.mediation.RTBAdapter;

public class FANAdapter implements RTBAdapter {

    // --- AdapterConfiguration
    public AdapterConfiguration configuration;

    // --- FAN rewarded video ad
    public RewardedVideoAd rewardedVideoAd;

    // --- Adapter event listener
    public AdapterEventListener eventListener;

    /**
     * Placement id from the configuration, trimmed and, in test mode, prefixed; the load, click,
     * impression and error callbacks ignore ads whose placement id differs from this value.
     */
    public String placementId;

    public final String logTag = FANAdapter.class.getSimpleName();
    public final VAMPLogger logger = new VAMPLogger(logTag);

    // --- Flag for endcard is completed or closed
    public boolean rewardCompleted = false;
    /**
     * Both flags are reset in show. activityClosed keeps the second of the close and
     * activity-destroyed callbacks from reporting again, and rewardCompleted picks between the
     * completed and canceled event.
     */
    public boolean activityClosed = false;

    /**
     * Returns null when bidding is off, so no extra bid-request parameters are added. Otherwise it
     * registers the mediation service name with the SDK and returns the bidder token under
     * adgext_fanbuyeruid, plus adgext_testmode=1 in bidding test mode.
     */
    @Override
    public Map<String, String> collectParametersForAdRequest(Context context) {
        if (!VAMP.useMetaAudienceNetworkBidding()) {
            return null;
        }

        // The registered name joins the host SDK version with this adapter's version, the same
        // value getAdapterVersion returns.
        AdSettings.setMediationService(
                "ACMEADS_" + VAMP.SDKVersion() + ":6.11.0.0");

        String bidderToken = BidderTokenProvider.getBidderToken(context);
        Map<String, String> fanParams = new HashMap<>();
        fanParams.put("adgext_fanbuyeruid", bidderToken);
        if (VAMP.isMetaAudienceNetworkBiddingTestMode()) {
            fanParams.put("adgext_testmode", "1");
        }
        return fanParams;
    }

    /**
     * Nulling the field after destroy makes isReady return false and turns a repeated destroy call
     * into a no-op.
     */
    @Override
    public void destroy() {
        // - destroy the current ad
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override
    public String getAdNetworkName() {
        return "FAN";
    }

    @Override
    public String getAdNetworkVersion() {
        return "6.11.0";
    }

    @Override
    public String getAdapterVersion() {
        return "6.11.0.0";
    }

    @Override
    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    public void initialize(Context context,
                           List<AdapterConfiguration> configurations,
                           InitializationListener listener) {
    }

    /**
     * True only when the bidder params carry successful_bidder equal to AudienceNetworkBidding; a
     * missing configuration, missing params or any other winner gives false.
     */
    public boolean isRTBRequest() {
        boolean isRTB = false;
        if (configuration != null && configuration.getBidderParams() != null) {
            Map<String, String> bidderParams = configuration.getBidderParams();
            isRTB = bidderParams.containsKey("successful_bidder") &&
                    "AudienceNetworkBidding".equals(bidderParams.get("successful_bidder"));
        }
        return isRTB;
    }

    /**
     * False before load, after destroy, and until the SDK reports the ad as loaded.
     */
    @Override
    public boolean isReady() {
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public boolean isSupported() {
        // For API Level 19
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Expects prepare to have set configuration and placementId, since both are read here without
     * a null check on configuration.
     */
    @Override
    public void load(Context context) {
        // -- Initialize AD instance
        rewardedVideoAd = new RewardedVideoAd(context, placementId);

        Map<String, String> adParams = configuration.getAdParams();
        // Bid path, taken only when this network won the auction and the ad params include adm;
        // that markup is handed to the SDK with withBid. Otherwise a plain load is made with the
        // same listener.
        if (isRTBRequest() && adParams != null && adParams.containsKey("adm")) {
            String adm = adParams.get("adm");
            rewardedVideoAd.loadAd(
                    rewardedVideoAd.buildLoadAdConfig()
                            .withAdListener(adListener)
                            .withBid(adm)
                            .build());
        } else {
            rewardedVideoAd.loadAd(
                    rewardedVideoAd.buildLoadAdConfig()
                            .withAdListener(adListener)
                            .build());
        }
    }

    /**
     * Returns false, leaving nothing to load, when the configured ad id is null, empty or only
     * whitespace; the configuration and listener are already stored before that check.
     */
    @Override
    public boolean prepare(Context context,
                           AdapterConfiguration configuration,
                           AdapterEventListener eventListener) {
        logger.d("MediationService: " + AdSettings.getMediationService());

        if (!AudienceNetworkAds.isInitialized(context)) {
            // Initialize the Audience Network SDK only once.
            AudienceNetworkAds.buildInitSettings(context).initialize();
        }

        // Configuration and AdapterEventListener
        this.configuration = configuration;
        this.eventListener = eventListener;

        // Preparing parameters.
        placementId = configuration.getAdID();
        // Trimming first means an id made only of blanks counts as empty in the check below.
        if (placementId != null) {
            placementId = placementId.trim();
        }

        if (TextUtils.isEmpty(placementId)) {
            logger.w("placementId is null.");
            return false;
        }

        boolean isTestMode = this.configuration.isTestMode();
        boolean isDebugMode = this.configuration.isDebugMode();
        // Test mode prepends a fixed test-ad prefix ending in '#', so an id of 123 becomes that
        // prefix followed by 123; the listener's placement comparisons then see this prefixed
        // form.
        if (isTestMode) {
            placementId = String.format("%s%s", "VID_HD_16_9_15S_APP_INSTALL#", placementId);
        }
        // The debug and test settings are only ever switched on here, never off, because each
        // setter runs only when its flag is true.
        if (isDebugMode) {
            AdSettings.setDebugBuild(isDebugMode);
        }

        if (isTestMode) {
            AdSettings.setTestMode(isTestMode);
            logger.d(String.format("isTestMode:%s", AdSettings.isTestMode(context)));
        }

        // UNKNOWN leaves the SDK's mixed-audience setting untouched; TRUE turns it on and any
        // other known value turns it off.
        if (this.configuration.getChildDirected() != VAMPPrivacySettings.ChildDirected.UNKNOWN) {
            AdSettings.setMixedAudience(this.configuration.getChildDirected() == VAMPPrivacySettings.ChildDirected.TRUE);
            if (isDebugMode) {
                logger.d("isMixedAudience:" + AdSettings.isMixedAudience());
            }
        }

        logger.d(String.format("%s is prepared. \nplacementId:%s\n", logTag, placementId));

        return true;
    }

    /**
     * Reports a failed event and returns without showing if the ad is not loaded or the SDK marks
     * it invalidated; only after both checks pass are the flags reset and the ad shown.
     */
    @Override
    public void show(Context context) {
        // Check readiness for showing ad
        if (!isReady()) {
            logger.e("Check if rewardedVideoAd has been loaded successfully.");
            if (eventListener != null) {
                // 2: request failed
                eventListener.onEvent(new Event(2, getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("show", VAMPError.NOT_LOADED_AD)
                                .setAdNetworkErrorMessage("Check if rewardedVideoAd has been loaded successfully.")
                                .build()));
            }
            return;
        }

        // An invalidated ad has loaded but can no longer be used, so it is reported as an ad
        // network error rather than as not loaded.
        if (rewardedVideoAd.isAdInvalidated()) {
            logger.e("isAdInvalidated is true. Check if ad is already expired or invalidated, and do not show ad if that is the case. You will not get paid to show an invalidated ad.");
            if (eventListener != null) {
                eventListener.onEvent(new Event(2, getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("show", VAMPError.ADNETWORK_ERROR)
                                .setAdNetworkErrorMessage("isAdInvalidated is true. Check if ad is already expired or invalidated, and do not show ad if that is the case. You will not get paid to show an invalidated ad.")
                                .build()));
            }
            return;
        }

        // Log video duration
        logger.d("video duration:" + rewardedVideoAd.getVideoDuration());

        // Show Ad; the close of this ad is reported anew
        rewardCompleted = false;
        activityClosed = false;
        rewardedVideoAd.show(rewardedVideoAd.buildShowAdConfig().build());
    }

    /**
     * Final field created with the adapter, so every load passes the same listener; it reads the
     * outer placementId and eventListener when each callback runs, so callbacks see the values
     * from the latest prepare.
     */
    public final RewardedVideoAdListener adListener =
            new RewardedVideoAdExtendedListener() {

                @Override
                public void onAdClicked(Ad ad) {
                    logger.d("onAdClicked called. placementId=" + ad.getPlacementId());
                    if (ad.getPlacementId().equals(placementId) && eventListener != null) {
                        // 64: clicked
                        eventListener.onEvent(new Event(64, getAdNetworkName()));
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    logger.d("onAdLoaded called. placementId=" + ad.getPlacementId());
                    if (ad.getPlacementId().equals(placementId) && eventListener != null) {
                        // 1: request succeeded
                        eventListener.onEvent(new Event(1, getAdNetworkName()));
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    logger.d(String.format("%s called. placementId=%s errorCode=%s errorMessage=%s",
                            "onError", ad.getPlacementId(), adError.getErrorCode(),
                            adError.getErrorMessage()));

                    // Errors for other placements are only logged. The switch just turns the SDK's
                    // numeric code into a readable name for the log and the error info; unlisted
                    // codes fall to the default, so 9999 gives "Unknown Error:9999".
                    if (ad.getPlacementId().equals(placementId)) {
                        String errorCode = "";
                        switch (adError.getErrorCode()) {
                            case 2001:
                                errorCode = "INTERNAL_ERROR_CODE";
                                break;

                            case 2002:
                                errorCode = "CACHE_ERROR_CODE";
                                break;

                            case 1002:
                                errorCode = "LOAD_TOO_FREQUENTLY_ERROR_CODE";
                                break;

                            case 2009:
                                errorCode = "INTERSTITIAL_AD_TIMEOUT";
                                break;

                            case 2003:
                                errorCode = "INTERNAL_ERROR_2003";
                                break;

                            case 2004:
                                errorCode = "INTERNAL_ERROR_2004";
                                break;

                            case 2008:
                                errorCode = "REMOTE_ADS_SERVICE_ERROR";
                                break;

                            case 1000:
                                errorCode = "NETWORK_ERROR_CODE";
                                break;

                            case 2000:
                                errorCode = "SERVER_ERROR_CODE";
                                break;

                            case 2100:
                                errorCode = "BROKEN_MEDIA_ERROR_CODE";
                                break;

                            case 1001:
                                errorCode = "NO_FILL_ERROR_CODE";
                                break;

                            case 6003:
                                errorCode = "AD_ASSETS_UNSUPPORTED_TYPE_ERROR_CODE";
                                break;

                            case 7001:
                                errorCode = "SHOW_CALLED_BEFORE_LOAD_ERROR_CODE";
                                break;

                            case 7002:
                                errorCode = "LOAD_CALLED_WHILE_SHOWING_AD";
                                break;

                            case 3001:
                                errorCode = "MEDIATION_ERROR_CODE";
                                break;

                            case 2006:
                                errorCode = "INTERNAL_ERROR_2006";
                                break;

                            case 6001:
                                errorCode = "MEDIAVIEW_MISSING_ERROR_CODE";
                                break;

                            case 6002:
                                errorCode = "ICONVIEW_MISSING_ERROR_CODE";
                                break;

                            case 7003:
                                errorCode = "CLEAR_TEXT_SUPPORT_NOT_ALLOWED";
                                break;

                            case 7004:
                                errorCode = "INCORRECT_STATE_ERROR";
                                break;

                            case 7005:
                                errorCode = "MISSING_DEPENDENCIES_ERROR";
                                break;

                            case 7006:
                                errorCode = "API_NOT_SUPPORTED";
                                break;

                            case 7007:
                                errorCode = "NATIVE_AD_IS_NOT_LOADED";
                                break;

                            default:
                                errorCode = "Unknown Error:" + adError.getErrorCode();
                                break;
                        }

                        logger.d("errorCode:" + errorCode);

                        // Only the no-fill code maps to NO_ADSTOCK; every other code, listed or
                        // not, is reported as ADNETWORK_ERROR with the readable name and the SDK
                        // message attached.
                        if (eventListener != null) {
                            // 1001: no fill
                            VAMPError errorEnum = (adError.getErrorCode() == 1001) ?
                                    VAMPError.NO_ADSTOCK : VAMPError.ADNETWORK_ERROR;

                            eventListener.onEvent(new Event(2, getAdNetworkName(),
                                    new AdNetworkErrorInfo.Builder("onError", errorEnum)
                                            .setAdNetworkErrorCode(errorCode)
                                            .setAdNetworkErrorMessage(adError.getErrorMessage())
                                            .build()));
                        }
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // This local shadows the adapter field, which is why the comparison names
                    // FANAdapter.this.placementId explicitly.
                    String placementId = ad.getPlacementId();
                    logger.d("onLoggingImpression called. placementId=" + placementId);
                    if (placementId.equals(FANAdapter.this.placementId) && eventListener != null) {
                        // 4: impression
                        eventListener.onEvent(new Event(4, getAdNetworkName()));
                    }
                }

                // Reports the same completed or canceled outcome as onRewardedVideoClosed,
                // whichever of the two arrives first; a cancel from this path carries
                // ADNETWORK_ERROR, while the close path uses USER_CANCEL.
                @Override
                public void onRewardedVideoActivityDestroyed() {
                    logger.d("onRewardedVideoActivityDestroyed called.");
                    if (!activityClosed) {
                        activityClosed = true;
                        // When onRewardedVideoCompleted was not called, it is regarded as a cancel
                        if (!rewardCompleted) {
                            if (eventListener != null) {
                                // 18: canceled
                                eventListener.onEvent(new Event(18, getAdNetworkName(),
                                        new AdNetworkErrorInfo.Builder("onRewardedVideoActivityDestroyed", VAMPError.ADNETWORK_ERROR)
                                                .setAdNetworkErrorMessage("NO onRewardedVideoCompleted when endcard is closed. ")
                                                .build()));
                            }
                        } else {
                            if (eventListener != null) {
                                // 16: completed
                                eventListener.onEvent(new Event(16, getAdNetworkName()));
                            }
                        }
                    }
                }

                // Setting activityClosed before dispatching keeps a later activity-destroyed
                // callback silent for this showing.
                @Override
                public void onRewardedVideoClosed() {
                    logger.d("onRewardedVideoClosed called");
                    if (!activityClosed) {
                        activityClosed = true;
                        if (!rewardCompleted) {
                            if (eventListener != null) {
                                eventListener.onEvent(new Event(18, getAdNetworkName(),
                                        new AdNetworkErrorInfo.Builder("onRewardedVideoClosed", VAMPError.USER_CANCEL)
                                                .setAdNetworkErrorMessage("onRewardedVideoCompleted was not called before closing an endcard.")
                                                .build()));
                            }
                        } else {
                            if (eventListener != null) {
                                eventListener.onEvent(new Event(16, getAdNetworkName()));
                            }
                        }
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                    logger.d("onRewardedVideoCompleted called.");
                    if (eventListener != null) {
                        // 40: video completed
                        eventListener.onEvent(new Event(40, getAdNetworkName()));
                    }
                    // Must be set before either close callback runs, so that callback reports
                    // completed (16) instead of canceled (18).
                    rewardCompleted = true;
                }
            };
}
