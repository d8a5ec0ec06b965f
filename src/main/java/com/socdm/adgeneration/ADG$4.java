package com.socdm.adgeneration;

import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

import org.json.JSONObject;

class ADG$4 implements AsyncTaskListener {
    final ADG owner;

    ADG$4(ADG owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Exception e) {
        // Clears the schedule ID and the stored response before reporting COMMUNICATION_ERROR, so
        // the next request starts fresh.
        LogUtils.d("HTTP request failed.");
        this.owner.c.clearScheduleId();
        e.printStackTrace();
        this.owner.t = null;
        this.owner.f.onFailedToReceiveAd(ADGConsts.ADGErrorCode.COMMUNICATION_ERROR);
    }

    @Override
    public void onSuccess(Object result) {
        onSuccess((String) result);
    }

    /**
     * A NullPointerException here is taken to mean the ad view was released during the request; it
     * is logged rather than thrown.
     */
    public void onSuccess(String response) {
        LogUtils.d("HTTP request succeeded.");
        try {
            JSONObject jsonParams = JsonUtils.fromJson(response);
            this.owner.t = new ADGResponse(jsonParams);
            // The schedule ID is kept unless the new response says it should be cleared.
            if (this.owner.c.shouldClearScheduleId(this.owner.t)) {
                this.owner.c.clearScheduleId();
            }
            this.owner.g();
        } catch (NullPointerException e) {
            LogUtils.w("adView has already been released.");
        }
    }
}
