// Stand-in for Google ARCore (an AR device service that is not rebuilt here): the device camera as
// one frame saw it.
package com.google.ar.core;

public class Camera {
    private final TrackingState trackingState;

    Camera(TrackingState trackingState) {
        this.trackingState = trackingState;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }
}
