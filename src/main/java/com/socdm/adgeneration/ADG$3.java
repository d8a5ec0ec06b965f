package com.socdm.adgeneration;

import android.os.AsyncTask;

import com.socdm.d.adgeneration.utils.AdIDUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

/**
 * Starts the next load only when Google Play services is present or a middleware is set; otherwise
 * it logs a warning and loads nothing.
 */
class ADG$3 implements Runnable {
    final ADG owner;

    ADG$3(ADG owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (AdIDUtils.getGooglePSSet() || this.owner.d != ADGConsts.ADGMiddleware.NONE) {
            this.owner.finishMediation();
            this.owner.d();
            this.owner.h();
            // Cancels a running task first so that its result cannot arrive after the reload
            // begins.
            if (this.owner.z != null && this.owner.z.getStatus() == AsyncTask.Status.RUNNING) {
                this.owner.z.cancel(true);
                this.owner.z = null;
            }
            ADG.I(this.owner);
            return;
        }
        LogUtils.w("Please get the Google Play services SDK to show ads");
    }
}
