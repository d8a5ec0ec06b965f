/*
 * Keeps one process-wide manager that acts as the maio SDK listener and forwards each callback to
 * the listener registered for that zone. load admits at most one listener per zone, holds it
 * through a WeakReference, and answers synchronously through that listener's own callbacks. remove
 * and a failed show free the zone again. onInitialized switches state to INITIALIZED, then
 * notifies and drops the queued initialization listeners.
 */
package jp.obnotia.vamp.mediation.maio;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListenerInterface;

public class MaioManager implements MaioAdsListenerInterface {

    public enum State {
        UNINITIALIZED,
        INITIALIZING,
        INITIALIZED,
    }

    public interface InitializationListener {
        void onInitialized();
    }

    /**
     * Created lazily by getInstance on its first call and returned on every later call.
     */
    public static MaioManager instance = null;

    public static MaioManager getInstance() {
        if (instance == null) {
            instance = new MaioManager();
        }

        return instance;
    }

    public ArrayList<InitializationListener> initializationListeners = new ArrayList<>();
    public State state;
    /**
     * Maps a zone ID to a weakly held listener, so registration does not keep the listener alive;
     * an entry whose listener was collected stays in the map until remove or a failed show.
     */
    public HashMap<String, WeakReference<MaioAdsListenerInterface>> weakListeners;

    public MaioManager() {
        this.weakListeners = new HashMap<>();
        this.state = State.UNINITIALIZED;
    }

    /**
     * Returns null when the zone was never registered or its listener has been collected, and
     * every forwarding callback below then drops the event.
     */
    public final MaioAdsListenerInterface getListener(String zoneId) {
        MaioAdsListenerInterface listener = null;
        if (this.weakListeners.containsKey(zoneId)) {
            WeakReference<MaioAdsListenerInterface> weakListener = this.weakListeners.get(zoneId);
            if (weakListener != null) {
                listener = weakListener.get();
            }
        }
        return listener;
    }

    public boolean canShow(String zoneId) {
        return !TextUtils.isEmpty(zoneId) && MaioAds.canShow(zoneId);
    }

    public boolean isInitialized() {
        return this.state == State.INITIALIZED;
    }

    public void load(String zoneId, MaioAdsListenerInterface listener) {
        // A zone already in the map, even one whose listener was collected, is refused with
        // onFailed(UNKNOWN), and the new listener is not stored.
        if (this.weakListeners.containsKey(zoneId)) {
            listener.onFailed(FailNotificationReason.UNKNOWN, zoneId);
            return;
        }

        // An unshowable zone is reported as onChangedCanShow false and is not registered, so a
        // later load can try again.
        if (!this.canShow(zoneId)) {
            listener.onChangedCanShow(zoneId, false);
            return;
        }

        // Stored before onChangedCanShow true is sent, so the zone is already in the map during
        // that call.
        this.weakListeners.put(zoneId, new WeakReference<>(listener));
        listener.onChangedCanShow(zoneId, true);
    }

    public void remove(String zoneId) {
        // Null or empty IDs are ignored.
        if (!TextUtils.isEmpty(zoneId)) {
            this.weakListeners.remove(zoneId);
        }
    }

    public void setTestMode(boolean isTestMode) {
        MaioAds.setAdTestMode(isTestMode);
    }

    public boolean show(String zoneId) {
        if (this.canShow(zoneId)) {
            MaioAds.show(zoneId);
            return true;
        }

        // A zone that can no longer show is dropped, which frees it for a new load; false tells
        // the caller that nothing was played.
        this.weakListeners.remove(zoneId);
        return false;
    }

    // MaioAdsListenerInterface

    @Override
    public void onInitialized() {
        this.state = State.INITIALIZED;

        // Each queued listener is called once, and the list is then cleared, so a second
        // onInitialized notifies no one.
        for (InitializationListener listener : this.initializationListeners) {
            listener.onInitialized();
        }

        this.initializationListeners.clear();
    }

    @Override
    public void onChangedCanShow(final String zoneId, final boolean newValue) {
        MaioAdsListenerInterface listener = this.getListener(zoneId);
        if (listener != null) {
            listener.onChangedCanShow(zoneId, newValue);
        }
    }

    @Override
    public void onOpenAd(final String zoneId) {
        MaioAdsListenerInterface listener = this.getListener(zoneId);
        if (listener != null) {
            listener.onOpenAd(zoneId);
        }
    }

    @Override
    public void onStartedAd(final String zoneId) {
        MaioAdsListenerInterface listener = this.getListener(zoneId);
        if (listener != null) {
            listener.onStartedAd(zoneId);
        }
    }

    @Override
    public void onFinishedAd(
            final int playtime,
            final boolean skipped,
            final int duration,
            final String zoneId) {
        MaioAdsListenerInterface listener = this.getListener(zoneId);
        if (listener != null) {
            listener.onFinishedAd(playtime, skipped, duration, zoneId);
        }
    }

    @Override
    public void onClosedAd(final String zoneId) {
        MaioAdsListenerInterface listener = this.getListener(zoneId);
        if (listener != null) {
            listener.onClosedAd(zoneId);
        }
    }

    @Override
    public void onClickedAd(final String zoneId) {
        MaioAdsListenerInterface listener = this.getListener(zoneId);
        if (listener != null) {
            listener.onClickedAd(zoneId);
        }
    }

    @Override
    public void onFailed(final FailNotificationReason reason, final String zoneId) {
        MaioAdsListenerInterface listener = this.getListener(zoneId);
        if (listener != null) {
            listener.onFailed(reason, zoneId);
        }
    }
}
