/*
 * Handles the end of an ArContentLoader build for a SceneContainer. A failed build is logged and
 * shown as a "Download Error" toast. A successful one stores the model in the container's
 * renderable and, when the model is non-null and no node is attached yet, schedules
 * attachAnimatedNode on the main thread half a second later. The ProgressBar is removed from the
 * container on every path.
 */
package jp.obnotia.vamp.ar.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.Toast;

import jp.obnotia.vamp.core.logging.Logger;
import jp.obnotia.vamp.ar.ArContentLoader.BuildCallback;
import jp.obnotia.vamp.ar.BuildResult;

class ArLoadHandler implements BuildCallback {

    final SceneContainer container;
    final ProgressBar progressBar;

    ArLoadHandler(SceneContainer container, ProgressBar progressBar) {
        this.container = container;
        this.progressBar = progressBar;
    }

    @Override
    public void onLoadFinished(BuildResult buildResult, Object model) {
        if (buildResult.getError() != BuildResult.BuildError.NO_ERROR) {
            Logger.error("ARObject build failed." + buildResult.getMessage());
            Toast.makeText(container.getContext(), "Download Error", Toast.LENGTH_LONG).show();
        } else {
            Logger.info("ARObject build success.");

            container.renderable = model;

            // The node check stops a later successful load from scheduling another attach while a
            // node already exists.
            if (model != null && container.node == null) {
                try {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The 500 ms delay is posted to the main looper, so attachAnimatedNode and its
                    // toast run on the UI thread whichever thread delivered this callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                container.attachAnimatedNode();
                            } catch (Exception e) {
                                Toast.makeText(
                                        container.getContext(),
                                        "Internal Error",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }, 500);
                } catch (Exception e) {
                    // This catch only covers creating and posting the Runnable; errors thrown by
                    // attachAnimatedNode are caught inside run() instead.
                    Logger.error(e.getMessage());
                    container.removeView(progressBar);
                    Toast.makeText(container.getContext(), "Internal Error", Toast.LENGTH_LONG).show();
                }
            }
        }

        container.removeView(progressBar);
    }
}
