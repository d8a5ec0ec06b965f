/*
 * Routes callbacks by placement ID: dispatch calls the registered listener at once, or queues the
 * callback when no listener is registered. Registering a listener does not deliver the queue;
 * flush must be called after addListener to replay the queued callbacks in the order they arrived.
 * A later addListener for the same ID replaces the earlier listener.
 */
package jp.obnotia.vamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 広告表示箇所ごとに登録されたリスナーへイベントを配信します。
 * リスナーが登録されていない間のイベントは保持され、flushで順に配信されます。
 */
public class VAMPEventDispatcher {

    /**
     * リスナーに届ける一つのイベントです。
     */
    public interface Callback {
        void call(VAMPRewardedAdListener listener);
    }

    private final Map<String, VAMPRewardedAdListener> listeners = new HashMap<>();
    private final Map<String, List<Callback>> heldEvents = new HashMap<>();

    public void addListener(String placementID, VAMPRewardedAdListener listener) {
        listeners.put(placementID, listener);
    }

    public void removeListener(String placementID) {
        listeners.remove(placementID);
    }

    public void dispatch(String placementID, Callback callback) {
        VAMPRewardedAdListener listener = listeners.get(placementID);
        if (listener != null) {
            callback.call(listener);
            return;
        }
        List<Callback> events = heldEvents.get(placementID);
        if (events == null) {
            events = new ArrayList<>();
            heldEvents.put(placementID, events);
        }
        events.add(callback);
    }

    public void flush(String placementID) {
        VAMPRewardedAdListener listener = listeners.get(placementID);
        List<Callback> events = heldEvents.get(placementID);
        // With no listener or nothing queued, this returns and leaves any queue in place for a
        // later flush.
        if (listener == null || events == null) {
            return;
        }
        // The queue is removed before the replay, so each queued callback runs once and a second
        // flush finds nothing to deliver.
        heldEvents.remove(placementID);
        for (Callback callback : events) {
            callback.call(listener);
        }
    }
}
