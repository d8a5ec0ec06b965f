/*
 * Loads a rewarded ad by trying adapter configurations one at a time in list order, and shows it
 * through the first adapter that reports an ad. The received and showing flags split the work:
 * before a show, only load results count and the first success stops the chain; during a show,
 * events map to open, complete, click, close and failure callbacks. Each adapter's events pass
 * through a guard that drops them once that adapter is no longer current. Listener callbacks go
 * through the shared VAMPActivityEventDispatcher instance, keyed by placement ID.
 */
package jp.obnotia.vamp;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;

/**
 * リワード広告です。設定の順にアダプタを試し、最初に広告を受け取ったアダプタで表示します。
 * イベントは {@link VAMPActivityEventDispatcher} を通してリスナーに届きます。
 */
public class VAMPRewardedAd implements AdapterEventListener {
    private final String placementID;
    private final VAMPLogger logger = new VAMPLogger(VAMPRewardedAd.class.getSimpleName());

    private Activity activity;
    private List<AdapterConfiguration> pending = new ArrayList<>();
    private Adapter adapter;
    private boolean received = false;
    private boolean showing = false;
    private boolean clicked = false;

    public VAMPRewardedAd(String placementID) {
        this.placementID = placementID;
    }

    public void load(Activity activity, List<AdapterConfiguration> configurations) {
        this.activity = activity;
        // Copied, so removing tried entries does not change the caller's list.
        this.pending = new ArrayList<>(configurations);
        this.received = false;
        this.showing = false;
        // NO_ADSTOCK is the error reported when nothing can be tried: load with an empty list ends
        // in onFailedToLoad with NO_ADSTOCK.
        loadNext(VAMPError.NO_ADSTOCK);
    }

    public boolean isReady() {
        // All four must hold: an ad received, no show in progress, a current adapter, and that
        // adapter reporting itself ready.
        return received && !showing && adapter != null && adapter.isReady();
    }

    public void show(Activity activity) {
        if (!isReady()) {
            // Showing before an ad is ready reports NOT_LOADED_AD and leaves the adapter
            // untouched.
            dispatch(listener -> listener.onFailedToShow(placementID, VAMPError.NOT_LOADED_AD));
            return;
        }
        showing = true;
        // Reset for each show, so onClosed reports only the clicks made during this show.
        clicked = false;
        adapter.show(activity);
    }

    @Override
    public void onEvent(Event event) {
        logger.d(event.getAdNetworkName() + " event:" + event.getType()
                + (event.getErrorInfo() != null ? " " + event.getErrorInfo() : ""));
        // An event with no error info yields UNKNOWN, used only when a failure is reported.
        final VAMPError error = event.getErrorInfo() != null ? event.getErrorInfo().getError() : VAMPError.UNKNOWN;
        if (!showing) {
            // Once an ad is received, other events before the show are ignored until the show
            // begins or a new load resets received.
            if (received) {
                return;
            }
            if (event.getType() == 1) {
                received = true;
                dispatch(listener -> listener.onLoadResult(placementID, true, null));
                dispatch(listener -> listener.onReceived(placementID));
            } else if (event.getType() == 2) {
                dispatch(listener -> listener.onLoadResult(placementID, false, error.name()));
                // The failing adapter's error is passed on and becomes the reported error if no
                // later candidate succeeds.
                loadNext(error);
            }
            return;
        }
        switch (event.getType()) {
            case 4:
                dispatch(listener -> listener.onOpened(placementID));
                break;
            case 40:
                dispatch(listener -> listener.onCompleted(placementID));
                break;
            case 64:
                clicked = true;
                break;
            case 16:
                // Captured before finishShow, because the dispatcher may hold the callback, and a
                // later show resets the clicked field before it runs.
                final boolean adClicked = clicked;
                finishShow();
                dispatch(listener -> listener.onClosed(placementID, adClicked));
                break;
            // Type 2 or 18 during a show ends the show and reports onFailedToShow with the event's
            // error.
            case 2:
            case 18:
                finishShow();
                dispatch(listener -> listener.onFailedToShow(placementID, error));
                break;
            default:
                break;
        }
    }

    private void loadNext(final VAMPError lastError) {
        // The previous adapter is destroyed before any new one is made, so at most one adapter
        // stays live.
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        while (!pending.isEmpty()) {
            AdapterConfiguration configuration = pending.remove(0);
            Adapter candidate = createAdapter(configuration);
            // Each adapter's events are its own: one that a later load or a failure ended is late.
            if (candidate == null || !candidate.isValid() || !candidate.isSupported()
                    || !candidate.prepare(activity, configuration, event -> {
                        if (candidate == adapter) {
                            onEvent(event);
                        }
                    })) {
                logger.w("Skipped " + configuration.getAdapterClassName());
                continue;
            }
            // Assigned before load, so events the candidate sends during load already pass the
            // candidate == adapter guard.
            adapter = candidate;
            dispatch(listener -> listener.onLoadStart(placementID));
            candidate.load(activity);
            return;
        }
        // Reached only when every configuration has been tried or skipped.
        dispatch(listener -> listener.onFailedToLoad(placementID, lastError));
    }

    private Adapter createAdapter(AdapterConfiguration configuration) {
        try {
            return (Adapter) Class.forName(configuration.getAdapterClassName()).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            logger.w("Can't create " + configuration.getAdapterClassName(), e);
            return null;
        }
    }

    private void finishShow() {
        showing = false;
        // Clearing received keeps isReady false until another load receives an ad.
        received = false;
        adapter.destroy();
        adapter = null;
    }

    private void dispatch(VAMPEventDispatcher.Callback callback) {
        VAMPActivityEventDispatcher.getInstance().dispatch(placementID, callback);
    }
}
