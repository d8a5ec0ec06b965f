package jp.obnotia.vamp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.obnotia.vamp.VAMPActivityEventDispatcher;
import jp.obnotia.vamp.VAMPRewardedAd;
import jp.obnotia.vamp.VAMPRewardedAdListener;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.vamp.VAMPAdapter;
import jp.obnotia.vamp.measurement.ControlType;

@RunWith(RobolectricTestRunner.class)
public class VAMPPlayerActivityTest {
    static final String PLACEMENT = "placement";

    final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    final List<String> calls = new ArrayList<>();
    volatile boolean videoMissing;
    ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(8000, 0);
    HttpServer server;
    String base;
    Activity host;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path);
            boolean video = path.equals("/video.mp4");
            exchange.sendResponseHeaders(video && videoMissing ? 404 : 200, video ? 4 : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (video && !videoMissing) {
                    out.write(new byte[] {0, 0, 0, 1});
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> media);
        VAMPActivityEventDispatcher.getInstance().addListener(PLACEMENT, (VAMPRewardedAdListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {VAMPRewardedAdListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Closes whatever a test left open, the way the adapter's destroy does.
        EventBus.getDefault().post(new PlayerEvent(true));
        VAMPActivityEventDispatcher.getInstance().onDestroy(PLACEMENT);
        server.stop(0);
    }

    String vast(String linear, String extensions) {
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>VAMP</AdSystem><AdTitle>t</AdTitle>"
                + "<Impression>" + base + "/impression</Impression><Creatives><Creative id=\"c\"><Linear" + linear + ">"
                + "<Duration>00:00:08</Duration><TrackingEvents>"
                + "<Tracking event=\"start\">" + base + "/start</Tracking>"
                + "<Tracking event=\"midpoint\">" + base + "/midpoint</Tracking>"
                + "<Tracking event=\"complete\">" + base + "/complete</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + base + "/landing</ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile type=\"video/mp4\">" + base + "/video.mp4</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives>" + extensions + "</InLine></Ad></VAST>";
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    void play(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Loads the ad through VAMPRewardedAd and the VAMP adapter, shows it and runs the activity it starts. */
    ActivityController<VAMPPlayerActivity> show(String xml) throws InterruptedException {
        VAMPRewardedAd rewardedAd = new VAMPRewardedAd(PLACEMENT);
        rewardedAd.load(host, List.of(new AdapterConfiguration(VAMPAdapter.class.getName(), PLACEMENT, "1",
                Map.of(), Map.of(), Map.of("adm", xml))));
        waitFor(() -> calls.contains("onReceived"));
        rewardedAd.show(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(VAMPPlayerActivity.class, intent).setup();
    }

    @Test
    public void playsToTheEndAndCloses() throws Exception {
        VAMPPlayerActivity activity = show(vast("", "")).get();
        play(0);
        assertTrue(calls.contains("onOpened"));
        play(4100);
        assertEquals(VAMPPlayerAd.State.MIDPOINT, activity.ad.getState());
        play(4000);
        assertTrue(calls.contains("onCompleted"));
        View close = activity.controls.getViewFor(ControlType.CLOSE_BUTTON);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());
        assertEquals("onClosed", calls.get(calls.size() - 1));
        waitFor(() -> hits.containsAll(List.of("/impression", "/start", "/midpoint", "/complete")));
        System.out.println(calls + " " + hits);
    }
}
