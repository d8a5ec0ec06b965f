// Stand-in for Google ARCore (an AR device service that is not rebuilt here): an AR session. It
// opens no camera; its camera tracks while the session runs, that is from resume to pause.
package com.google.ar.core;

import android.content.Context;

public class Session {
    private boolean running;

    public Session(Context context) {
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public Frame update() {
        return new Frame(new Camera(running ? TrackingState.TRACKING : TrackingState.PAUSED));
    }
}
