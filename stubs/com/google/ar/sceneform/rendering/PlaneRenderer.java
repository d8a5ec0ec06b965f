// Stand-in for Google Sceneform (a 3D renderer that is not rebuilt here): the overlay of detected
// planes, which can be switched off.
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {
    /**
     * Does nothing here; Sceneform shows or hides the plane overlay.
     */
    public void setEnabled(boolean enabled) {
    }
}
