// Stand-in for Google ARCore (an AR device service that is not rebuilt here): one update of a
// session.
package com.google.ar.core;

public class Frame {
    private final Camera camera;

    Frame(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }
}
