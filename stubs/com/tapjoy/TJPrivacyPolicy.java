// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): the privacy settings it is given.
package com.tapjoy;

public class TJPrivacyPolicy {

    public String userConsent;
    public Boolean belowConsentAge;

    public void setUserConsent(String userConsent) {
        this.userConsent = userConsent;
    }

    public void setBelowConsentAge(boolean belowConsentAge) {
        this.belowConsentAge = belowConsentAge;
    }
}
