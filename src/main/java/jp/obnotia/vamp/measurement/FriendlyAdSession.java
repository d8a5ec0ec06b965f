package jp.obnotia.vamp.measurement;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.obnotia.vamp.core.logging.Logger;
import jp.obnotia.vamp.player.view.VideoSurface;
import jp.obnotia.vamp.vast.EventContext;
import jp.obnotia.vamp.vast.VastAd;

/**
 * 一つの動画広告の計測セッションです。クリエイティブの検証スクリプトと計測データで作られます。
 */
public class FriendlyAdSession {

    public a.a.a.a.a.d.b adSession;

    public FriendlyAdSession(Context context, VastAd creative, String measurementData) {
        List<String> resources = new ArrayList<String>();
        for (EventContext verification : creative.getVerifications()) {
            resources.add(verification.getScriptUrl());
        }
        adSession = new a.a.a.a.a.d.b(measurementData, resources);
    }

    /**
     * 広告のビューを登録してセッションを始めます。
     *
     * @param view 計測する広告のビュー
     */
    public void startSession(View view) {
        adSession.c(view);
        Logger.debug("measurement session started.");
    }

    /**
     * 再生のイベントを伝えます。
     *
     * @param event   イベント
     * @param surface 再生中の動画。無い場合は null
     */
    public void trackEvent(TrackingEvent event, VideoSurface surface) {
        adSession.d(event.name());
    }

    /**
     * 広告の読み込み完了を伝えます。
     *
     * @param skipOffset スキップできるまでの秒数
     * @param autoPlay   自動で再生されるか
     */
    public void notifyLoaded(float skipOffset, boolean autoPlay) {
        adSession.e(skipOffset, autoPlay);
    }
}
