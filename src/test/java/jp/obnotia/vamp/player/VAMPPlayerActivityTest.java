/*
 * Runs the rewarded-ad player end to end under Robolectric, from loading VAST XML to closing the
 * activity. A local HTTP server serves the video and records each requested path in hits. A
 * dynamic proxy, registered as the placement's listener, records each callback in calls, so tests
 * check both what was tracked and the order of the callbacks. load goes through VAMPRewardedAd and
 * the VAMP adapter with the XML as the adm parameter. The player activity is then built from the
 * Intent that show started, and the main looper is run for set numbers of milliseconds to move
 * playback forward.
 */
package jp.obnotia.vamp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import a.a.a.a.a.d.b;
import a.a.a.a.a.d.g;

import jp.obnotia.vamp.VAMPActivityEventDispatcher;
import jp.obnotia.vamp.VAMPRewardedAd;
import jp.obnotia.vamp.VAMPRewardedAdListener;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.vamp.VAMPAdapter;
import jp.obnotia.vamp.measurement.ControlType;
import jp.obnotia.vamp.measurement.FriendlyAdSession;
import jp.obnotia.vamp.player.view.EndCardView;
import jp.obnotia.vamp.player.view.WebPanel;

/**
 * Robolectric supplies the Android framework, the main looper and the media player shadows that
 * these tests drive.
 */
@RunWith(RobolectricTestRunner.class)
public class VAMPPlayerActivityTest {
    /**
     * The same placement id is used for the listener registration, the ad and its adapter
     * configuration, so callbacks of the loaded ad reach the recording proxy and tearDown releases
     * the same placement.
     */
    static final String PLACEMENT = "placement";

    /**
     * Synchronized because the server's handler thread appends to it while the test thread reads
     * it.
     */
    final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each entry is a listener method name, except onClosed, which is stored with its second
     * argument, for example "onClosed true".
     */
    final List<String> calls = new ArrayList<>();
    /**
     * Set by the test and read on the server's thread; while it is true, the server answers the
     * video path with 404.
     */
    volatile boolean videoMissing;
    /**
     * A duration of 8000 ms and no preparation delay, matching the 00:00:08 Duration that vast
     * writes; a test can schedule errors on it before the player starts.
     */
    ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(8000, 0);
    HttpServer server;
    String base;
    Activity host;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path);
            boolean video = path.equals("/video.mp4");
            // The video gets a four-byte length and other paths get -1, which tells HttpServer
            // there is no body; only the video can fail, with 404 while videoMissing is set.
            exchange.sendResponseHeaders(video && videoMissing ? 404 : 200, video ? 4 : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (video && !videoMissing) {
                    out.write(new byte[] {0, 0, 0, 1});
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Every data source gets this same MediaInfo, so whatever a test sets on media reaches the
        // player that the activity creates.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> media);
        // The proxy implements every listener method by recording it and returning null, so no
        // listener method has to be written out.
        VAMPActivityEventDispatcher.getInstance().addListener(PLACEMENT, (VAMPRewardedAdListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {VAMPRewardedAdListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName().equals("onClosed") ? "onClosed " + args[1] : method.getName());
                    return null;
                }));
        // The host activity loads and shows the ad, and its shadow keeps the Intent that show
        // starts.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Closes whatever a test left open, the way the adapter's destroy does.
        EventBus.getDefault().post(new PlayerEvent(true));
        VAMPActivityEventDispatcher.getInstance().onDestroy(PLACEMENT);
        server.stop(0);
    }

    /**
     * A VastSettings extension whose Version and TrackingUrl texts, GET and AUTO, are the two
     * labels the install button switches between.
     */
    static final String SETTINGS = "<Extensions><Extension type=\"VastSettings\"><Version>GET</Version>"
            + "<TrackingUrl>AUTO</TrackingUrl></Extension></Extensions>";

    /**
     * Builds an inline VAST 3.0 ad whose tracking, click, error and media URLs all point at the
     * local server. linear is spliced into the Linear tag as attributes such as skipoffset, and
     * more is placed after Creatives for SETTINGS or VERIFICATION.
     */
    String vast(String linear, String more) {
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>VAMP</AdSystem><AdTitle>t</AdTitle>"
                + "<Error>" + base + "/error</Error><Impression>" + base + "/impression</Impression><Creatives><Creative id=\"c\"><Linear" + linear + ">"
                + "<Duration>00:00:08</Duration><TrackingEvents>"
                + "<Tracking event=\"start\">" + base + "/start</Tracking>"
                + "<Tracking event=\"midpoint\">" + base + "/midpoint</Tracking>"
                + "<Tracking event=\"skip\">" + base + "/skip</Tracking><Tracking event=\"close\">" + base + "/close</Tracking>"
                + "<Tracking event=\"complete\">" + base + "/complete</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + base + "/landing</ClickThrough>"
                + "<ClickTracking>" + base + "/click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile type=\"video/mp4\">" + base + "/video.mp4</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives>" + more + "</InLine></Ad></VAST>";
    }

    /**
     * Polls for up to 5000 ms, draining the main looper each round so that results posted from
     * background work are delivered; past the deadline it fails with "timed out".
     */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due, which
     * also moves the shadow media player forward; play(0) only runs the tasks already due.
     */
    void play(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Throws IndexOutOfBoundsException when no callback has been recorded.
     */
    String last() {
        return calls.get(calls.size() - 1);
    }

    /** Loads the ad through VAMPRewardedAd and the VAMP adapter, shows it and returns the Intent it started. */
    Intent load(Map<String, String> adParams) throws InterruptedException {
        // Clearing first stops callbacks from an earlier load in the same test from satisfying the
        // wait below.
        calls.clear();
        VAMPRewardedAd rewardedAd = new VAMPRewardedAd(PLACEMENT);
        rewardedAd.load(host, List.of(new AdapterConfiguration(VAMPAdapter.class.getName(), PLACEMENT, "1",
                Map.of(), Map.of(), adParams)));
        // Waits for either outcome, because some tests expect the load to fail.
        waitFor(() -> calls.contains("onReceived") || calls.contains("onFailedToLoad"));
        // show runs only after onReceived; after onFailedToLoad nothing is started, and the shadow
        // then returns null.
        if (last().equals("onReceived")) {
            rewardedAd.show(host);
        }
        return shadowOf(host).getNextStartedActivity();
    }

    ActivityController<VAMPPlayerActivity> show(String xml) throws InterruptedException {
        return Robolectric.buildActivity(VAMPPlayerActivity.class, load(Map.of("adm", xml))).setup();
    }

    @Test
    public void playsToTheEndAndCloses() throws Exception {
        VAMPPlayerActivity activity = show(vast("", "")).get();
        // Running the due tasks starts playback, which reports onOpened.
        play(0);
        assertTrue(calls.contains("onOpened"));
        // 4100 ms is past half of the 8000 ms video, so the ad is at MIDPOINT; the next 4000 ms
        // take it past the end, to 8100 ms.
        play(4100);
        assertEquals(VAMPPlayerAd.State.MIDPOINT, activity.ad.getState());
        play(4000);
        assertTrue(calls.contains("onCompleted"));
        View close = activity.controls.getViewFor(ControlType.CLOSE_BUTTON);
        assertEquals(View.VISIBLE, close.getVisibility());
        // The landing panel is the last child of the controls; once the video ends, it shows the
        // ClickThrough URL.
        WebPanel landing = (WebPanel) activity.controls.getChildAt(activity.controls.getChildCount() - 1);
        assertEquals(View.VISIBLE, landing.getVisibility());
        assertEquals(base + "/landing", landing.getUrl());
        // Registering an app for a VIEW of the landing URL gives the menu item that opens the URL
        // outside the ad an app to start.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/landing")), browser);
        ((ViewGroup) landing.getChildAt(0)).getChildAt(2).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < 3; i++) {
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
        }
        assertEquals(1, shadowOf((WebView) landing.getChildAt(1)).getReloadInvocations());
        assertEquals(base + "/landing", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(base + "/landing", shadowOf(activity).getNextStartedActivity().getDataString());
        close.performClick();
        assertTrue(activity.isFinishing());
        assertEquals("onClosed false", last());
        // Tracking requests reach the server asynchronously, so the test polls for their arrival.
        waitFor(() -> hits.containsAll(List.of("/impression", "/start", "/midpoint", "/complete")));
    }

    @Test
    public void skipIconAtItsOffsetSkipsToTheEndCardAndTheAdLabelOpensTheOptOut() throws Exception {
        // The ad becomes skippable after 00:00:02, that is, 2000 ms.
        VAMPPlayerActivity activity = show(vast(" skipoffset=\"00:00:02\"", "")).get();
        ViewGroup countDown = (ViewGroup) activity.controls.getViewFor(ControlType.COUNT_DOWN_VIEW);
        TextView count = (TextView) ((ViewGroup) countDown.getChildAt(0)).getChildAt(0);
        View skip = ((ViewGroup) countDown.getChildAt(0)).getChildAt(1);
        // At 1500 ms, 6500 ms of the 8000 ms video remain and the count shows 6, with the skip
        // view still gone; 700 ms more passes the 2000 ms offset and the skip view appears.
        play(1500);
        assertEquals("6", count.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());
        play(700);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Skipping goes straight to the end card: the count down is hidden, the close button
        // shows, the state becomes COMPLETE and onCompleted is reported.
        skip.performClick();
        assertEquals(View.INVISIBLE, countDown.getVisibility());
        assertEquals(View.VISIBLE, activity.controls.getViewFor(ControlType.CLOSE_BUTTON).getVisibility());
        assertEquals(VAMPPlayerAd.State.COMPLETE, activity.ad.getState());
        assertEquals("onCompleted", last());

        // The first click on the ad label only reveals its text; the second click starts the
        // opt-out URL.
        View label = activity.controls.getViewFor(ControlType.IMARK_BUTTON);
        View text = ((ViewGroup) ((ViewGroup) label).getChildAt(0)).getChildAt(1);
        assertEquals(View.GONE, text.getVisibility());
        label.performClick();
        assertEquals(View.VISIBLE, text.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        label.performClick();
        assertEquals("https://adnetwork.example/optout/", shadowOf(activity).getNextStartedActivity().getDataString());
        // Closed before the skip's last-frame capture has run.
        activity.controls.getViewFor(ControlType.CLOSE_BUTTON).performClick();
        play(0);
        waitFor(() -> hits.containsAll(List.of("/skip", "/close")));
        // A skipped ad reports skip and close but never complete.
        assertFalse(hits.contains("/complete"));
    }

    @Test
    public void anErrorFromTheVideoFailsTheShow() throws Exception {
        // The shadow player raises an error with what 1 and extra 0 at 1000 ms of playback.
        media.scheduleErrorAtOffset(1000, 1, 0);
        VAMPPlayerActivity activity = show(vast("", "")).get();
        play(1500);
        assertTrue(activity.isFinishing());
        // The first three entries come from the load; after them, the show reports only onOpened
        // and then onFailedToShow.
        assertEquals(List.of("onOpened", "onFailedToShow"), calls.subList(3, calls.size()));
        // The failure also requests the ad's Error URL.
        waitFor(() -> hits.contains("/error"));
    }

    @Test
    public void aMissingVideoFileFailsTheLoadOrTheShow() throws Exception {
        // While the server answers the video with 404, the load itself fails.
        videoMissing = true;
        load(Map.of("adm", vast("", "")));
        assertEquals("onFailedToLoad", last());

        videoMissing = false;
        Intent intent = load(Map.of("adm", vast("", "")));
        // The Intent carries the ad as a serializable extra, which gives access to the file that
        // the load downloaded.
        VAMPPlayerAd ad = (VAMPPlayerAd) intent.getSerializableExtra("jp.obnotia.vamp.player.VAMPAd");
        // With that file deleted and the server answering 404 again, the activity cannot get the
        // video, so the show fails instead.
        assertTrue(new File(ad.getVideoFileLoader().getPath()).delete());
        videoMissing = true;
        VAMPPlayerActivity activity = Robolectric.buildActivity(VAMPPlayerActivity.class, intent).setup().get();
        // Turned while there are no controls yet.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        waitFor(activity::isFinishing);
        assertEquals("onFailedToShow", last());
    }

    @Test
    public void aBufferUpdateBeforeTheVideoIsPreparedIsABufferStart() throws Exception {
        // Only create runs here, so the video is not prepared yet. The XML adds VERIFICATION and
        // the parameters add measurementData, and with these session() finds a session to read.
        VAMPPlayerActivity activity = Robolectric.buildActivity(VAMPPlayerActivity.class, load(Map.of(
                "adm", vast("", VERIFICATION), "measurementData", "data"))).create().get();
        List<String> events = session(activity).events;
        // A buffering update of 0 percent that arrives before preparation is recorded as
        // BUFFER_START.
        activity.player.getSurface().onBufferingUpdate(null, 0);
        assertEquals("BUFFER_START", events.get(events.size() - 1));
    }

    @Test
    public void aPausedAdPlaysAgainOnlyInFrontWithTheScreenUnlockedAndTracksIt() throws Exception {
        ActivityController<VAMPPlayerActivity> controller = Robolectric.buildActivity(VAMPPlayerActivity.class,
                load(Map.of("adm", vast("", VERIFICATION), "measurementData", "data"))).setup();
        VAMPPlayerActivity activity = controller.get();
        List<String> events = session(activity).events;
        play(1000);
        // Events recorded after this mark are compared below.
        int before = events.size();
        // In the background, neither the screen going off nor the unlock broadcast restarts
        // playback, and the session records a single PAUSE.
        controller.pause();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        play(0);
        assertFalse(activity.player.isPlaying());
        assertEquals(List.of("PAUSE"), events.subList(before, events.size()));

        // Back in front with the screen off: it plays once the screen is unlocked.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        play(0);
        // Resuming while the screen is off keeps the player paused until USER_PRESENT arrives.
        controller.resume();
        assertFalse(activity.player.isPlaying());
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        play(0);
        assertTrue(activity.player.isPlaying());

        // Pausing and resuming the player directly adds PAUSE and then RESUME to the session's
        // events.
        activity.player.pause();
        activity.player.resume();
        assertTrue(activity.player.isPlaying());
        assertEquals(List.of("PAUSE", "RESUME"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void backDoesNothingBeforeTheEnd() throws Exception {
        VAMPPlayerActivity activity = show(vast("", "")).get();
        play(1000);
        // At 1000 ms, back is ignored; after 8100 ms the video has ended, and back closes the ad
        // with onClosed false.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        play(7100);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("onClosed false", last());
    }

    @Test
    public void installButtonTogglesAndInInstallModeTheEndGoesToTheAdOnce() throws Exception {
        VAMPPlayerActivity activity = show(vast("", SETTINGS)).get();
        // The install button is the second child of the bottom container and starts with the GET
        // label from SETTINGS; each click switches between GET and AUTO, so the third click leaves
        // it on AUTO.
        TextView install = (TextView) ((ViewGroup) activity.controls.getViewFor(ControlType.BOTTOM_CONTAINER)).getChildAt(1);
        assertEquals("GET", install.getText().toString());
        install.performClick();
        assertEquals("AUTO", install.getText().toString());
        install.performClick();
        assertEquals("GET", install.getText().toString());
        install.performClick();
        // In install mode, the end of the video finishes the activity and reports onClosed true.
        play(8100);
        assertTrue(activity.isFinishing());
        assertEquals("onClosed true", last());
        waitFor(() -> hits.contains("/click"));
        // The extra 200 ms gives a second click request time to arrive, so a count of one shows
        // the click was tracked only once.
        Thread.sleep(200);
        assertEquals(1, Collections.frequency(hits, "/click"));
    }

    @Test
    public void recreationKeepsTheAdAndItsState() throws Exception {
        // The ClickTracking element is removed from this ad.
        ActivityController<VAMPPlayerActivity> controller = show(vast("", SETTINGS).replaceAll("<ClickTracking>.*</ClickTracking>", ""));
        VAMPPlayerActivity rotated = controller.get();
        Configuration landscape = new Configuration(rotated.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The same instance survives the orientation change, so the activity handles the change
        // itself instead of being recreated.
        controller.configurationChange(landscape);
        assertSame(rotated, controller.get());
        play(3000);
        ((ViewGroup) controller.get().controls.getViewFor(ControlType.BOTTOM_CONTAINER)).getChildAt(1).performClick();
        controller.recreate();
        VAMPPlayerActivity activity = controller.get();
        play(0);
        assertTrue(activity.controls.isInstallMode());
        // FIRST_QUARTILE is reached at 2000 ms of the 8000 ms video and ends at the 4000 ms
        // midpoint, and the recreated activity keeps that state and install mode.
        assertEquals(VAMPPlayerAd.State.FIRST_QUARTILE, activity.ad.getState());
        assertTrue(activity.player.getSurface().getCurrentPosition() >= 2500);
        play(5100);
        assertTrue(activity.isFinishing());
        // Across the rotation and the recreation, onOpened is reported once, and install mode ends
        // the ad with onClosed true.
        assertEquals(List.of("onOpened", "onCompleted", "onClosed true"), calls.subList(3, calls.size()));
    }

    @Test
    public void recreatedOnTheEndCardTheVideoStaysStill() throws Exception {
        ActivityController<VAMPPlayerActivity> controller = show(vast("", ""));
        // 8100 ms ends the 8000 ms video, so the activity is recreated on the end card, and the
        // video does not start again.
        play(8100);
        controller.recreate();
        play(1000);
        assertFalse(controller.get().player.isPlaying());
        assertEquals(View.VISIBLE, controller.get().controls.getViewFor(ControlType.CLOSE_BUTTON).getVisibility());
    }

    /**
     * A single verification script, used together with the measurementData parameter in the
     * measurement tests.
     */
    static final String VERIFICATION = "<AdVerifications><Verification vendor=\"v\"><JavaScriptResource>"
            + "https://verify.example/verify.js</JavaScriptResource></Verification></AdVerifications>";

    /**
     * Reads the activity's private friendlyAdSession field through reflection and returns the
     * object in its adSession field, whose events, obstructions and skipOffset the tests check.
     */
    static b session(VAMPPlayerActivity activity) throws Exception {
        Field field = VAMPPlayerActivity.class.getDeclaredField("friendlyAdSession");
        field.setAccessible(true);
        return ((FriendlyAdSession) field.get(activity)).adSession;
    }

    @Test
    public void measurementSessionGetsItsObstructionsAndEvents() throws Exception {
        VAMPPlayerActivity activity = Robolectric.buildActivity(VAMPPlayerActivity.class, load(Map.of(
                "adm", vast(" skipoffset=\"00:00:02\"", VERIFICATION), "measurementData", "data"))).setup().get();
        b session = session(activity);
        EndCardView controls = activity.controls;
        View sound = controls.getViewFor(ControlType.SOUND_BUTTON_AREA);
        // At the start, the count down view, the ad label and the sound button area are registered
        // as obstructions with the values shown.
        assertEquals(Map.of(controls.getViewFor(ControlType.COUNT_DOWN_VIEW), g.OTHER,
                controls.getViewFor(ControlType.IMARK_BUTTON), g.OTHER, sound, g.VIDEO_CONTROLS), session.obstructions);
        play(8100);
        // Once the video ends, the sound area is no longer an obstruction.
        assertFalse(session.obstructions.containsKey(sound));
        // The 00:00:02 skipoffset reaches the session as 2.0 seconds.
        assertEquals(2.0f, session.skipOffset, 0);
        controls.getViewFor(ControlType.CLOSE_BUTTON).performClick();
        // Only the milestone events are kept, in the order they were recorded, so the assert shows
        // that each appears once and in this sequence.
        assertEquals(List.of("loaded", "IMPRESSION", "START", "MIDPOINT", "COMPLETE", "FINISH"),
                session.events.stream().filter(List.of("loaded", "IMPRESSION", "START", "MIDPOINT", "COMPLETE", "FINISH")::contains)
                        .collect(Collectors.toList()));

        // A second ad without a skipoffset has its close button registered as CLOSE_AD right after
        // setup.
        activity = Robolectric.buildActivity(VAMPPlayerActivity.class, load(Map.of(
                "adm", vast("", VERIFICATION), "measurementData", "data"))).setup().get();
        session = session(activity);
        assertEquals(g.CLOSE_AD, session.obstructions.get(activity.controls.getViewFor(ControlType.CLOSE_BUTTON)));
    }
}
