package jp.obnotia.vamp.ar;

import android.content.Context;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

/**
 * A model to show in ArView or SceneContainer: where it is (a URL) and the scale to show it at.
 * The renderable is built through Sceneform's ModelRenderable builder, reached only by reflection
 * like the rest of the AR code.
 */
public class ArContentLoader {

    private final String url;
    private final float scale;

    public ArContentLoader(String url, float scale) {
        this.url = url;
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Starts the build and returns; the callback gets the result and the built renderable (null
     * on failure) on the thread Sceneform completes the build on, the main thread. A missing
     * Sceneform throws here instead.
     */
    public void load(Context context, final BuildCallback callback) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Looked up by name at each call, so the app builds and runs without Sceneform until load
        // is called.
        Class<?> modelRenderableClass = Class.forName("com.google.ar.sceneform.rendering.ModelRenderable");
        Class<?> builderClass = Class.forName("com.google.ar.sceneform.rendering.ModelRenderable$Builder");

        // builder is static, hence the null receiver.
        Object builder = modelRenderableClass.getMethod("builder").invoke(null);
        // The scale takes no part in the build; callers read it through getScale.
        builderClass.getMethod("setSource", Context.class, Uri.class).invoke(builder, context, Uri.parse(url));
        CompletableFuture<?> future = (CompletableFuture<?>) builderClass.getMethod("build").invoke(builder);

        // throwable is non-null only on failure. If the future has already finished, the callback
        // runs at once on this thread.
        future.whenComplete(new BiConsumer<Object, Throwable>() {
            @Override
            public void accept(Object renderable, Throwable throwable) {
                if (throwable != null) {
                    // The message is throwable.toString(): the exception class name plus its
                    // message.
                    callback.onLoadFinished(new BuildResult(BuildResult.BuildError.BUILD_FAILED, throwable.toString()), null);
                } else {
                    callback.onLoadFinished(new BuildResult(BuildResult.BuildError.NO_ERROR, null), renderable);
                }
            }
        });
    }

    public interface BuildCallback {
        void onLoadFinished(BuildResult buildResult, Object model);
    }
}
