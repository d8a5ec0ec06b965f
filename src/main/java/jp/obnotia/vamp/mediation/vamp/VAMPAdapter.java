package jp.obnotia.vamp.mediation.vamp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPLogger;
import jp.obnotia.vamp.base.media.VideoFileLoader;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.player.ClickThroughEvent;
import jp.obnotia.vamp.player.PlayerEvent;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import jp.obnotia.vamp.player.VAMPPlayerAd;
import jp.obnotia.vamp.player.VideoEvent;
import jp.obnotia.vamp.vast.VastAd;
import jp.obnotia.vamp.vast.error.AdError;

/**
 * VAMP自身の動画広告のアダプタです。広告パラメータ "adm" の VAST xml を解析し、動画ファイルを
 * 読み込んでから、VAMPPlayerActivity で再生します。再生の結果は {@link VideoEvent} で受け取ります。
 */
public class VAMPAdapter implements Adapter {
    private final VAMPLogger logger = new VAMPLogger(VAMPAdapter.class.getSimpleName());

    private AdapterConfiguration configuration;
    private AdapterEventListener listener;
    private String adm;
    private String measurementData;
    private VAMPPlayerAd ad;
    private boolean loaded;
    private boolean completed;

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean prepare(Context context, AdapterConfiguration configuration, AdapterEventListener eventListener) {
        this.configuration = configuration;
        this.listener = eventListener;
        Map<String, String> adParams = configuration.getAdParams();
        if (adParams == null || TextUtils.isEmpty(adParams.get("adm"))) {
            logger.w("Failed to prepare ad: adm is empty.");
            return false;
        }
        this.adm = adParams.get("adm");
        this.measurementData = adParams.get("measurementData");
        return true;
    }

    @Override
    public void load(final Context context) {
        loaded = false;
        VastAd.parse(adm, new VastAd.LoadListener() {
            @Override
            public void onLoad(VastAd vastAd, AdError error) {
                if (vastAd == null) {
                    sendError("load", VAMPError.NO_ADSTOCK, error != null ? error.getMessage() : null);
                    return;
                }
                ad = new VAMPPlayerAd(vastAd.copy(), measurementData);
                VideoFileLoader loader = ad.getVideoFileLoader();
                if (loader == null) {
                    sendError("load", VAMPError.NO_ADSTOCK, "no media file.");
                    return;
                }
                loader.load(context, new VideoFileLoader.Callback() {
                    @Override
                    public void onCompleted(String mediaFile) {
                        if (mediaFile == null) {
                            sendError("load", VAMPError.ADNETWORK_ERROR, "video file not loaded.");
                            return;
                        }
                        loaded = true;
                        sendEvent(new Event(1, getAdNetworkName()));
                    }
                });
            }
        });
    }

    @Override
    public boolean isReady() {
        return loaded && ad != null;
    }

    @Override
    public void show(Context context) {
        completed = false;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = new Intent(context, VAMPPlayerActivity.class);
        intent.putExtra("jp.obnotia.vamp.player.VAMPAd", ad);
        context.startActivity(intent);
    }

    /**
     * VideoEvent を Event にします: 1 再生開始は 4、2 再生完了は 40、64 閉じたは完了後なら 16、
     * 完了前なら 18、128 エラーは 2。64 では close トラッカーを、128 では error トラッカーを送ります。
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoEvent event) {
        // A closed or failed player is done with this ad: destroy then has nothing left to close.
        if (event.isClosed() || event.isFailed()) {
            EventBus.getDefault().unregister(this);
        }
        if (event.isStarted()) {
            sendEvent(new Event(4, getAdNetworkName()));
        }
        if (event.isCompleted()) {
            completed = true;
            sendEvent(new Event(40, getAdNetworkName()));
        }
        if (event.isFailed()) {
            ad.getCreative().fireError(null, null);
            sendError("show", VAMPError.ADNETWORK_ERROR, String.valueOf(event.getError()));
        }
        if (event.isClosed()) {
            ad.getCreative().fireClose(null, null);
            if (completed) {
                sendEvent(new Event(16, getAdNetworkName()));
            } else {
                AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("onEvent", VAMPError.USER_CANCEL)
                        .setAdNetworkErrorMessage("closed before completion.").build();
                sendEvent(new Event(18, getAdNetworkName(), errorInfo));
            }
        }
    }

    /**
     * クリックの時点の ClickThroughEvent を 64 にします。クリック・トラッカーの結果は閉じた後に届き、
     * そのときはもう受け取りません。
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClickThroughEvent event) {
        sendEvent(new Event(64, getAdNetworkName()));
    }

    @Override
    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().post(new PlayerEvent(true));
            EventBus.getDefault().unregister(this);
        }
        listener = null;
    }

    @Override
    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String getAdNetworkName() {
        return "VAMP";
    }

    @Override
    public String getAdNetworkVersion() {
        return VAMP.SDKVersion();
    }

    @Override
    public String getAdapterVersion() {
        return VAMP.SDKVersion();
    }

    private void sendError(String methodName, VAMPError error, String message) {
        AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder(methodName, error)
                .setAdNetworkErrorMessage(message).build();
        sendEvent(new Event(2, getAdNetworkName(), errorInfo));
    }

    private void sendEvent(Event event) {
        if (listener != null) {
            listener.onEvent(event);
        }
    }
}
