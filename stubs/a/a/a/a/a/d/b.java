// Stand-in for the measurement SDK's ad session: keeps the measured ad view, its friendly
// obstructions, the load details and the events it was given.
package a.a.a.a.a.d;

import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class b {
    public final String data;
    public final List<String> resources;
    public final Map<View, g> obstructions = new LinkedHashMap<>();
    public final List<String> events = new ArrayList<>();
    public View adView;
    public float skipOffset = -1;
    public boolean autoPlay;

    /**
     * @param data      measurement data of the ad
     * @param resources verification script URLs
     */
    public b(String data, List<String> resources) {
        this.data = data;
        this.resources = resources;
    }

    /** Adds a friendly obstruction. */
    public void a(View view, g purpose, String reason) {
        if (view == null || purpose == null) {
            throw new IllegalArgumentException("view and purpose are required.");
        }
        obstructions.put(view, purpose);
    }

    /** Removes a friendly obstruction. */
    public void b(View view) {
        if (view == null) {
            throw new IllegalArgumentException("view is required.");
        }
        obstructions.remove(view);
    }

    /** Registers the ad view and starts the session. */
    public void c(View view) {
        adView = view;
    }

    /** Records an event. */
    public void d(String event) {
        events.add(event);
    }

    /** Records that the ad is loaded, with its skip offset in seconds and whether it plays by itself. */
    public void e(float skipOffset, boolean autoPlay) {
        this.skipOffset = skipOffset;
        this.autoPlay = autoPlay;
        d("loaded");
    }
}
