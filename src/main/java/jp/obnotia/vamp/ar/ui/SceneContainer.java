/*
 * Hosts a Sceneform SceneView, reached only through reflection by class name, and shows one
 * renderable that turns once when it appears. One-finger drags rotate it and pinches resize it.
 * The constructor creates the view hidden and registers a dynamic-proxy peek-touch listener that
 * feeds touches to a GestureDetector or a ScaleGestureDetector. loadContent shows the view and
 * either starts a load through ArContentLoader, with a spinner, or places a node from the kept
 * renderable. removeNode takes the node out and hides the view. The gesture callbacks share the
 * node and the scroll-axis lock. pause, resume and destroy pass straight through to the SceneView.
 */
package jp.obnotia.vamp.ar.ui;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.obnotia.vamp.ar.ArContentLoader;
import jp.obnotia.vamp.core.logging.Logger;

public class SceneContainer extends FrameLayout implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Created in the constructor and not reassigned in this file. loadContent, pause, resume and
     * destroy all call it directly.
     */
    private SurfaceView sceneView = null;
    /**
     * Sceneform Node now in the scene, or null. The scroll and scale callbacks do nothing while it
     * is null, and removeNode sets it back to null.
     */
    Object node = null;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Axis locked for the current drag. The first scroll event of the drag chooses it, and the
     * lift of the single pointer resets it to NONE.
     */
    private GestureMode scrollAxis = GestureMode.NONE;
    /**
     * Renderable that loadContent reuses. While it is null, loadContent starts a load instead of
     * placing a node.
     */
    Object renderable = null;
    /**
     * Uniform world scale given to each new node, read from the loader at construction.
     */
    private float scale = 1f;

    /**
     * Makes the scene view visible. With no renderable it adds a centered spinner and passes the
     * loader an ArLoadHandler that holds this container and that spinner; otherwise it places a
     * node at once. If the loader throws, the error is logged, the spinner is removed so it does
     * not stay on screen, and the exception is rethrown to the caller.
     */
    public void loadContent(ArContentLoader loader)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        sceneView.setVisibility(VISIBLE);

        if(renderable == null) {
            final ProgressBar progressBar = new ProgressBar(getContext());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            addView(progressBar, params);

            try {
                loader.load(
                        getContext(),
                        new ArLoadHandler(this, progressBar)
                );
            } catch(Exception e) {
                Logger.error(e.getMessage());
                removeView(progressBar);
                throw e;
            }
        } else {
            attachAnimatedNode();
        }
    }

    /**
     * Every Sceneform class is resolved by name before anything is added, so without the library
     * the constructor fails before any view exists.
     */
    public SceneContainer(Context context, ArContentLoader loader)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        super(context);

        // ClassNotFoundException thrown
        final Class<?> SCENE_VIEW = Class.forName("com.google.ar.sceneform.SceneView");
        final Class<?> PEEK_TOUCH_LISTENER = Class.forName("com.google.ar.sceneform.Scene$OnPeekTouchListener");
        final Class<?> SCENE = Class.forName("com.google.ar.sceneform.Scene");

        // The SceneView is built through its Context constructor and held as a SurfaceView, which
        // is also what getSurfaceView returns.
        sceneView = (SurfaceView) SCENE_VIEW.getConstructor(Context.class).newInstance(context);
        sceneView.setBackgroundColor(Color.WHITE);
        addView(sceneView, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        final Object scene = SCENE_VIEW.getMethod("getScene").invoke(sceneView);

        /* Implement Scene.OnPeekTouchListener by a dynamic proxy */
        InvocationHandler handler = new PeekTouchHandler();
        Object proxyObject = Proxy.newProxyInstance(
                PEEK_TOUCH_LISTENER.getClassLoader(),
                new Class[]{PEEK_TOUCH_LISTENER}, handler);

        // As a peek listener, the proxy sees touches on the scene and hands them to
        // PeekTouchHandler, which drives the two detectors created next.
        SCENE.getMethod("addOnPeekTouchListener", PEEK_TOUCH_LISTENER).invoke(scene, proxyObject);

        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
        // Starts hidden. loadContent shows the view and removeNode hides it again.
        sceneView.setVisibility(GONE);

        scale = loader.getScale();
    }

    /**
     * Creates a node for the current renderable and places it at (0, -0.15, -0.5) with uniform
     * scale. It then adds the node to the scene and schedules one full turn about the Y axis.
     */
    final void attachAnimatedNode()
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final Class<?> NODE = Class.forName("com.google.ar.sceneform.Node");
        final Class<?> RENDERABLE = Class.forName("com.google.ar.sceneform.rendering.Renderable");
        final Class<?> VECTOR_3 = Class.forName("com.google.ar.sceneform.math.Vector3");
        final Class<?> QUATERNION = Class.forName("com.google.ar.sceneform.math.Quaternion");
        final Class<?> SCENE_VIEW = Class.forName("com.google.ar.sceneform.SceneView");
        final Class<?> SCENE = Class.forName("com.google.ar.sceneform.Scene");
        final Class<?> CAMERA = Class.forName("com.google.ar.sceneform.Camera");
        final Class<?> QUATERNION_EVALUATOR =
                Class.forName("com.google.ar.sceneform.math.QuaternionEvaluator");

        node = NODE.newInstance();
        NODE.getMethod("setRenderable", RENDERABLE).invoke(node, renderable);
        final Object worldPosition = VECTOR_3.getConstructor(
                float.class, float.class, float.class)
                .newInstance(0.0f, -0.15f, -0.5f);
        NODE.getMethod("setWorldPosition", VECTOR_3).invoke(node, worldPosition);
        // Vector3.one() scaled by the stored scale gives (s, s, s), so a scale of 0.2 yields 0.2
        // on every axis.
        Object baseScale = VECTOR_3.getMethod("one").invoke(null);
        final Object worldScale =
                VECTOR_3.getMethod("scaled", float.class).invoke(baseScale, scale);
        NODE.getMethod("setWorldScale", VECTOR_3).invoke(node, worldScale);
        final Object scene = SCENE_VIEW.getMethod("getScene").invoke(this.sceneView);
        SCENE.getMethod("addChild", NODE).invoke(scene, node);

        Method axisAngleMethod =
                QUATERNION.getMethod("axisAngle", VECTOR_3, float.class);
        // Keyframes at 0, 120, 240 and 360 degrees are used because 0 and 360 alone are the same
        // orientation and would show no turn. Steps of 120 keep each pair of neighbouring
        // keyframes under half a turn apart, so every segment turns the same way. Method.invoke
        // widens the int angles to float.
        final Object start = axisAngleMethod.invoke(
                null,
                VECTOR_3.getConstructor(float.class, float.class, float.class)
                        .newInstance(0.0f, 1.0f, 0.0f),
                0
        );
        final Object middle1 = axisAngleMethod.invoke(
                null,
                VECTOR_3.getConstructor(float.class, float.class, float.class).
                        newInstance(0.0f, 1.0f, 0.0f),
                120
        );
        final Object middle2 = axisAngleMethod.invoke(
                null,
                VECTOR_3.getConstructor(float.class, float.class, float.class)
                        .newInstance(0.0f, 1.0f, 0.0f),
                240
        );
        final Object end = axisAngleMethod.invoke(
                null,
                VECTOR_3.getConstructor(float.class, float.class, float.class)
                        .newInstance(0.0f, 1.0f, 0.0f),
                360
        );
        // Setting the first keyframe before the animator runs means the node does not jump when
        // the animation starts.
        NODE.getMethod("setWorldRotation", QUATERNION).invoke(node, start);
        final ObjectAnimator animator = new ObjectAnimator();
        animator.setObjectValues(start, middle1, middle2, end);
        // The animator sets worldRotation through the node's setWorldRotation setter. Sceneform's
        // QuaternionEvaluator blends between the quaternion keyframes.
        animator.setPropertyName("worldRotation");
        final TypeEvaluator evaluator = (TypeEvaluator) QUATERNION_EVALUATOR.newInstance();
        animator.setEvaluator(evaluator);
        // No repeats, so the node makes one 1000 ms turn at constant speed.
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.setTarget(node);

        // The start is posted to the main looper 500 ms later, so the animation begins on the main
        // thread whichever thread called this.
        new Handler(
                Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        }, 500
        );
    }

    /**
     * Takes the node out of the scene only when both it and the view exist, and clears node so
     * gestures stop acting on it. The view is then hidden. The renderable is kept, so a later
     * loadContent places a new node without loading again.
     */
    public void removeNode()
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        final Class<?> SCENE_VIEW = Class.forName("com.google.ar.sceneform.SceneView");
        final Class<?> SCENE = Class.forName("com.google.ar.sceneform.Scene");
        final Class<?> NODE = Class.forName("com.google.ar.sceneform.Node");

        if(node != null && sceneView != null) {
            final Object scene = SCENE_VIEW.getMethod("getScene").invoke(sceneView);
            SCENE.getMethod("removeChild", NODE).invoke(scene, node);
            node = null;
        }
        sceneView.setVisibility(GONE);
    }

    /**
     * destroy, pause and resume each call the SceneView method of the same name on the wrapped
     * view.
     */
    public void destroy() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> SCENE_VIEW = Class.forName("com.google.ar.sceneform.SceneView");
        SCENE_VIEW.getMethod("destroy").invoke(sceneView);
    }

    public SurfaceView getSurfaceView() {
        return sceneView;
    }

    public void pause() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> SCENE_VIEW = Class.forName("com.google.ar.sceneform.SceneView");
        SCENE_VIEW.getMethod("pause").invoke(sceneView);

    }

    public void resume() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> SCENE_VIEW = Class.forName("com.google.ar.sceneform.SceneView");
        SCENE_VIEW.getMethod("resume").invoke(sceneView);

    }

    /**
     * Of the gesture callbacks, only onScroll and the scale callbacks act. The rest return false
     * or do nothing.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Multiplies the node's current world scale by the detector's per-event factor, so
        // successive events compound. Two factors of 1.1 take 0.2 to about 0.242.
        if(node == null) {
            return false;
        }

        try {
            final Class<?> NODE = Class.forName("com.google.ar.sceneform.Node");
            final Class<?> VECTOR_3 = Class.forName("com.google.ar.sceneform.math.Vector3");
            final Object worldScale = VECTOR_3.getMethod("scaled", float.class)
                    .invoke(NODE.getMethod("getWorldScale").invoke(node),
                            scaleGestureDetector.getScaleFactor());
            NODE.getMethod("setWorldScale", VECTOR_3).invoke(node, worldScale);
        } catch(Exception e) {
            // A reflection failure is logged, and the event is still reported as handled.
            Logger.error(e.getMessage());
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // While this returns false, the detector does not call onScale, so pinches with no node
        // change nothing.
        return node != null;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The first scroll event of a drag only chooses the axis with the larger movement and does
        // not rotate. For distanceX 8 and distanceY -3 the axis is HORIZONTAL, and ties also go
        // horizontal.
        if(node == null) {
            return false;
        }

        if(scrollAxis == GestureMode.NONE) {
            scrollAxis = (Math.abs(distanceX) >= Math.abs(distanceY)) ? GestureMode.HORIZONTAL : GestureMode.VERTICAL;
            return true;
        }

        try {
            final Class<?> NODE = Class.forName("com.google.ar.sceneform.Node");
            final Class<?> VECTOR_3 = Class.forName("com.google.ar.sceneform.math.Vector3");
            final Class<?> QUATERNION = Class.forName("com.google.ar.sceneform.math.Quaternion");
            final Field x = QUATERNION.getField("x");
            final Field y = QUATERNION.getField("y");
            final Field z = QUATERNION.getField("z");
            final Field w = QUATERNION.getField("w");

            // Keeps only the y and w components of the current rotation, then multiplies by a step
            // about the up axis of -0.3 degrees per pixel. GestureDetector gives distance as
            // previous minus current, so dragging 10 px right (distanceX -10) adds 3 degrees.
            if(scrollAxis == GestureMode.HORIZONTAL) {
                final Object nodeRotation = NODE.getMethod("getWorldRotation").invoke(node);
                final Object upAxis = VECTOR_3.getMethod("up").invoke(null);
                final Object currentYaw = QUATERNION.getConstructor(
                        float.class, float.class, float.class, float.class).newInstance(
                        0.0f, y.getFloat(nodeRotation), 0.0f, w.getFloat(nodeRotation)
                );
                final Object yawStep = QUATERNION.getMethod("axisAngle", VECTOR_3, float.class).invoke(
                        null, upAxis, -distanceX * 0.3f
                );
                final Method multiplyMethod =
                        QUATERNION.getMethod("multiply", QUATERNION, QUATERNION);
                NODE.getMethod("setWorldRotation", QUATERNION).invoke(
                        node, multiplyMethod.invoke(null, currentYaw, yawStep));
            } else if(scrollAxis == GestureMode.VERTICAL) {
                // Same scheme about the right axis, keeping x and w and stepping -0.3 degrees per
                // pixel of distanceY. The result is applied first and then checked against the
                // pitch limit.
                final Object nodeRotation = NODE.getMethod("getWorldRotation").invoke(node);
                final Object rightAxis = VECTOR_3.getMethod("right").invoke(null);
                final Object currentPitch = QUATERNION.getConstructor(
                        float.class, float.class, float.class, float.class).newInstance(
                        x.getFloat(nodeRotation), 0.0f, 0.0f, w.getFloat(nodeRotation)
                );
                final Object pitchStep = QUATERNION.getMethod("axisAngle", VECTOR_3, float.class).invoke(
                        null, rightAxis, -distanceY * 0.3f
                );
                final Method multiplyMethod =
                        QUATERNION.getMethod("multiply", QUATERNION, QUATERNION);
                final Method setWorldRotationMethod =
                        NODE.getMethod("setWorldRotation", QUATERNION);

                final Object quaternion = multiplyMethod.invoke(null, currentPitch, pitchStep);

                setWorldRotationMethod.invoke(node, quaternion);

                // The axis comes from dividing by sin(acos(qw)). When qw is ±1 that gives NaN or
                // infinity, but then θ is 0 or 2π and neither clamp branch below uses the axis.
                final float qx = x.getFloat(quaternion);
                final float qy = y.getFloat(quaternion);
                final float qz = z.getFloat(quaternion);
                final float qw = w.getFloat(quaternion);

                // 角度θは次の公式を使って取得します。2 * acos(w) = θ
                final double theta_Rad = 2 * Math.acos(qw);
                // xの回転軸を求めます。
                final double axisX = qx / Math.sin(Math.acos(qw));
                // yの回転軸を求めます。
                final double axisY = qy / Math.sin(Math.acos(qw));
                // zの回転軸を求めます。
                final double axisZ = qz / Math.sin(Math.acos(qw));

                // The rotation is applied first and then, when its angle is larger than the
                // limit, replaced by the limit's angle about the same axis, capping how far the
                // pitch can go.
                final Constructor quaternionConstructor = QUATERNION.getConstructor(
                        float.class, float.class, float.class, float.class
                );
                // Half-angle sine and cosine, because a rotation by θ about a unit axis is
                // (axis·sin(θ/2), cos(θ/2)). For this limit they are about 0.46 and 0.89.
                final double limitSin = Math.sin(0.9599311 / 2);
                final double limitCos = Math.cos(0.9599311 / 2);

                // 回転角を±0.9599311 rad (55°) の範囲に制限します。wが負のときθは360°の側から測ります。
                if(qw >= 0 && theta_Rad > 0.9599311) {
                    final Object quaternion2 = quaternionConstructor.newInstance(
                            (float) (axisX * limitSin), (float) (axisY * limitSin), (float) (axisZ * limitSin), (float) limitCos);

                    setWorldRotationMethod.invoke(node, quaternion2);
                } else if(qw < 0 && 2 * Math.PI - theta_Rad > 0.9599311) {
                    // The negative w gives a rotation of 2π minus the limit, which is the limit in
                    // the opposite direction about the same axis.
                    final Object quaternion2 = quaternionConstructor.newInstance(
                            (float) (axisX * limitSin), (float) (axisY * limitSin), (float) (axisZ * limitSin), (float) -limitCos);

                    setWorldRotationMethod.invoke(node, quaternion2);
                }
            }
        } catch(Exception e) {
            Logger.error(e.getMessage());
        }


        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Plays the part of Scene.OnPeekTouchListener. Only onPeekTouch is acted on, and calls to any
     * other method do nothing and return null.
     */
    private class PeekTouchHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch(method.getName()) {
                case "onPeekTouch": {
                    // The MotionEvent is the second argument, after the hit-test result. The
                    // length and type check skip calls with any other shape.
                    if(args.length >= 2 && args[1] instanceof MotionEvent) {
                        final MotionEvent event = (MotionEvent) args[1];

                        // A single pointer goes to the gesture detector, and its lift clears the
                        // axis lock so the next drag chooses again. Clearing before forwarding is
                        // harmless because ACTION_UP produces no scroll. Two or more pointers go
                        // only to the scale detector, so a pinch does not also rotate.
                        if(event.getPointerCount() == 1) {
                            if(event.getAction() == MotionEvent.ACTION_UP) {
                                scrollAxis = GestureMode.NONE;
                            }
                            gestureDetector.onTouchEvent(event);
                        } else {
                            scaleDetector.onTouchEvent(event);
                        }
                    }
                    break;
                }
            }
            return null;
        }
    }
}
