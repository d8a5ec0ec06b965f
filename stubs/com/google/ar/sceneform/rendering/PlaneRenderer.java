// Stand-in for Google Sceneform (a 3D renderer that is not rebuilt here): the overlay of detected
// planes, which can be switched off.
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
