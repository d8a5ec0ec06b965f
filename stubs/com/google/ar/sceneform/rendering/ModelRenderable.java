// Stand-in for Google Sceneform (a 3D renderer that is not rebuilt here): a model read from its
// source. The stand-in draws nothing, so it keeps the model's bytes without decoding them.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {
    private final byte[] data;

    private ModelRenderable(byte[] data) {
        this.data = data;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Uri source;

        public Builder setSource(Context context, Uri source) {
            this.source = source;
            return this;
        }

        /**
         * Reads the source (any URL scheme Java opens, e.g. file or https) in a later turn of the
         * main looper, and completes the future there, with the model or with the read error.
         */
        public CompletableFuture<ModelRenderable> build() {
            final CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The context is ignored, so only schemes java.net.URL opens load; Sceneform
                    // resolves more through it.
                    try (InputStream in = new URL(source.toString()).openStream()) {
                        future.complete(new ModelRenderable(in.readAllBytes()));
                    } catch (IOException e) {
                        future.completeExceptionally(e);
                    }
                }
            });
            return future;
        }
    }
}
