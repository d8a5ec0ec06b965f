// Stand-in for Meta Audience Network (an ad service, not rebuilt): an ad of a placement.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
