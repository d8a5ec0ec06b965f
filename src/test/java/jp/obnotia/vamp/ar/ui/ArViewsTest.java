package jp.obnotia.vamp.ar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.google.ar.core.Session;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.SceneView;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.obnotia.vamp.ar.ArContentLoader;

@RunWith(RobolectricTestRunner.class)
public class ArViewsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private ArContentLoader loader(float scale) throws Exception {
        File model = tmp.newFile();
        Files.write(model.toPath(), new byte[]{'g', 'l', 'T', 'F'});
        return new ArContentLoader(model.toURI().toString(), scale);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sends one touch event with a pointer per (x, y) pair. */
    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** One finger: down at the first point, moves through the others, up at the last. */
    private static void drag(View view, float... xy) {
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** Two fingers spreading from 200 px apart to 300 and then 400: a factor of 4/3 at the end. */
    private static void pinch(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100);
        touch(view, MotionEvent.ACTION_MOVE, 50, 100, 350, 100);
        touch(view, MotionEvent.ACTION_MOVE, 0, 100, 400, 100);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 400, 100);
        touch(view, MotionEvent.ACTION_UP, 0, 100);
    }

    private static void assertVector(Vector3 v, float x, float y, float z) {
        assertEquals(x, v.x, 1e-4f);
        assertEquals(y, v.y, 1e-4f);
        assertEquals(z, v.z, 1e-4f);
    }

    private SceneContainer loadedContainer() throws Exception {
        ArContentLoader loader = loader(2f);
        SceneContainer container = new SceneContainer(activity, loader);
        activity.setContentView(container);
        container.loadContent(loader);
        assertTrue(container.getChildAt(1) instanceof ProgressBar);
        idle(0);
        assertEquals(1, container.getChildCount());
        idle(500);
        return container;
    }

    @Test
    public void sceneContainerAttachesSpinsScalesAndRemoves() throws Exception {
        SceneContainer container = loadedContainer();
        SceneView sceneView = (SceneView) container.getSurfaceView();
        Node node = (Node) container.node;
        assertEquals(List.of(node), sceneView.getScene().getChildren());
        assertVector(node.getWorldPosition(), 0, -0.15f, -0.5f);
        assertVector(node.getWorldScale(), 2, 2, 2);

        assertEquals(1, node.getWorldRotation().w, 0);
        idle(2000);
        // Turned once through 120 and 240 to 360 degrees: W ends at -1, not at the start's 1.
        assertEquals(-1, node.getWorldRotation().w, 1e-4f);

        pinch(sceneView);
        assertVector(node.getWorldScale(), 8 / 3f, 8 / 3f, 8 / 3f);

        container.removeNode();
        assertTrue(sceneView.getScene().getChildren().isEmpty());
        assertEquals(View.GONE, sceneView.getVisibility());
        container.destroy();
    }

    @Test
    public void dragRotatesAboutTheAxisOfItsFirstMoveAndPitchIsLimited() throws Exception {
        SceneContainer container = loadedContainer();
        View sceneView = container.getSurfaceView();
        Node node = (Node) container.node;
        idle(2000);

        // Starts sideways, then goes mostly down: only the 10 px sideways turn about the up axis.
        drag(sceneView, 100, 100, 130, 102, 140, 142);
        Quaternion q = node.getWorldRotation();
        assertEquals(0, q.x, 0);
        assertEquals(-Math.sin(Math.toRadians(1.5)), q.y, 1e-4);

        // A new drag starts downwards: it pitches about the right axis only, by its 10 px down:
        // 3 degrees.
        drag(sceneView, 100, 100, 102, 130, 142, 140);
        q = node.getWorldRotation();
        assertEquals(0, q.y, 0);
        assertEquals(-Math.sin(Math.toRadians(1.5)), q.x, 1e-4);
        assertEquals(-Math.cos(Math.toRadians(1.5)), q.w, 1e-4);

        // 300 px more would make 93 degrees: held at 55, a rotation still.
        drag(sceneView, 100, 100, 100, 130, 100, 430);
        q = node.getWorldRotation();
        assertEquals(-Math.sin(Math.toRadians(27.5)), q.x, 1e-4);
        assertEquals(-Math.cos(Math.toRadians(27.5)), q.w, 1e-4);
    }

    @Test
    public void arViewPlacesModelOnceTrackingThenTurnsScalesRemovesAndDestroys() throws Exception {
        ArContentLoader loader = loader(0.5f);
        ArView arView = new ArView(activity, loader);
        activity.setContentView(arView);
        SceneView sceneView = (SceneView) arView.getSceneView();

        // Frames run, but nothing is placed without a session, while its camera isn't tracking,
        // or while the model is still loading.
        arView.resume();
        idle(100);
        assertFalse(arView.hasSession());
        Session session = new Session(activity);
        arView.setupSession(session);
        assertTrue(arView.hasSession());
        idle(100);
        session.resume();
        idle(100);
        assertTrue(sceneView.getScene().getChildren().isEmpty());

        arView.loadArObject(loader);
        idle(100);
        List<Node> nodes = sceneView.getScene().getChildren();
        assertEquals(1, nodes.size());
        Node node = nodes.get(0);
        assertSame(arView.arObject, node.getRenderable());
        assertNotNull(node.getRenderable());
        assertVector(node.getWorldPosition(), 0, -0.15f, -0.7f);
        assertVector(node.getWorldScale(), 0.5f, 0.5f, 0.5f);

        drag(sceneView, 100, 100, 130, 102, 140, 102);
        assertEquals(Math.sin(Math.toRadians(1.5)), node.getWorldRotation().y, 1e-4);
        pinch(sceneView);
        assertVector(node.getWorldScale(), 2 / 3f, 2 / 3f, 2 / 3f);

        // Removed, hidden views get no frames; shown again, the next frame places a new model.
        arView.removeModel();
        idle(100);
        assertTrue(sceneView.getScene().getChildren().isEmpty());
        arView.loadArObject(loader);
        idle(100);
        assertEquals(1, sceneView.getScene().getChildren().size());

        arView.removeModel();
        arView.destroy();
        arView.loadArObject(loader);
        idle(100);
        assertTrue(sceneView.getScene().getChildren().isEmpty());
    }

    @Test
    public void failedLoadShowsErrorAndRemovesSpinner() throws Exception {
        ArContentLoader missing = new ArContentLoader(new File(tmp.getRoot(), "none.glb").toURI().toString(), 1f);
        ArView arView = new ArView(activity, missing);
        arView.loadArObject(missing);
        idle(0);
        assertEquals("Download Error", ShadowToast.getTextOfLatestToast());
        assertEquals(1, arView.getChildCount());
        assertNull(arView.arObject);

        ShadowToast.reset();
        SceneContainer container = new SceneContainer(activity, missing);
        container.loadContent(missing);
        idle(1000);
        assertEquals("Download Error", ShadowToast.getTextOfLatestToast());
        assertEquals(1, container.getChildCount());
        assertNull(container.node);

        // Without a loader there is no scene view to resume.
        new ArView(activity, null).resume();
    }

    @Test
    public void buttonsReportTapsToTheAppsListener() {
        List<Object> clicks = new ArrayList<>();
        ToggleButton toggle = new ToggleButton(activity, 2f);
        toggle.setListener((view, mode) -> clicks.add(mode));
        toggle.performClick();
        toggle.performClick();
        ButtonView button = new ButtonView(activity, "Buy");
        button.setClickListener(clicks::add);
        button.performClick();
        assertEquals(List.of("AR", "3D", button), clicks);
    }
}
