package jp.obnotia.vamp.ar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.SurfaceView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.obnotia.vamp.ar.ui.ArView;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotSaverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File saved;
    private CountDownLatch done;

    private final ScreenshotSaver.ScreenshotListener listener = new ScreenshotSaver.ScreenshotListener() {
        @Override
        public void onScreenshotSaved(File file) {
            saved = file;
            done.countDown();
        }

        @Override
        public void onScreenshotError(Exception e) {
            done.countDown();
        }
    };

    private File save(ScreenshotSaver saver, SurfaceView view) throws Exception {
        saved = null;
        done = new CountDownLatch(1);
        saver.saveScreenshot(view);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return saved;
    }

    @Test
    public void savesTheViewAsPngReplacingTheLastOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArView arView = new ArView(activity, new ArContentLoader("file:/none", 1f));
        activity.setContentView(arView);
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView view = arView.getSceneView();
        File directory = new File(tmp.getRoot(), "shots");
        ScreenshotSaver saver = new ScreenshotSaver(directory.getPath());
        saver.setListener(listener);

        File first = save(saver, view);
        Bitmap png = BitmapFactory.decodeFile(first.getPath());
        assertEquals(view.getWidth(), png.getWidth());
        assertEquals(view.getHeight(), png.getHeight());
        Thread.sleep(2);
        File second = save(saver, view);
        assertFalse(first.equals(second));
        assertArrayEquals(new File[]{second}, directory.listFiles());
    }

    @Test
    public void directoryThatCannotBeMadeSavesNothing() throws Exception {
        File blocker = tmp.newFile();
        ScreenshotSaver saver = new ScreenshotSaver(new File(blocker, "shots").getPath());
        done = new CountDownLatch(1);
        saver.setListener(listener);
        saver.saveScreenshot(new SurfaceView(Robolectric.buildActivity(Activity.class).get()));
        assertEquals(1, done.getCount());
        assertNull(saved);
        assertTrue(blocker.isFile());
    }
}
