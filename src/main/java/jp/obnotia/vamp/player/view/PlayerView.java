/*
 * Shows an ad video in a full-screen frame with three stacked layers: the video surface, a
 * thumbnail image that starts hidden, and the supplied controller overlay, added last so it draws
 * on top. Surface and controller callbacks, plus the info-label and countdown-icon taps, are
 * passed on to a single PlayerListener. The view also drives the surface for pause, start, seek,
 * replay and resume, and keeps the controller's play and pause icons in step. showEndCard and
 * reset switch between the end-card state and a hidden state. release frees the surface,
 * controller and thumbnail bitmap and nulls them, so methods that use videoView without a null
 * check throw NullPointerException after it.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import jp.obnotia.vamp.core.logging.Logger;
import jp.obnotia.vamp.core.storage.ImageStorage;
import jp.obnotia.vamp.core.storage.StorageException;
import jp.obnotia.vamp.core.util.OffsetParser;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import jp.obnotia.vamp.player.VAMPPlayerError;
import jp.obnotia.vamp.player.util.UrlHandler;

/**
 * @hide
 * VAMPPlayerActivityで動画再生を行う拡張済みFrameLayout
 */
public class PlayerView extends FrameLayout implements VideoSurface.VideoSurfaceListener, PlayerController.ControllerListener {
    // View
    private PlayerController controller;
    private ImageView thumbnailView;
    private VideoSurface videoView;
    /**
     * Becomes true only once a thumbnail file has been decoded into thumbnailView, so later
     * showEndCard calls reuse the image instead of decoding it again; nothing sets it back to
     * false after that.
     */
    private boolean thumbnailShown;
    /**
     * Set only in the constructor; the path captured by showLastFrame goes to the surface, not
     * here.
     */
    private String thumbnailPath;
    /**
     * Package-private and null until setListener; each forwarding method checks it, so events that
     * arrive before setListener or after release are dropped.
     */
    PlayerListener listener;

    /**
     * VAMPPlayerActivity用のリスナー
     */
    public interface PlayerListener {
        void onStartPlayback();
        void onCompletedPlayback(int duration);
        void onProgress(int progress, int duration);
        void onError(VAMPPlayerError error);
        void onSkipped();
        void onPaused(int pauseAt, int duration);
        void onResumed();
        void onVolumeOn();
        void onVolumeOff();
        void onBufferChanged(int percent);
        void openOptOut();
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param videoUrl 再生対象とするファイルのUrl
     * @param initialThumbnailPath 親Activityから事前にセットされるThumbnailファイルのPath
     * @param offsetString オフセット
     * @param controller PlayerController
     * @throws IllegalArgumentException controller == null
     */
    public PlayerView(Context context, String videoUrl, String initialThumbnailPath, String offsetString, PlayerController controller) {
        super(context);

        // Checked after super because the superclass constructor must run first; a null controller
        // throws before any child view is created.
        if (controller == null) {
            throw new IllegalArgumentException("controller is null.");
        }

        thumbnailPath = initialThumbnailPath;
        thumbnailShown = false;

        setBackgroundColor(Color.BLACK);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // ビュー構築
        setMotionEventSplittingEnabled(false);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // The same LayoutParams instance is passed to both the video surface and the thumbnail, so
        // both fill the frame and are centred.
        final LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        params.gravity = Gravity.CENTER;

        // 動画再生
        videoView = new VideoSurface(context);
        videoView.setListener(this);
        videoView.setVideoUrl(videoUrl);

        addView(videoView, params);

        // サムネイル表示
        thumbnailView = new ImageView(context);
        thumbnailView.setBackgroundColor(Color.BLACK);
        // Starts hidden so the video shows through; showEndCard alone makes it visible.
        thumbnailView.setVisibility(View.INVISIBLE);

        // Added after the surface, so the thumbnail draws over the video whenever it is visible.
        addView(thumbnailView, params);

        // Options構築
        this.controller = controller;
        // From here the controller reports its events back to this view through
        // ControllerListener.
        controller.setControllerListener(this);

        // info設定
        this.controller.infoView.setListener(new InfoView.InfoListener() {
            @Override
            public void onClickAdLabel(InfoView sender) {
                if (listener != null) {
                    listener.openOptOut();
                }
            }
        });

        // skip設定
        this.controller.countDown.setListener(new CountDownView.CountDownListener() {
            @Override
            public void onClickIcon(CountDownView sender) {
                if (listener != null) {
                    listener.onSkipped();
                }
            }
        });

        // Optionsをビューに追加
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // offset
        if (!OffsetParser.isEmpty(offsetString)) {
            controller.setOffset(offsetString);
        }
    }

    /**
     * ViewとControllerが保持しているリソース解放
     */
    public void release() {
        // Each resource is null-checked and then nulled, so a second call to release skips those
        // steps and only repeats removeFromParent.
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }

        if (controller != null) {
            controller.release();
            controller = null;
        }

        if (thumbnailView != null) {
            Drawable drawable = thumbnailView.getDrawable();
            // Only a BitmapDrawable is recycled; any other drawable type is just cleared below.
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            // Clearing the drawable after recycling keeps the ImageView from drawing a recycled
            // bitmap.
            thumbnailView.setImageDrawable(null);
            thumbnailView = null;
        }

        listener = null;

        // 自分を親から外す
        UrlHandler.removeFromParent(this);
    }

    /**
     * Passes the buffer percentage to the listener unchanged.
     */
    public void onBufferChanged(int percent) {
        if (listener != null) {
            listener.onBufferChanged(percent);
        }
    }

    /**
     * 再生中の通知。
     */
    public void onProgress(int position, int duration) {
        if (listener != null) {
            listener.onProgress(position, duration);
        }
    }

    /**
     * スキップまでの残り秒を通知。
     * @param restSec  残りの時間（秒）
     * @param skippable スキップ可能になったかどうかのboolean値
     */
    public void updateCountdown(int restSec, boolean skippable) {
        // スキップまでの残り秒を更新
        if (controller != null) {
            // The count is updated on every call, while animateIn runs on every call where
            // skippable is true, not only the first.
            controller.countDown.setCount(restSec);

            if (skippable) {
                controller.countDown.animateIn();
            }
        }
    }

    /**
     * サムネイル画像用のPath取得
     * @param context コンテキスト
     * @param filename 書き出すファイル名
     */
    public void showLastFrame(final Context context, final String filename) {
        // The suffix is always added, so a filename of "ad1" is saved as "ad1.jpg".
        final String fileName = filename + ".jpg"; // jpegファイルを保存

        // When a frame is available, capture and save happen at once on the calling thread;
        // videoView is not null-checked here, so this must not run after release.
        if (videoView.hasFrame()) {
            Bitmap bitmap = videoView.captureFrame();
            try {
                ImageStorage imageWriter = ImageStorage.getInstance(context);
                imageWriter.saveBitmap(bitmap, fileName);
                // The saved path goes to the surface, not to thumbnailPath, so it does not change
                // what showEndCard shows.
                videoView.setThumbnailPath(imageWriter.getFilePath(fileName));
            } catch (StorageException e) {
                // A storage failure is only logged; the surface keeps whatever thumbnail path it
                // had.
                Logger.error("thumbnail not saved.", e);
            }
        } else {
            // With no frame yet, capture is posted to the main thread, seeks to the end and saves
            // that frame instead, unless the view was released in the meantime.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    if (videoView == null) {
                        return;
                    }
                    // The seek to the full duration is followed at once by the capture, with no
                    // wait for the seek to finish.
                    videoView.seekTo(videoView.getDuration());
                    Bitmap bitmap = videoView.captureFrame();
                    try {
                        ImageStorage imageWriter = ImageStorage.getInstance(context);
                        imageWriter.saveBitmap(bitmap, fileName);
                        videoView.setThumbnailPath(imageWriter.getFilePath(fileName));
                    } catch (StorageException e) {
                        Logger.error("thumbnail not saved.", e);
                    }
                }
            });
        }
    }

    /**
     * 再生ステータスを通知。
     * @param status 通知する再生ステータス
     */
    public void notifyStatus(String status) {
        if (listener != null) {
            // handleAction is the activity's own, so whatever is passed to setListener must be
            // VAMPPlayerActivity or a ClassCastException is thrown.
            ((VAMPPlayerActivity) listener).handleAction(status);
        }
    }

    /**
     * エラー通知
     * @param e 発生したエラー
     */
    public void notifyError(VAMPPlayerError e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    /**
     * リスナーを設定
     * @param listener リスナー
     */
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * サムネイルとVideoViewの表示を行う。
     * @param showThumbnail コントローラーに渡すフラグ
     */
    public void showEndCard(boolean showThumbnail) {

        if (controller != null) {
            // The controller receives the same flag the caller passed, whether or not a thumbnail
            // image is actually found below.
            controller.setEndCardShown(showThumbnail);
        }

        // VideoView
        if (videoView != null) {
            // The surface is made visible and rewound to the start, so a later replay or seekTo
            // begins from position zero.
            videoView.setSurfaceVisibility(View.VISIBLE);
            videoView.seekTo(0);
        }

        if (thumbnailView != null) {
            // ThumbnailとなるImageViewの画像設定
            if (!thumbnailShown &&
                    (thumbnailPath != null && thumbnailPath.length() > 0)) {
                File thumbnailFile = new File(thumbnailPath);
                if (thumbnailFile.exists()) {
                    thumbnailView.setImageBitmap(BitmapFactory.decodeFile(thumbnailFile.getPath()));
                    thumbnailShown = true;
                } else {
                    thumbnailView.setImageBitmap(null);
                }
            }

            // サムネイル表示状態を更新
            thumbnailView.setVisibility(thumbnailShown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * ビデオビューを返す
     * @return videoView VideoSurfaceのインスタンス
     */
    public VideoSurface getSurface() {
        return videoView;
    }

    /**
     * 指定箇所から再生を開始する。
     * @param sec 再生開始点
     */
    public void seekTo(int sec) {
        // Plays from the given point and reports onResumed, not onStartPlayback, to the listener.
        videoView.seekTo(sec);
        videoView.play();

        if (listener != null) {
            listener.onResumed();
        }
    }

    /**
     * コントローラーをリセットし、動画とサムネイルを非表示にする。
     */
    public void reset() {
        // thumbnailShown is not cleared, so the next showEndCard shows the already-decoded image
        // again without reading the file.
        if (controller != null) {
            controller.reset();
        }

        if (videoView != null) {
            videoView.setSurfaceVisibility(View.INVISIBLE);
        }

        if (thumbnailView != null) {
            thumbnailView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 音ありと無しを切り替える
     * @param volume 音量
     */
    public void setVolume(int volume) {
        videoView.setVolume(volume);
    }

    /**
     * スケーリングモードを切り替える
     * @param scaleMode スケーリングモード
     */
    public void setScaleMode(int scaleMode) {
        videoView.setScaleMode(scaleMode);
    }

    /* *******************************************************
     * 一時停止 / 再生等のライフサイクルメソッド
     ****************************************************** */
    /**
     * 一時停止を行う
     */
    public void pause() {
        // The surface is paused first, so the position reported to onPaused below is read after
        // the pause.
        videoView.pause();

        if (controller != null) {
            if (controller.playIcon != null) {
                // The play icon is shown and the pause icon hidden; start does the reverse.
                controller.playIcon.setVisibility(View.VISIBLE);
            }

            if (controller.pauseIcon != null) {
                controller.pauseIcon.setVisibility(View.INVISIBLE);
            }
        }

        if (listener != null) {
            int position = videoView.getPosition();
            int duration = videoView.getDuration();
            listener.onPaused(position, duration);
        }
    }

    /**
     * 一時停止から動画再生を行う
     */
    public void start() {
        // Unlike resume, this does not check isPlaying, so the listener gets onResumed even if the
        // video was already running.
        videoView.start();

        if (controller != null) {
            if (controller.playIcon != null) {
                controller.playIcon.setVisibility(View.INVISIBLE);
            }

            if (controller.pauseIcon != null) {
                controller.pauseIcon.setVisibility(View.VISIBLE);
            }
        }

        if (listener != null) {
            listener.onResumed();
        }
    }

    /**
     * 動画を停止する。
     */
    public void skip() {
        // Stops the surface only; the controller icons and the listener are not updated here.
        videoView.stop();
    }

    /**
     * 再生される動画の再生時間を取得して通知する。
     */
    public void notifyDuration() {
        // Reports the surface's current duration through onCompletedPlayback; the caller decides
        // when playback has actually finished.
        if (listener != null) {
            int duration = videoView.getDuration();
            listener.onCompletedPlayback(duration);
        }
    }

    /**
     * 動画をリプレイして通知する。
     */
    public void replay() {
        // start fires onResumed before the seek to zero, so one replay gives the listener
        // onResumed and then onStartPlayback.
        start();
        videoView.seekTo(0);

        if (listener != null) {
            listener.onStartPlayback();
        }
    }

    /**
     * 動画を再開して通知する。
     */
    public void resume() {
        // Returns without notifying the listener when the player reports it is already playing.
        if (videoView.isPlaying()) {
            return;
        }

        // Unlike start, this path leaves the controller's play and pause icons as they are.
        videoView.resume();

        if (listener != null) {
            listener.onResumed();
        }
    }

    /**
     * mediaplayerが現在再生中かどうか判定する
     * @return 再生中の場合はtrue
     */
    public boolean isPlaying() {
        // No null check, so calling this after release throws NullPointerException.
        return videoView.isPlaying();
    }
}
