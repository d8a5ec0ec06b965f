// Stand-in for Google Sceneform (a 3D renderer that is not rebuilt here): the surface a scene is
// drawn on. It draws nothing; while resumed it makes a frame every 16 ms, when it is shown, and hands
// its touches to the scene.
package com.google.ar.sceneform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class SceneView extends SurfaceView {
    private final Scene scene = new Scene();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean resumed;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (isShown()) {
                onFrame(SystemClock.uptimeMillis() * 1000000L);
            }
            handler.postDelayed(this, 16);
        }
    };

    public SceneView(Context context) {
        super(context);
    }

    public Scene getScene() {
        return scene;
    }

    public void resume() {
        if (!resumed) {
            resumed = true;
            handler.postDelayed(frame, 16);
        }
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(frame);
    }

    public void destroy() {
        pause();
    }

    void onFrame(long frameTimeNanos) {
        scene.dispatchUpdate(frameTimeNanos);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scene.dispatchTouch(event);
        return true;
    }
}
