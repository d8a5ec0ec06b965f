// Stand-in for Google Sceneform (a 3D renderer that is not rebuilt here): a scene view over an
// ARCore session, which it runs with the view and updates once a frame.
package com.google.ar.sceneform;

import android.content.Context;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends SceneView {
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private Session session;
    private Frame arFrame;

    public ArSceneView(Context context) {
        super(context);
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    /** The ARCore frame of the last frame, or null before the first. */
    public Frame getArFrame() {
        return arFrame;
    }

    @Override
    public void resume() {
        if (session != null) {
            session.resume();
        }
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
        if (session != null) {
            session.pause();
        }
    }

    @Override
    void onFrame(long frameTimeNanos) {
        if (session != null) {
            arFrame = session.update();
        }
        super.onFrame(frameTimeNanos);
    }
}
