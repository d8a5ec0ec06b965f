package jp.obnotia.vamp.player;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.net.URL;

import jp.obnotia.vamp.base.media.VideoFileLoader;
import jp.obnotia.vamp.core.http.HttpResponse;
import jp.obnotia.vamp.core.http.LoadCallback;
import jp.obnotia.vamp.core.http.NetworkLoader;
import jp.obnotia.vamp.core.logging.Logger;
import jp.obnotia.vamp.player.util.UrlHandler;
import jp.obnotia.vamp.vast.AdInfo;
import jp.obnotia.vamp.vast.MediaFile;
import jp.obnotia.vamp.vast.VastAd;
import jp.obnotia.vamp.vast.error.AdError;

/**
 * VAMPPlayerActivity で再生する動画広告です。結合済みの VastAd を持ち、再生が進むごとに
 * VastAd のトラッカーを送り、{@link AdEvent} を EventBus に送ります。
 * Intent で渡すため Serializable です。
 */
public class VAMPPlayerAd implements Serializable {

    /**
     * 再生の状態です。再生の順に並んでいます。
     */
    public enum State {
        LOADED,
        START,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETE
    }

    private static final VastAd.UrlErrorListener urlErrorListener = new VastAd.UrlErrorListener() {
        @Override
        public void onUrlError(URL url, AdError adError) {
            Logger.warn("tracking failed. url:" + url + " message:" + adError.getMessage());
        }
    };

    private final VastAd creative;
    private final String measurementData;
    private final VideoFileLoader videoFileLoader;
    private State state = State.LOADED;
    private long playPosition;
    private boolean completeTracked;
    private boolean skipped;
    private boolean paused;
    private boolean muted;

    /**
     * @param creative        結合済みの VastAd
     * @param measurementData 計測データ。無い場合は null
     */
    public VAMPPlayerAd(VastAd creative, String measurementData) {
        this.creative = creative;
        this.measurementData = measurementData;
        MediaFile mediaFile = getMediaFile();
        this.videoFileLoader = mediaFile != null ? new VideoFileLoader(mediaFile.getUrl()) : null;
    }

    public VastAd getCreative() {
        return creative;
    }

    public VastAd getAdData() {
        return creative;
    }

    public VideoFileLoader getVideoFileLoader() {
        return videoFileLoader;
    }

    public String getMeasurementData() {
        return measurementData;
    }

    public AdInfo getAdInfo() {
        return creative.getAdInfo();
    }

    /**
     * @return 再生する（最初の）メディアファイル。無い場合は null
     */
    public MediaFile getMediaFile() {
        return creative.getMediaFiles().isEmpty() ? null : creative.getMediaFiles().get(0);
    }

    public boolean isSkippable() {
        return creative.getOffsetMillis() > 0;
    }

    /**
     * @return スキップできるまでの時間(msec)。スキップできない場合は -1 または 0
     */
    public long getSkipOffset() {
        return creative.getOffsetMillis();
    }

    /**
     * @return PlayerView に渡すスキップ・オフセット(msec)の文字列。スキップできない場合は null
     */
    public String getPlayerOptions() {
        return isSkippable() ? String.valueOf(getSkipOffset()) : null;
    }

    /**
     * @return エンドカードに表示するランディングページ（クリック・スルー）
     */
    public String getEndCardInfo() {
        return creative.getClickTarget();
    }

    public String getClickUrl() {
        return creative.getClickTarget();
    }

    public String getClickThroughUrl() {
        return creative.getClickTarget();
    }

    public State getState() {
        return state;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public boolean isCompleteTracked() {
        return completeTracked;
    }

    public void pause() {
        paused = true;
        EventBus.getDefault().post(new AdEvent(AdEvent.Type.PAUSE));
    }

    /**
     * 一時停止の後であれば resume トラッカーを送ります。
     */
    public void resume() {
        if (paused) {
            paused = false;
            creative.fireResume(null, urlErrorListener);
        }
        EventBus.getDefault().post(new AdEvent(AdEvent.Type.RESUME));
    }

    public void mute() {
        if (!muted) {
            muted = true;
            creative.fireMute(null, urlErrorListener);
        }
    }

    public void unmute() {
        muted = false;
    }

    /**
     * 再生位置を記録し、開始・各四分位点を過ぎたらそのトラッカーとイベントを送ります。
     *
     * @return 完了後や再生時間が不明で受け付けなかった場合は false
     */
    public boolean updateProgress(int progress, int duration) {
        if (state == State.COMPLETE || duration <= 0) {
            return false;
        }
        playPosition = progress;
        creative.fireProgress(null, urlErrorListener, duration, progress);
        // START is reached at 0, FIRST_QUARTILE at 1/4 of the duration, and so on up to
        // THIRD_QUARTILE at 3/4. COMPLETE is reached only through complete().
        State next = State.values()[state.ordinal() + 1];
        while (next != State.COMPLETE && progress >= (long) duration * (next.ordinal() - 1) / 4) {
            state = next;
            switch (next) {
                case START:
                    creative.fireImpressions(null, urlErrorListener);
                    creative.fireStart(null, urlErrorListener);
                    EventBus.getDefault().post(new AdEvent(AdEvent.Type.START));
                    break;
                case FIRST_QUARTILE:
                    creative.fireFirstQuartile(null, urlErrorListener);
                    EventBus.getDefault().post(new AdEvent(AdEvent.Type.FIRST_QUARTILE));
                    break;
                case MIDPOINT:
                    creative.fireMidpoint(null, urlErrorListener);
                    EventBus.getDefault().post(new AdEvent(AdEvent.Type.MIDPOINT));
                    break;
                default:
                    creative.fireThirdQuartile(null, urlErrorListener);
                    EventBus.getDefault().post(new AdEvent(AdEvent.Type.THIRD_QUARTILE));
                    break;
            }
            next = State.values()[state.ordinal() + 1];
        }
        return true;
    }

    public void complete(int duration) {
        state = State.COMPLETE;
        playPosition = duration;
        completeTracked = true;
        if (!skipped) {
            creative.fireComplete(null, urlErrorListener);
        }
        EventBus.getDefault().post(new AdEvent(AdEvent.Type.COMPLETE));
    }

    /**
     * skip トラッカーを送ります。この後の complete では complete トラッカーを送りません。
     */
    public void skip() {
        skipped = true;
        creative.fireSkip(null, urlErrorListener);
    }

    public void onEndCardShown() {
        creative.fireCreativeView(null, urlErrorListener);
    }

    public void onInstallClicked(Activity activity) {
        onClickThrough(activity);
    }

    /**
     * クリックを {@link ClickThroughEvent} で伝え、クリック・スルーを開き、クリック・トラッカーを
     * 送ります。送った結果も ClickThroughEvent で届きます。
     */
    public void onClickThrough(Activity activity) {
        EventBus.getDefault().post(new ClickThroughEvent(null, null));
        if (!UrlHandler.openUrl(activity, getClickThroughUrl(), false)) {
            Logger.error("can't open " + getClickThroughUrl());
        }
        for (String tracker : creative.getClickTrackers()) {
            NetworkLoader.getInstance().load(tracker, new LoadCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    EventBus.getDefault().post(new ClickThroughEvent(response, null));
                }

                @Override
                public void onFailure(String message) {
                    EventBus.getDefault().post(new ClickThroughEvent(null,
                            new AdError(AdError.ErrorCode.NETWORK_ERROR, message)));
                }
            });
        }
    }

    public void onOptOutClicked() {
        Logger.debug("opt-out opened.");
    }
}
