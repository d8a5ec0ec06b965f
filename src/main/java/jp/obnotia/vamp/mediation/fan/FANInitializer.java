/*
 * Collects listeners waiting on Audience Network SDK initialization and, once the SDK reports its
 * result, tells each non-null listener of success or of the error message, then empties the list
 * so each waiter is notified once.
 */
package jp.obnotia.vamp.mediation.fan;

import com.facebook.ads.AudienceNetworkAds;

import java.util.ArrayList;

public class FANInitializer implements AudienceNetworkAds.InitListener {

    public ArrayList<InitializationListener> listeners = new ArrayList<>();

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        for (InitializationListener listener : listeners) {
            if (listener != null) {
                if (result.isSuccess()) {
                    listener.onSuccess();
                } else {
                    listener.onError(result.getMessage());
                }
            }
        }

        listeners.clear();
    }

    public interface InitializationListener {
        void onSuccess();

        void onError(String message);
    }
}
