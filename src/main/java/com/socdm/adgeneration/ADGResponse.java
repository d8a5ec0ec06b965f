package com.socdm.adgeneration;

import org.json.JSONObject;

/**
 * The ad server's answer: the schedule the ad was served under and the mediation that shows it.
 * A response without a mediation has no ad.
 */
public class ADGResponse {
    private final String scheduleId;
    private String mediationClassName;
    private String adId;

    public ADGResponse(JSONObject json) {
        // A missing key gives null, not an empty string.
        this.scheduleId = json.optString("scheduleid", null);
        JSONObject mediation = json.optJSONObject("mediation");
        // Without a mediation object, the class and the ad ID stay null, which means no ad.
        if (mediation != null) {
            this.mediationClassName = mediation.optString("class", null);
            this.adId = mediation.optString("adid", null);
        }
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public String getMediationClassName() {
        return mediationClassName;
    }

    public String getAdId() {
        return adId;
    }
}
