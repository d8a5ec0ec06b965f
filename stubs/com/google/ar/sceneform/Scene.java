// Stand-in for Google Sceneform (a 3D renderer that is not rebuilt here): the nodes of a view, its
// camera, and the listeners told of touches and frames.
package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {
    private final Camera camera = new Camera();
    private final List<OnPeekTouchListener> peekTouchListeners = new ArrayList<>();
    private final List<OnUpdateListener> updateListeners = new ArrayList<>();

    public Camera getCamera() {
        return camera;
    }

    public void addOnPeekTouchListener(OnPeekTouchListener listener) {
        peekTouchListeners.add(listener);
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        updateListeners.add(listener);
    }

    void dispatchTouch(MotionEvent motionEvent) {
        for (OnPeekTouchListener listener : new ArrayList<>(peekTouchListeners)) {
            listener.onPeekTouch(this, motionEvent);
        }
    }

    void dispatchUpdate(long frameTimeNanos) {
        for (OnUpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onUpdate(frameTimeNanos);
        }
    }

    /** Sees every touch of the view before the scene handles it. */
    public interface OnPeekTouchListener {
        /**
         * Sceneform passes a HitTestResult first; this stub passes the scene.
         */
        void onPeekTouch(Scene scene, MotionEvent motionEvent);
    }

    /** Called once a frame while the view runs. */
    public interface OnUpdateListener {
        void onUpdate(long frameTimeNanos);
    }
}
