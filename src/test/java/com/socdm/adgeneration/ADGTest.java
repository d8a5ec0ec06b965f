/*
 * Robolectric tests that drive ADG against a local AdServer and record each listener callback in
 * events as a short name. setUp starts the server with a mediation for location "loc" and attaches
 * ADG to a freshly set-up Activity. load calls start, waits for the background request and then
 * drains the main looper so that callbacks are delivered. Tests read ADG's fields, and private
 * fields of the mediation's ad object by reflection, to check what was shown and what was kept.
 */
package com.socdm.adgeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ADGTest {
    /**
     * Class name of the mediation the server is told to return for "loc".
     */
    private static final String GAD = "com.socdm.d.adgeneration.mediation.GADAdMobInterstitialMediation";
    /**
     * Callbacks in arrival order: receive, show, close or click, or the failure code's enum name.
     */
    private final List<String> events = new ArrayList<>();
    private AdServer server;
    private ADG adg;

    @Before
    public void setUp() throws Exception {
        // Resolved once up front: a request cancelled during its own lookup would make the JVM
        // cache the name as unknown for a while.
        InetAddress.getByName("ad-server.example");
        // Serves on port 443 using the keystore from the test resources.
        server = new AdServer(443, "src/test/resources/test.jks", "changeit".toCharArray());
        server.setMediation("loc", GAD, "unit");
        server.start();
        adg = new ADG(Robolectric.buildActivity(Activity.class).setup().get());
        adg.setLocationId("loc");
        adg.setAdListener(new ADGListener() {
            @Override public void onReceiveAd() { events.add("receive"); }
            @Override public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) { events.add(code.name()); }
            @Override public void onShowInterstitial() { events.add("show"); }
            @Override public void onCloseInterstitial() { events.add("close"); }
            @Override public void onClickAd() { events.add("click"); }
        });
    }

    @After
    public void tearDown() {
        // A test may stop the server and set it to null itself, in which case tearDown skips it.
        if (server != null) {
            server.stop();
        }
    }

    /** start → StartRunnable → request → AdRequestListener → the response's mediation loads, the ad view shows it. */
    private void load() throws Exception {
        adg.start();
        // Waits at most ten seconds for the request task; a timeout fails the test.
        adg.requestTask.get(10, TimeUnit.SECONDS);
        // Idling runs all queued main-looper work, which is where responses and listener callbacks
        // are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class's own fields, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void startReceivesAndShowsTheMediationsAd() throws Exception {
        load();
        // After loading, only receive is recorded.
        assertEquals(List.of("receive"), events);
        // shown: the ad holds the callback the mediation set when showing; closing it is heard
        Object ad = field(adg.mediation, "adObject");
        ((FullScreenContentCallback) field(ad, "fullScreenContentCallback")).onAdDismissedFullScreenContent();
        // Dismissing the full-screen content through the stored callback produces close.
        assertEquals(List.of("receive", "close"), events);
    }

    @Test
    public void scheduleIdIsKeptUntilTheServerHasNoAdOrTheRequestFails() throws Exception {
        load();
        // The schedule id from the first response stays "1" across a repeated successful load.
        assertEquals("1", adg.params.scheduleId);
        load();
        assertEquals("1", adg.params.scheduleId);
        server.removeMediation("loc");
        load();
        // With no mediation the server has no ad, which clears the id and reports NO_AD.
        assertNull(adg.params.scheduleId);
        server.setMediation("loc", GAD, "unit");
        load();
        // A new mediation makes the next response carry id "2".
        assertEquals("2", adg.params.scheduleId);
        server.stop();
        server = null;
        // With the server stopped the request fails, so both id and response are cleared and
        // COMMUNICATION_ERROR is reported.
        load();
        assertNull(adg.params.scheduleId);
        assertNull(adg.response);
        assertEquals(List.of("receive", "receive", "NO_AD", "receive", "COMMUNICATION_ERROR"), events);
    }

    @Test
    public void anAdUnitTheNetworkCannotFillIsNoAd() throws Exception {
        // An empty ad unit makes the network fail to fill, which ADG reports as NO_AD and leaves
        // with no mediation.
        server.setMediation("loc", GAD, "");
        load();
        assertEquals(List.of("NO_AD"), events);
        assertNull(adg.mediation);
    }

    @Test
    public void secondStartCancelsTheRunningRequestOrTheLoadingMediation() throws Exception {
        // The start inside load supersedes this first start; the single receive shows the first
        // request was cancelled rather than delivered twice.
        adg.start();
        load();
        assertEquals(List.of("receive"), events);

        // The response arrives and the mediation loads; a new start comes before its ad.
        events.clear();
        adg.start();
        adg.requestTask.get(10, TimeUnit.SECONDS);
        // runOneTask delivers just the response, leaving the mediation's ad pending when load
        // starts again.
        shadowOf(Looper.getMainLooper()).runOneTask();
        load();
        // Only the newest load is received, so the ad of the cancelled mediation never reports.
        assertEquals(List.of("receive"), events);
    }
}
