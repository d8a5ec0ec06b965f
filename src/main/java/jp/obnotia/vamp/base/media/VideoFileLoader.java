/*
 * Downloads a video URL into the app cache directory and remembers the file path. load answers at
 * once when the remembered file still exists; otherwise it fetches the video on a shared thread
 * pool, writes the body to a file named from the URL's hash, and posts the result to the main
 * thread, where path is updated and the callback runs.
 */
package jp.obnotia.vamp.base.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.obnotia.vamp.core.http.HttpResponse;
import jp.obnotia.vamp.core.http.NetworkLoader;
import jp.obnotia.vamp.core.logging.Logger;

/**
 * 動画ファイルを一度だけキャッシュディレクトリにダウンロードし、そのパスを返します。
 */
public class VideoFileLoader implements Serializable {

    /**
     * 読み込みの結果をメインスレッドで受け取るコールバックです。
     */
    public interface Callback {
        /**
         * @param mediaFile 動画ファイルのパス。失敗した場合は null
         */
        void onCompleted(String mediaFile);
    }

    /**
     * Shared by all instances; a cached pool creates threads on demand and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String url;
    private String path;

    public VideoFileLoader(String url) {
        this.url = url;
    }

    /**
     * ダウンロード済みのファイルがあればすぐに、無ければダウンロードしてからコールバックします。
     */
    public void load(Context context, final Callback callback) {
        // If the remembered file has been deleted, for example by clearing the cache, the video is
        // downloaded again.
        if (path != null && new File(path).exists()) {
            callback.onCompleted(path);
            return;
        }
        // The same URL always maps to the same file: "a".hashCode() is 97, which gives
        // "vamp_video_61", and a negative hash prints as unsigned hex, so -1 gives "ffffffff".
        final File file = new File(context.getCacheDir(), "vamp_video_" + Integer.toHexString(url.hashCode()));
        // Bound to the main looper, so the callback runs on the main thread whichever thread calls
        // load.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    HttpResponse response = NetworkLoader.getInstance().get(url);
                    // Any other status only logs, and the result stays null.
                    if (response.getStatusCode() == 200) {
                        // try-with-resources closes the stream even when the write throws; that
                        // exception is caught below and the result stays null.
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(response.getBody().bytes());
                        }
                        result = file.getPath();
                    } else {
                        Logger.error("video download failed: " + response.getError());
                    }
                } catch (Exception e) {
                    Logger.error("video download failed: " + url, e);
                }
                final String mediaFile = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set on the main thread; a failure stores null, so the next load tries
                        // the download again.
                        path = mediaFile;
                        callback.onCompleted(mediaFile);
                    }
                });
            }
        });
    }

    public String getPath() {
        return path;
    }
}
