// Stand-in for Meta Audience Network (an ad service, not rebuilt): a rewarded video ad of one
// placement. Loading fills it (with the bid, when one is given); showing plays it through.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {

    public static class LoadAdConfig {
        public RewardedVideoAdListener listener;
        public String bid;
    }

    public static class LoadAdConfigBuilder {
        private final LoadAdConfig config = new LoadAdConfig();

        public LoadAdConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            config.listener = listener;
            return this;
        }

        public LoadAdConfigBuilder withBid(String bid) {
            config.bid = bid;
            return this;
        }

        public LoadAdConfig build() {
            return config;
        }
    }

    public static class ShowAdConfig {
    }

    public static class ShowAdConfigBuilder {
        public ShowAdConfig build() {
            return new ShowAdConfig();
        }
    }

    private final String placementId;
    public RewardedVideoAdListener listener;
    public String bid;
    public boolean loaded = false;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public LoadAdConfigBuilder buildLoadAdConfig() {
        return new LoadAdConfigBuilder();
    }

    public ShowAdConfigBuilder buildShowAdConfig() {
        return new ShowAdConfigBuilder();
    }

    /**
     * Every load fills in this stub, with or without a bid, whereas Audience Network can report
     * onError instead.
     */
    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        bid = config.bid;
        post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded(RewardedVideoAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * The ads of this stand-in don't expire.
     */
    public boolean isAdInvalidated() {
        return false;
    }

    /**
     * A fixed value in this stub, whereas Audience Network reports the loaded video's own
     * duration.
     */
    public int getVideoDuration() {
        return 30;
    }

    /**
     * The config is ignored, and impression, completion and close all fire at once; Audience
     * Network instead plays the video first.
     */
    public void show(ShowAdConfig config) {
        post(new Runnable() {
            @Override
            public void run() {
                loaded = false;
                listener.onLoggingImpression(RewardedVideoAd.this);
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
                if (listener instanceof RewardedVideoAdExtendedListener) {
                    ((RewardedVideoAdExtendedListener) listener).onRewardedVideoActivityDestroyed();
                }
            }
        });
    }

    public void destroy() {
        loaded = false;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
