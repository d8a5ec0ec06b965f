/*
 * Receives the result of an ArContentLoader build for an ArView: on error it logs and shows a
 * "Download Error" toast, on success it stores the built object in the view's arObject, and in
 * both cases it removes the loading ProgressBar.
 */
package jp.obnotia.vamp.ar.ui;

import android.widget.ProgressBar;
import android.widget.Toast;

import jp.obnotia.vamp.core.logging.Logger;
import jp.obnotia.vamp.ar.ArContentLoader.BuildCallback;
import jp.obnotia.vamp.ar.BuildResult;

class ArLoadCallback implements BuildCallback {

    final ArView arView;
    final ProgressBar progressBar;

    ArLoadCallback(ArView arView, ProgressBar progressBar) {
        this.arView = arView;
        this.progressBar = progressBar;
    }

    @Override
    public void onLoadFinished(BuildResult buildResult, Object arObject) {
        if (buildResult.getError() != BuildResult.BuildError.NO_ERROR) {
            Logger.error("ARObject build failed." + buildResult.getMessage());
            Toast.makeText(arView.getContext(), "Download Error", Toast.LENGTH_LONG).show();
        } else {
            // ArView's per-frame update handler adds this object to the scene once the camera is
            // tracking.
            arView.arObject = arObject;
        }
        arView.removeView(progressBar);
    }
}
