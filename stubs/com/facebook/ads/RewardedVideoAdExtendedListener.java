// Stand-in for Meta Audience Network (an ad service, not rebuilt): adds the end of the ad's
// activity to the rewarded video callbacks.
package com.facebook.ads;

public interface RewardedVideoAdExtendedListener extends RewardedVideoAdListener {
    void onRewardedVideoActivityDestroyed();
}
