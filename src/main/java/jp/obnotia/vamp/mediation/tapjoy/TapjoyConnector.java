/*
 * Holds the shared connection state for one Tapjoy connect mode and hands a single connect result
 * to every caller that asked to initialize. initialize queues listeners, and only a call made
 * while UNINITIALIZED triggers connect. The SDK then calls back onConnectSuccess or
 * onConnectFailure, which notify and empty the queue. Subclasses supply how to connect, check the
 * connection and create placements.
 */
package jp.obnotia.vamp.mediation.tapjoy;

import android.app.Activity;
import android.content.Context;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import java.util.ArrayList;

public abstract class TapjoyConnector implements TJConnectListener {
    public interface InitializationListener {
        void onSuccess();

        void onFail(String errorMessage);
    }

    public enum State {
        UNINITIALIZED,
        INITIALIZING,
        INITIALIZED,
    }

    /**
     * Listeners waiting on the pending connect; both connect callbacks empty it.
     */
    public ArrayList<InitializationListener> initializationListeners;
    public State state;

    public TapjoyConnector() {
        this.initializationListeners = new ArrayList<>();
        this.state = State.UNINITIALIZED;
    }

    public void initialize(Activity activity,
                           String sdkKey,
                           boolean debugMode,
                           InitializationListener listener) {
        // Already connected, whether by this state or by the SDK itself, calls onSuccess
        // synchronously and queues nothing.
        if (state == State.INITIALIZED || isConnected()) {
            listener.onSuccess();
            return;
        }

        initializationListeners.add(listener);

        // A later caller during a connect just waits in the queue, so the first caller's activity
        // and key are the ones used.
        if (state == State.INITIALIZING) {
            return;
        }

        state = State.INITIALIZING;

        connect(activity.getApplicationContext(), sdkKey, debugMode);
    }

    @Override
    public void onConnectSuccess() {
        // State is set before the listeners run, so a listener that calls initialize again gets an
        // immediate onSuccess instead of being queued.
        state = State.INITIALIZED;
        for (InitializationListener listener : initializationListeners) {
            listener.onSuccess();
        }
        initializationListeners.clear();
    }

    @Override
    public void onConnectFailure() {
        // Going back to UNINITIALIZED lets the next initialize call start a new connect.
        // The listeners are taken off the queue first, so one that retries queues anew.
        state = State.UNINITIALIZED;
        ArrayList<InitializationListener> failed = new ArrayList<>(initializationListeners);
        initializationListeners.clear();
        for (InitializationListener listener : failed) {
            listener.onFail("Tapjoy failed to connect.");
        }
    }

    public abstract TJPlacement createPlacement(String placementName, TJPlacementListener placementListener);

    public abstract void connect(Context context,
                                 String sdkKey,
                                 boolean debugMode);

    public abstract boolean isConnected();

}
