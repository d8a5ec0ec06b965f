package com.socdm.adgeneration;

import android.net.Uri;

/**
 * The parameters of an ad request. The schedule ID the ad server served under is sent back with
 * the next request, so that the server goes on with the same schedule.
 */
class ADGParams {
    private static final String AD_SERVER_URL = "https://ad-server.example/adsv/v1";

    String locationId;
    String scheduleId;

    void clearScheduleId() {
        this.scheduleId = null;
    }

    /**
     * A response without an ad ends the schedule.
     */
    boolean shouldClearScheduleId(ADGResponse response) {
        // This includes a body that was not JSON, which parses to an empty object.
        return response.getMediationClassName() == null;
    }

    String getUrl() {
        // For example, locationId "123" with scheduleId "9" adds ?id=123&scheduleid=9; without a
        // schedule ID only ?id=123.
        Uri.Builder builder = Uri.parse(AD_SERVER_URL).buildUpon()
                .appendQueryParameter("id", this.locationId);
        if (this.scheduleId != null) {
            builder.appendQueryParameter("scheduleid", this.scheduleId);
        }
        return builder.build().toString();
    }
}
