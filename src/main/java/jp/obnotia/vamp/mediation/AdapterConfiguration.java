package jp.obnotia.vamp.mediation;

import java.util.Map;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPPrivacySettings;

/**
 * 一つのアダプタを動かすための設定です。adapterClassName のアダプタが生成されます。
 */
public class AdapterConfiguration {
    private final String adapterClassName;
    private final String placementID;
    private final String adID;
    private final Map<String, String> mediationParams;
    private final Map<String, String> bidderParams;
    private final Map<String, String> adParams;

    public AdapterConfiguration(String adapterClassName, String placementID, String adID,
            Map<String, String> mediationParams, Map<String, String> bidderParams,
            Map<String, String> adParams) {
        this.adapterClassName = adapterClassName;
        this.placementID = placementID;
        this.adID = adID;
        this.mediationParams = mediationParams;
        this.bidderParams = bidderParams;
        this.adParams = adParams;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public String getPlacementID() {
        return placementID;
    }

    public String getAdID() {
        return adID;
    }

    public Map<String, String> getMediationParams() {
        return mediationParams;
    }

    public Map<String, String> getBidderParams() {
        return bidderParams;
    }

    public Map<String, String> getAdParams() {
        return adParams;
    }

    public boolean isTestMode() {
        return VAMP.isTestMode();
    }

    public boolean isDebugMode() {
        return VAMP.isDebugMode();
    }

    public VAMPPrivacySettings.ConsentStatus getConsentStatus() {
        return VAMPPrivacySettings.getConsentStatus();
    }

    public VAMPPrivacySettings.UnderAgeOfConsent getUnderAgeOfConsent() {
        return VAMPPrivacySettings.getUnderAgeOfConsent();
    }

    public VAMPPrivacySettings.ChildDirected getChildDirected() {
        return VAMPPrivacySettings.getChildDirected();
    }
}
