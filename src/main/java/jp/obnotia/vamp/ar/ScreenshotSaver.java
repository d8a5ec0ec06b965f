/*
 * Captures the current pixels of a SurfaceView into a PNG file inside one configured directory,
 * keeping only the newest capture there. saveScreenshot prepares and empties the directory,
 * allocates a bitmap the size of the view, and asks PixelCopy to fill it on a short-lived
 * HandlerThread. The copy callback then encodes and writes the file on that thread, reports the
 * outcome through the optional ScreenshotListener, and stops the thread.
 */
package jp.obnotia.vamp.ar;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.obnotia.vamp.core.logging.Logger;

public class ScreenshotSaver {

    /**
     * Directory path given at construction; it is read both when the folder is prepared and when
     * the callback builds the file name.
     */
    private String directory;
    private ScreenshotListener listener;

    public ScreenshotSaver(String directory) {
        this.directory = directory;
    }

    /**
     * Returns before the copy finishes, so the result arrives later through the listener; if the
     * directory cannot be created it logs and returns without calling the listener at all.
     */
    public void saveScreenshot(SurfaceView surfaceView) {
        File directory = new File(this.directory);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Logger.error("Failed to make directory to save screenshot.");
                return;
            }
        }

        // Remove screenshots saved before
        File[] files = directory.listFiles();
        // Every entry already in the directory is deleted first, so after a successful save the
        // new PNG is the only file this saver leaves there.
        for (File file: files) {
            file.delete();
        }

        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw before any copy is requested.
        Bitmap bitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);

        // A new thread is started for each call and quit at the end of the callback; PixelCopy
        // delivers onPixelCopyFinished on this handler, so the listener runs off the main thread.
        HandlerThread handlerThread = new HandlerThread("vamp_ar_screenshot");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());

        PixelCopy.request(surfaceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {

                if (copyResult == PixelCopy.SUCCESS) {

                    // Names differ per millisecond, for example screenshot_12345.png when the
                    // clock reads 12345 ms.
                    String path = ScreenshotSaver.this.directory + File.separator +
                            "screenshot_" + System.currentTimeMillis() + ".png";

                    FileOutputStream fos = null;
                    ByteArrayOutputStream baos = null;
                    try {

                        fos = new FileOutputStream(path);
                        baos = new ByteArrayOutputStream();

                        // The image is encoded into memory first and then written to the file in
                        // one call; the quality value of 100 has no effect for lossless PNG.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        baos.writeTo(fos);
                        fos.flush();

                        if (listener != null) {
                            listener.onScreenshotSaved(new File(path));
                        }
                    } catch(Exception e) {
                        // Any failure while opening, encoding or writing is logged and passed to
                        // onScreenshotError, and both streams are still closed below.
                        Logger.error(e.getMessage());
                        if (listener != null) {
                            listener.onScreenshotError(e);
                        }
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException ioException) {
                            Logger.error(ioException.getMessage());
                        }
                        try {
                            if (baos != null) {
                                baos.close();
                            }
                        } catch (IOException ioException) {
                            Logger.error(ioException.getMessage());
                        }
                    }
                } else {
                    Logger.error("Failed to save screenshot. " + copyResult);
                    if (listener != null) {
                        // A failed copy reports a null exception, so listeners must accept null;
                        // the PixelCopy result code only goes to the log.
                        listener.onScreenshotError(null);
                    }
                }

                // Ends the looper once the current callback returns, on success and failure alike.
                handlerThread.quitSafely();
            }
        }, handler);
    }

    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    /**
     * onScreenshotSaved receives the written file, and onScreenshotError receives the thrown
     * exception or null when the copy itself failed; both are called on the background thread.
     */
    public interface ScreenshotListener {
        void onScreenshotSaved(File file);
        void onScreenshotError(Exception e);
    }
}
