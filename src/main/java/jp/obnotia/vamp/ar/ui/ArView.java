/*
 * Hosts a Sceneform ArSceneView inside a FrameLayout and places one loaded model in front of the
 * camera, making every Sceneform and ARCore call by reflection on class and method names. The
 * public constructor creates the scene view, disables plane rendering and registers proxy-based
 * peek-touch and update listeners. loadArObject builds the model asynchronously, and
 * ArLoadCallback stores it in arObject. On each frame the update handler adds the model as a node
 * once the camera is tracking, while touches routed from the scene rotate it by one-finger drag
 * and scale it by pinch. setupSession, pause, resume and destroy forward to the scene view.
 */
package jp.obnotia.vamp.ar.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

import jp.obnotia.vamp.core.logging.Logger;
import jp.obnotia.vamp.ar.ArContentLoader;

public class ArView extends FrameLayout implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    private SurfaceView sceneView;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * The node currently in the scene, or null; only addModelToScene sets it and removeModel
     * clears it, and both gesture handlers do nothing while it is null.
     */
    private Object arNode;

    /**
     * Initial uniform world scale taken from the content loader; it is read last in the
     * constructor, so it stays 0 if any earlier step failed.
     */
    private float scale;

    /**
     * Built model written by ArLoadCallback on success; the update handler adds a node only while
     * this is non-null and arNode is null.
     */
    Object arObject;

    /**
     * Axis locked for the current one-finger drag; reset to NONE when a single-pointer ACTION_UP
     * arrives.
     */
    private GestureMode gestureMode = GestureMode.NONE;

    /**
     * With a null loader the view is left empty: sceneView stays null, so setupSession, pause,
     * resume and destroy return early.
     */
    public ArView(Context context, ArContentLoader arContentLoader) {
        this(context);

        if (arContentLoader == null) {
            Logger.error("ARObject is null.");
            return;
        }

        try {

            // A missing class or method anywhere below is caught at the end and logged, leaving
            // only the fields assigned before the failing step.
            Class<?> arSceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
            Class<?> planeRendererClass = Class.forName("com.google.ar.sceneform.rendering.PlaneRenderer");
            Class<?> onPeekTouchListenerClass = Class.forName("com.google.ar.sceneform.Scene$OnPeekTouchListener");
            Class<?> onUpdateListenerClass = Class.forName("com.google.ar.sceneform.Scene$OnUpdateListener");
            Class<?> sceneClass = Class.forName("com.google.ar.sceneform.Scene");

            Constructor<?> arSceneViewConstructor = arSceneViewClass.getConstructor(Context.class);
            // ArSceneView extends SurfaceView, so it can be held as one and added as a child that
            // fills this layout.
            sceneView = (SurfaceView) arSceneViewConstructor.newInstance(context);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            addView(sceneView, params);

            sceneView.setVisibility(GONE);

            // Both detectors report back to this view and are fed only by PeekTouchHandler.
            gestureDetector = new GestureDetector(context, this);
            scaleDetector = new ScaleGestureDetector(context, this);

            // get plane renderer

            Method getPlaneRenderer = arSceneViewClass.getMethod("getPlaneRenderer");
            Object planeRenderer = getPlaneRenderer.invoke(sceneView);

            // configure plane renderer

            Method setEnabled = planeRendererClass.getMethod("setEnabled", boolean.class);
            // Disabling the plane renderer hides Sceneform's drawing of detected planes.
            setEnabled.invoke(planeRenderer, false);

            sceneView.setVisibility(VISIBLE);

            // configure scene

            Method getScene = arSceneViewClass.getMethod("getScene");
            Object scene = getScene.invoke(sceneView);

            // add on peek touch listener

            Object peekTouchProxy = Proxy.newProxyInstance(
                    onPeekTouchListenerClass.getClassLoader(),
                    new Class[]{ onPeekTouchListenerClass },
                    new PeekTouchHandler()
            );

            // The proxy implements Scene.OnPeekTouchListener, so Sceneform passes each touch on
            // the scene to PeekTouchHandler before dispatching it to nodes.
            Method addOnPeekTouchListener = sceneClass.getMethod(
                    "addOnPeekTouchListener", onPeekTouchListenerClass);
            addOnPeekTouchListener.invoke(scene, peekTouchProxy);

            // add on update listener

            Object onUpdateListenerProxy = Proxy.newProxyInstance(
                    onUpdateListenerClass.getClassLoader(),
                    new Class[]{ onUpdateListenerClass },
                    new UpdateHandler());

            // The update proxy is called once per frame, and it is what adds the model once
            // tracking starts.
            Method addOnUpdateListener = sceneClass.getMethod(
                    "addOnUpdateListener", onUpdateListenerClass);
            addOnUpdateListener.invoke(scene, onUpdateListenerProxy);

            scale = arContentLoader.getScale();

        } catch(Exception e) {
            Logger.error(e.getMessage(), e);
        }
    }

    /**
     * Reached only through this(context) in the public constructor.
     */
    private ArView(Context context) {
        super(context);
    }

    /**
     * Shows the scene again and, only when no model has been built yet, starts an asynchronous
     * build with a centred ProgressBar that ArLoadCallback removes when the build ends; if a model
     * already exists nothing is loaded and the update handler re-adds it on the next tracking
     * frame.
     */
    public void loadArObject(ArContentLoader arContentLoader) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        sceneView.setVisibility(VISIBLE);
        if (arObject == null) {
            // build renderable

            ProgressBar progressBar = new ProgressBar(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            addView(progressBar, params);

            try {
                arContentLoader.load(getContext(), new ArLoadCallback(this, progressBar));

            } catch(Exception e) {
                Logger.error(e.getMessage());
                removeView(progressBar);
                Toast.makeText(getContext(), "Download Error", Toast.LENGTH_LONG).show();
                // When load itself throws, the spinner is removed and a toast shown here before
                // the exception reaches the caller.
                throw e;
            }
        }
    }

    /**
     * Creates a new node for arObject in front of and slightly below the camera, with no rotation
     * of its own, at the loader's scale; the update handler calls it when tracking and no node
     * exists.
     */
    public void addModelToScene() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> arSceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
        Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");
        Class<?> renderableClass = Class.forName("com.google.ar.sceneform.rendering.Renderable");
        Class<?> vectorClass = Class.forName("com.google.ar.sceneform.math.Vector3");
        Class<?> nodeParentClass = Class.forName("com.google.ar.sceneform.NodeParent");
        Class<?> cameraClass = Class.forName("com.google.ar.sceneform.Camera");
        Class<?> sceneClass = Class.forName("com.google.ar.sceneform.Scene");
        Class<?> quaternionClass = Class.forName("com.google.ar.sceneform.math.Quaternion");

        Method getScene = arSceneViewClass.getMethod("getScene");
        Object scene = getScene.invoke(sceneView);

        // create model position

        Method getCamera = sceneClass.getMethod("getCamera");
        Object camera = getCamera.invoke(scene);

        Method getWorldPosition = cameraClass.getMethod("getWorldPosition");
        Method getWorldRotation = cameraClass.getMethod("getWorldRotation");
        Object cameraPosition = getWorldPosition.invoke(camera);
        Object cameraRotation = getWorldRotation.invoke(camera);

        Constructor<?> vector3Constructor = vectorClass.getConstructor(float.class, float.class, float.class);
        // The offset is in camera space, and Sceneform looks down -Z, so z = -0.7 lies ahead and y
        // = -0.15 lies below.
        Object position = vector3Constructor.newInstance(0, -0.15f, -0.7f);
        Method rotateVector = quaternionClass.getMethod("rotateVector", quaternionClass, vectorClass);
        // Rotating by the camera's world rotation and adding its world position turns the offset
        // into a world point; a camera at (1, 1.5, 0) with no rotation gives (1, 1.35, -0.7).
        position = rotateVector.invoke(null, cameraRotation, position);
        Method add = vectorClass.getMethod("add", vectorClass, vectorClass);
        position = add.invoke(null, cameraPosition, position);

        // create node

        arNode = nodeClass.newInstance();

        Method setWorldPosition = nodeClass.getMethod("setWorldPosition", vectorClass);
        setWorldPosition.invoke(arNode, position);
        Method setRenderable = nodeClass.getMethod("setRenderable", renderableClass);
        // arObject must be a Sceneform Renderable here, otherwise invoke throws
        // IllegalArgumentException.
        setRenderable.invoke(arNode, arObject);
        Method setWorldScale = nodeClass.getMethod("setWorldScale", vectorClass);

        // A uniform scale, e.g. 0.5 gives (0.5, 0.5, 0.5).
        Object worldScale = vector3Constructor.newInstance(scale, scale, scale);

        setWorldScale.invoke(arNode, worldScale);
        Method setParent = nodeClass.getMethod("setParent", nodeParentClass);
        // Parenting the node to the scene is what makes it render, so it is done last, after
        // position, renderable and scale are set.
        setParent.invoke(arNode, scene);
    }

    /**
     * Forwards an ARCore Session to the scene view; an argument of any other type fails inside
     * invoke.
     */
    public void setupSession(Object session) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (sceneView == null) {
            return;
        }

        Class<?> arSceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
        Class<?> sessionClass = Class.forName("com.google.ar.core.Session");
        Method setupSession = arSceneViewClass.getMethod("setupSession", sessionClass);
        setupSession.invoke(sceneView, session);
    }

    /**
     * Removes the node from the scene if there is one and hides the scene view; arObject is kept,
     * so a later loadArObject shows the same model again without rebuilding it.
     */
    public void removeModel() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> arSceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
        Class<?> sceneClass = Class.forName("com.google.ar.sceneform.Scene");

        if (arNode != null) {
            Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");

            Method getScene = arSceneViewClass.getMethod("getScene");
            Object scene = getScene.invoke(sceneView);
            Method removeChild = sceneClass.getMethod("removeChild", nodeClass);
            removeChild.invoke(scene, arNode);

            arNode = null;
        }

        sceneView.setVisibility(GONE);
    }

    /**
     * Returns early when construction left no scene view; otherwise forwards to
     * ArSceneView.destroy.
     */
    public void destroy() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (sceneView == null) {
            return;
        }
        Class<?> arSceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
        Method destroy = arSceneViewClass.getMethod("destroy");
        destroy.invoke(sceneView);
    }

    public SurfaceView getSceneView() {
        return sceneView;
    }

    /**
     * Reports whether the scene view currently holds a session, such as one passed to
     * setupSession.
     */
    public boolean hasSession() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> arSceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
        Method getSession = arSceneViewClass.getMethod("getSession");
        return sceneView != null && getSession.invoke(sceneView) != null;
    }

    public void pause() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (sceneView == null) {
            return;
        }

        Class<?> arSceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
        Method pause = arSceneViewClass.getMethod("pause");
        pause.invoke(sceneView);
    }

    public void resume() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (sceneView == null) {
            return;
        }

        Class<?> arSceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
        Method resume = arSceneViewClass.getMethod("resume");
        resume.invoke(sceneView);
    }

    /*  Scale gesture */

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // Multiplies the node's current local scale by the detector's frame-to-frame factor and
        // writes it back as world scale, so a factor of 1.1 on a scale of 0.5 gives 0.55;
        // returning true marks the event consumed, so the detector measures the next factor from
        // this point.
        if (arNode == null) {
            return false;
        }

        try {
            // update model scale

            Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");
            Class<?> vectorClass = Class.forName("com.google.ar.sceneform.math.Vector3");

            Method getLocalScale = nodeClass.getMethod("getLocalScale");
            Object vector3 = getLocalScale.invoke(arNode);

            Method scaled = vectorClass.getMethod("scaled", float.class);
            float factor = detector.getScaleFactor();
            vector3 = scaled.invoke(vector3, factor);

            Method setWorldScale = nodeClass.getMethod("setWorldScale", vectorClass);
            setWorldScale.invoke(arNode, vector3);

            return true;
        } catch(Exception e) {
            Logger.error(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Pinches are tracked only while a node exists; returning false makes the detector ignore
        // the rest of that gesture.
        return arNode != null;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /*  Scroll Gesture */

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Each drag picks its axis on its first scroll event by comparing abs(distanceX) with
        // abs(distanceY), and a tie chooses HORIZONTAL; that first event only sets the mode and
        // moves nothing.
        if (arNode == null) {
            return false;
        }

        if (gestureMode == GestureMode.NONE) {
            gestureMode = Math.abs(distanceX) >= Math.abs(distanceY) ? GestureMode.HORIZONTAL : GestureMode.VERTICAL;
            return true;
        }

        try {
            Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");
            Class<?> vectorClass = Class.forName("com.google.ar.sceneform.math.Vector3");
            Class<?> quaternionClass = Class.forName("com.google.ar.sceneform.math.Quaternion");

            Field x_field = quaternionClass.getField("x");
            Field y_field = quaternionClass.getField("y");
            Field z_field = quaternionClass.getField("z");
            Field w_field = quaternionClass.getField("w");

            if (gestureMode == GestureMode.HORIZONTAL) {

                Method getLocalRotation = nodeClass.getMethod("getLocalRotation");
                Object quaternion = getLocalRotation.invoke(arNode);

                // Sceneform's axisAngle takes degrees, so each pixel of horizontal scroll turns
                // the model 0.3 degrees about the world up axis; a 10 px step gives 3 degrees,
                // with the sign of distanceX reversed.
                final float factor = 0.3f;

                Method up = vectorClass.getMethod("up");
                Object upAxis = up.invoke(null);

                Constructor<?> quaternionConstructor = quaternionClass.getConstructor(
                        float.class, float.class, float.class, float.class);
                // Only the y and w components of the current rotation are kept, so any tilt about
                // x or z is dropped before the step is applied.
                Object currentYaw = quaternionConstructor.newInstance(
                        0f, y_field.getFloat(quaternion), 0f, w_field.getFloat(quaternion));

                Method axisAngle = quaternionClass.getMethod("axisAngle", vectorClass, float.class);
                Object yawStep = axisAngle.invoke(null, upAxis, -distanceX * factor);

                Method multiply = quaternionClass.getMethod("multiply", quaternionClass, quaternionClass);
                // The yaw step is multiplied on the right of the current rotation.
                quaternion = multiply.invoke(null, currentYaw, yawStep);

                Method setLocalRotation = nodeClass.getMethod("setLocalRotation", quaternionClass);
                setLocalRotation.invoke(arNode, quaternion);
            }

            // VERTICAL drags reach here without changing the node and still report the event as
            // handled.
            return true;
        } catch (Exception exception) {
            Logger.error(exception.getMessage());
            return false;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Answers calls on the peek-touch proxy: it acts only on onPeekTouch, whose second argument is
     * the MotionEvent, and returns null for every call because the listener method is void.
     */
    private class PeekTouchHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "onPeekTouch":
                    if (args.length >= 2 && args[1] instanceof MotionEvent) {
                        MotionEvent motionEvent = (MotionEvent) args[1];

                        // A single pointer goes to the scroll detector; an event with two or more
                        // pointers goes to the pinch detector instead, so once a second finger
                        // lands the scroll detector stops receiving that drag.
                        if (motionEvent.getPointerCount() == 1) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                // The mode is reset before the detector sees the up event, so the
                                // next drag chooses its axis afresh.
                                gestureMode = GestureMode.NONE;
                            }
                            gestureDetector.onTouchEvent(motionEvent);
                        } else {
                            scaleDetector.onTouchEvent(motionEvent);
                        }
                    }
                    break;
            }

            return null;
        }
    }

    /**
     * Runs once per frame through the update proxy and adds the model as soon as ARCore reports
     * the camera as tracking, a model is loaded and no node exists; any failure is logged and the
     * frame goes on.
     */
    private class UpdateHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "onUpdate":
                    try {
                        Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
                        Class<?> frameClass = Class.forName("com.google.ar.core.Frame");
                        Class<?> cameraClass = Class.forName("com.google.ar.core.Camera");

                        if (sceneView != null) {
                            Method getArFrame = sceneViewClass.getMethod("getArFrame");
                            Object arFrame = getArFrame.invoke(sceneView);

                            if (arFrame != null) {
                                Method getCamera = frameClass.getMethod("getCamera");
                                Object camera = getCamera.invoke(arFrame);

                                if (camera != null) {
                                    Method getTrackingState = cameraClass.getMethod("getTrackingState");
                                    Object trackingState = getTrackingState.invoke(camera);

                                    // The tracking state is compared by its upper-cased string
                                    // form, so only a state named TRACKING matches and frames in
                                    // any other state keep waiting.
                                    String state = trackingState.toString().toUpperCase(Locale.ROOT);
                                    if (state.equals("TRACKING")) {
                                         // Because removeModel clears arNode, this re-adds the
                                         // node on the next tracking frame while arObject is still
                                         // set.
                                         if (arNode == null && arObject != null) {
                                             addModelToScene();
                                         }
                                    }
                                }
                            }
                        }
                    } catch (Exception exception) {
                        Logger.error(exception.getMessage());
                    }

                    break;
            }
            return null;
        }
    }
}
