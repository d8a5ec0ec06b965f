/*
 * Plays one video file through a MediaPlayer onto this TextureView and reports its state to a
 * single VideoSurfaceListener. setVideoUrl creates the player and starts asynchronous preparation.
 * Until onPrepared sets prepared, start and seekTo only record playRequested and seekPosition, and
 * onPrepared then applies volume, seek and start in that order. The drawing Surface comes and goes
 * with the SurfaceTexture callbacks, independently of the player, so whichever arrives second
 * connects them. While playing, progressUpdater reports the position every 250 ms on the main
 * looper. release frees player and surface and detaches the listener.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.obnotia.vamp.core.logging.Logger;
import jp.obnotia.vamp.player.VAMPPlayerError;

/**
 * @hide
 * MediaPlayerで動画を再生するTextureView。
 * 準備が済む前の再生・シークは覚えておき、準備ができたときに行う。
 */
public class VideoSurface extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Milliseconds between onProgress calls while playing.
     */
    private static final int PROGRESS_INTERVAL = 250;

    /**
     * 再生の状態を受け取るリスナー
     */
    public interface VideoSurfaceListener {
        /**
         * 動画の準備ができた。表示をリセットする。
         */
        void reset();

        /**
         * 動画の準備ができた。先頭から再生する。
         */
        void replay();

        /**
         * 再生中の位置。
         * @param position 再生位置(msec)
         * @param duration 再生時間(msec)
         */
        void onProgress(int position, int duration);

        /**
         * バッファの状態。
         * @param percent バッファ済みの割合
         */
        void onBufferChanged(int percent);

        /**
         * 再生が最後まで終わった。
         */
        void notifyDuration();

        /**
         * 再生できなかった。
         */
        void notifyError(VAMPPlayerError error);

        /**
         * 再生中に無くなった表示先が戻った。再生を再開する。
         */
        void resume();
    }

    /**
     * Bound to the main looper, so progress updates and the posted open error reach the listener
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The chain stops itself as soon as playback is not running or the listener is gone.
            // start posts it again after removing any pending copy, so at most one chain is
            // queued.
            if (listener != null && isPlaying()) {
                listener.onProgress(getCurrentPosition(), getDuration());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private VideoSurfaceListener listener;
    private boolean prepared;
    private boolean playRequested;
    /**
     * -1 means no seek is pending. A position recorded before preparation is applied and reset to
     * -1 in onPrepared.
     */
    private int seekPosition = -1;
    /**
     * Kept so that a volume set before preparation is applied in onPrepared; only 0.0f or 1.0f is
     * ever stored.
     */
    private float volume = 1.0f;

    public VideoSurface(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setListener(VideoSurfaceListener listener) {
        this.listener = listener;
    }

    /**
     * 再生する動画を開き、準備を始める。
     * @param videoUrl 動画ファイルのパス
     */
    public void setVideoUrl(String videoUrl) {
        // Callers set this once, before the first start. prepared, playRequested and seekPosition
        // keep their values across the call.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        // If the texture is already available its Surface is attached now; otherwise
        // onSurfaceTextureAvailable attaches it later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            mediaPlayer.setDataSource(videoUrl);
            // prepareAsync returns at once: success arrives in onPrepared and a later failure in
            // onError.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error("can't open " + videoUrl, e);
            // Posted, so that the error reaches a listener set after this call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.notifyError(VAMPPlayerError.UNSPECIFIED);
                    }
                }
            });
        }
    }

    /**
     * 保存した最後のフレームを、動画のすぐ上に重ねて表示する。
     * @param thumbnailPath 画像ファイルのパス
     */
    public void setThumbnailPath(String thumbnailPath) {
        // decodeFile returns null for a missing or unreadable file, which leaves the ImageView
        // empty.
        ImageView lastFrame = new ImageView(getContext());
        lastFrame.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
        ViewGroup parent = (ViewGroup) getParent();
        // The image is inserted just after this view with the same layout params, so it is laid
        // out like the video and drawn over it. This view must already have a ViewGroup parent, or
        // addView is called on null.
        parent.addView(lastFrame, parent.indexOfChild(this) + 1, getLayoutParams());
    }

    public void setSurfaceVisibility(int visibility) {
        setVisibility(visibility);
    }

    /**
     * @param volume 0 で消音、それ以外は最大
     */
    public void setVolume(int volume) {
        // Any positive value maps to full volume and zero or below to silence, e.g. 30 → 1.0f and
        // 0 → 0.0f.
        this.volume = volume > 0 ? 1.0f : 0.0f;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(this.volume, this.volume);
        }
    }

    public void setScaleMode(int scaleMode) {
    }

    public boolean hasFrame() {
        // True only when prepared and the texture is available, the case in which captureFrame's
        // getBitmap can return a picture rather than null.
        return prepared && isAvailable();
    }

    /**
     * @return 表示中のフレーム。表示先が無い場合は null
     */
    public Bitmap captureFrame() {
        return getBitmap();
    }

    /**
     * 再生を始める。準備前なら準備ができたときに始める。
     */
    public void start() {
        // The request is recorded even when already prepared, so a surface that disappears and
        // returns can ask the listener to resume.
        playRequested = true;
        // The isPlaying check keeps a second start from calling MediaPlayer.start again.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            // Removing first guarantees that only one progressUpdater chain is queued.
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
    }

    /**
     * 表示して再生を始める。
     */
    public void play() {
        setVisibility(View.VISIBLE);
        start();
    }

    public void pause() {
        // Clearing the request means a pending onPrepared will not auto-start and a returning
        // surface will not ask the listener to resume.
        playRequested = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * 一時停止から再生を再開する。
     */
    public void resume() {
        start();
    }

    /**
     * 再生を止め、最後まで再生したときと同じく終了を通知する。
     */
    public void stop() {
        pause();
        // Calling onCompletion directly makes the listener's notifyDuration fire even though the
        // video did not finish. mediaPlayer may be null here, and onCompletion does not use it.
        onCompletion(mediaPlayer);
    }

    public void seekTo(int position) {
        // Before preparation only the last requested position is kept; earlier requests are
        // overwritten.
        if (prepared) {
            mediaPlayer.seekTo(position);
        } else {
            seekPosition = position;
        }
    }

    public boolean isPlaying() {
        // prepared is checked first, so the player is never queried before preparation or after
        // release.
        return prepared && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * @return 再生位置(msec)。準備前はシークする位置
     */
    public int getPosition() {
        // Before preparation this returns the pending seek, or 0 when none is pending
        // (seekPosition -1 → 0).
        return prepared ? mediaPlayer.getCurrentPosition() : Math.max(seekPosition, 0);
    }

    public void release() {
        // Removing all callbacks and messages stops progress updates and drops a queued open-error
        // post. Clearing listener and prepared makes later queries report not playing and zero
        // positions.
        handler.removeCallbacksAndMessages(null);
        listener = null;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Applied here because setVolume may have run before this player existed.
        mediaPlayer.setVolume(volume, volume);
        // The listener sees the player as not yet playing, so its start is counted once.
        if (listener != null) {
            listener.reset();
            listener.replay();
        }
        // Set after the listener calls and before the pending seek and start, because seekTo and
        // start act on the player only once prepared is true.
        prepared = true;
        if (seekPosition >= 0) {
            mediaPlayer.seekTo(seekPosition);
            seekPosition = -1;
        }
        if (playRequested) {
            // Goes through start rather than mediaPlayer.start so that the progress chain begins
            // too.
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A finished video clears the play request, so a later return of the surface does not ask
        // the listener to resume.
        playRequested = false;
        handler.removeCallbacks(progressUpdater);
        if (listener != null) {
            listener.notifyDuration();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("MediaPlayer error. what:" + what + " extra:" + extra);
        handler.removeCallbacks(progressUpdater);
        if (listener != null) {
            listener.notifyError(VAMPPlayerError.UNSPECIFIED);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferChanged(percent);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface wraps each texture that becomes available; onSurfaceTextureDestroyed
        // releases the previous one.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
        // Only when play is still requested (not paused, not completed) is the listener asked to
        // resume. This method does not call start itself.
        if (playRequested && listener != null) {
            listener.resume();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // 表示先が戻るまで一時停止する。再生の要求は残す。
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            // The player is detached before the Surface is released, so it never draws into a
            // released surface.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true leaves releasing the SurfaceTexture to the TextureView.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
