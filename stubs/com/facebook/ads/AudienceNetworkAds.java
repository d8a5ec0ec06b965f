// Stand-in for Meta Audience Network (an ad service, not rebuilt): SDK start. Initialising
// succeeds and the result goes to the registered init listener on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public static class InitSettingsBuilder {
        private InitListener initListener;

        public InitSettingsBuilder withInitListener(InitListener initListener) {
            this.initListener = initListener;
            return this;
        }

        /**
         * Initialising always succeeds in this stub, setting the flag at once and posting a fixed
         * success result, whereas Audience Network can report a failed start.
         */
        public void initialize() {
            initialized = true;
            if (initListener == null) {
                return;
            }
            final InitListener listener = initListener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitialized(new InitResult() {
                        @Override
                        public boolean isSuccess() {
                            return true;
                        }

                        @Override
                        public String getMessage() {
                            return "Initialized.";
                        }
                    });
                }
            });
        }
    }

    public static boolean initialized = false;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }
}
