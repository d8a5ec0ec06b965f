/*
 * Tests VAST parsing, wrapper following, offset arithmetic and tracker firing against a local HTTP
 * server that records each request URI. The server returns INLINE for /inline.xml, truncated XML
 * for /bad.xml and a wrapper pointing at itself for /loop.xml. It returns status 500 for
 * /missing.xml and for paths under /t/fail, and an empty 200 for anything else. Load results
 * arrive on the main looper, so each wait idles that looper while polling, and parse results are
 * checked through a listener that stores what it was given.
 */
package jp.obnotia.vamp.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.obnotia.vamp.vast.error.AdError;

@RunWith(RobolectricTestRunner.class)
public class VastAdTest {

    /**
     * A format template where %1$s becomes the server base and %% yields a literal percent sign,
     * so the second tracker's offset reads 50%. It holds a 5 s skip offset, a 30 s duration,
     * trackers at 10 s and at half way, an icon with an opt-out link, two extensions and one
     * verification.
     */
    private static final String INLINE = """
            <VAST version="3.0"><Ad><InLine>
              <Impression><![CDATA[%1$s/t/imp-inline]]></Impression>
              <Creatives><Creative>
                <Linear skipoffset="00:00:05">
                  <Duration>00:00:30</Duration>
                  <TrackingEvents>
                    <Tracking event="progress" offset="00:00:10">%1$s/t/p10s</Tracking>
                    <Tracking event="progress" offset="50%%">%1$s/t/p50</Tracking>
                  </TrackingEvents>
                  <VideoClicks><ClickThrough>https://lp.example/</ClickThrough></VideoClicks>
                  <MediaFiles><MediaFile><![CDATA[%1$s/video.mp4]]></MediaFile></MediaFiles>
                  <Icons><Icon><StaticResource>%1$s/icon.png</StaticResource>
                    <IconClicks><IconClickThrough>https://optout.example/</IconClickThrough></IconClicks></Icon></Icons>
                </Linear>
              </Creative></Creatives>
              <Extensions>
                <Extension type="VastSettings"><Version>wait</Version>
                  <RepeatCount>4</RepeatCount><Enabled>false</Enabled></Extension>
                <Extension type="AdInfo"><Label>ad label</Label><CallToAction>Install</CallToAction></Extension>
              </Extensions>
              <AdVerifications><Verification>
                <JavaScriptResource>https://verify.example/v.js</JavaScriptResource></Verification></AdVerifications>
            </InLine></Ad></VAST>""";

    /**
     * A wrapper that sends the parser to /inline.xml and adds its own impression and click
     * tracker, both of which the merged ad keeps.
     */
    private static final String WRAPPER = """
            <VAST version="3.0"><Ad><Wrapper>
              <VASTAdTagURI><![CDATA[%1$s/inline.xml]]></VASTAdTagURI>
              <Impression>%1$s/t/imp-wrapper</Impression>
              <Creatives><Creative><Linear><VideoClicks><ClickTracking>%1$s/t/click</ClickTracking></VideoClicks>
              </Linear></Creative></Creatives>
            </Wrapper></Ad></VAST>""";

    /**
     * A wrapper with nothing but a tag URI, so each test decides where it leads.
     */
    private static final String BARE_WRAPPER = "<VAST><Ad><Wrapper><VASTAdTagURI>%s</VASTAdTagURI></Wrapper></Ad></VAST>";

    private HttpServer server;
    private String base;
    /**
     * Copy-on-write because the server's thread appends while tests read and count the entries.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            requests.add(path);
            String body = path.equals("/inline.xml") ? String.format(INLINE, base)
                    : path.equals("/bad.xml") ? "<VAST><Ad>"
                    : path.equals("/loop.xml") ? String.format(BARE_WRAPPER, base + "/loop.xml") : "";
            int status = path.startsWith("/t/fail") || path.equals("/missing.xml") ? 500 : 200;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // -1 tells HttpServer there is no body, and is used for every empty reply.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds; results of NetworkLoader arrive there. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Runs at most 1000 rounds with a 5 ms sleep each, about five seconds, and then asserts
        // the condition one last time.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Stores what the listener receives; called tells await that the callback arrived even when
     * both ad and error are null.
     */
    private static class Result implements VastAd.LoadListener {
        VastAd ad;
        AdError error;
        boolean called;

        @Override
        public void onLoad(VastAd ad, AdError error) {
            this.ad = ad;
            this.error = error;
            called = true;
        }
    }

    private Result parse(String xml) throws Exception {
        Result result = new Result();
        VastAd.parse(xml, result);
        await(() -> result.called);
        return result;
    }

    @Test
    public void parseFollowsWrapperAndCopyMergesTheChain() throws Exception {
        Result result = parse(String.format(WRAPPER, base));
        assertNull(result.error);
        // The ad travels in an Intent.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The ad is serialized, read back and then copied, and the copy combines both levels: the
        // ClickThrough comes from INLINE and the ClickTracking from WRAPPER.
        new ObjectOutputStream(bytes).writeObject(result.ad);
        VastAd ad = ((VastAd) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).copy();

        assertEquals("https://lp.example/", ad.getClickTarget());
        assertEquals(Collections.singletonList(base + "/t/click"), ad.getClickTrackers());
        // The 00:00:05 skipoffset becomes 5000 ms.
        assertEquals(5000, ad.getOffsetMillis());
        MediaFile media = ad.getMediaFiles().get(0);
        assertEquals(base + "/video.mp4", media.getUrl());
        assertEquals(base + "/icon.png", media.getIconUrl());
        assertEquals("https://optout.example/", media.getOptOutUrl());
        // The call to action and the label come from the AdInfo extension and are read with an
        // application context.
        assertEquals("Install", media.getCallToAction().getText(RuntimeEnvironment.getApplication()));
        assertEquals("ad label", ad.getAdInfo().getLabel(RuntimeEnvironment.getApplication()));
        VastSettings settings = ad.getVastSettings();
        assertEquals("wait", settings.getVersion());
        assertEquals(4, settings.getRepeatCount());
        assertFalse(settings.isEnabled());
        assertEquals("https://verify.example/v.js", ad.getVerifications().get(0).getScriptUrl());

        // The merged ad fires the impressions of every level of the chain.
        ad.fireImpressions(null, null);
        await(() -> requests.contains("/t/imp-wrapper") && requests.contains("/t/imp-inline"));
    }

    @Test
    public void offsetsResolveTimeAndPercentageAndAreClamped() {
        VastAd ad = new VastAd("");
        // A percentage needs the duration: without one the offset stays -1, and with 30 s set, 25%
        // becomes 7500 ms.
        ad.parseOffset("25%");
        assertEquals("percentage needs a duration", -1, ad.getOffsetMillis());
        ad.setDuration("00:00:30");
        ad.parseOffset("25%");
        assertEquals(7500, ad.getOffsetMillis());
        // An offset that cannot be parsed gives -1, and then there is no skip position either.
        ad.parseOffset("soon");
        assertEquals(-1, ad.getOffsetMillis());
        assertEquals(-1, ad.getSkippablePosition(30000));

        // 00:02:30 is 150000 ms; it is returned as 120000 for a 200000 ms video and as 60000 for a
        // 60000 ms video, while half a second is returned as 1000.
        ad.parseOffset("00:02:30");
        assertEquals(120000, ad.getSkippablePosition(200000));
        assertEquals(60000, ad.getSkippablePosition(60000));
        ad.parseOffset("00:00:00.5");
        assertEquals(1000, ad.getSkippablePosition(60000));

        // A time tracker fires from 10000 ms on. A 50% tracker fires from 15000 ms of 30000, and
        // never when the duration is 0. A tracker without an offset never passes shouldFire.
        Tracker time = new Tracker("http://x/", "00:00:10");
        assertFalse(time.shouldFire(30000, 9999));
        assertTrue(time.shouldFire(30000, 10000));
        Tracker percent = new Tracker("http://x/", "50%");
        assertFalse(percent.shouldFire(30000, 14000));
        assertTrue(percent.shouldFire(30000, 15000));
        assertFalse(percent.shouldFire(0, 15000));
        assertFalse(new Tracker("http://x/").shouldFire(30000, 30000));
    }

    @Test
    public void trackersFireOnceAndReportFailingUrls() throws Exception {
        Result result = parse(String.format(INLINE, base));
        VastAd ad = result.ad.copy();

        // Progress: only the trackers reached fire, and each fires once.
        ad.fireProgress(null, null, 30000, 12000);
        ad.fireProgress(null, null, 30000, 20000);
        ad.fireProgress(null, null, 30000, 30000);
        await(() -> requests.contains("/t/p50") && requests.contains("/t/p10s"));
        assertEquals(1, Collections.frequency(requests, "/t/p10s"));
        assertEquals(1, Collections.frequency(requests, "/t/p50"));

        // A failing status, a refused connection and a malformed URL reach the listener.
        List<URL> failed = new CopyOnWriteArrayList<>();
        VastAd.UrlErrorListener listener = (url, error) -> failed.add(url);
        // Binding a socket and then closing it gives a port where nothing listens, so connecting
        // to it is refused.
        int closedPort;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = closed.getLocalPort();
        }
        new Tracker(base + "/t/fail").fire(null, listener);
        new Tracker("http://127.0.0.1:" + closedPort + "/t/x").fire(null, listener);
        // A string that is not a URL reaches the listener with a null URL.
        new Tracker("not a url [X]").fire(null, listener);
        new Tracker(base + "/t/ok").fire(null, listener);
        // Waits for the three failures and the successful request, then idles once more so that
        // any late extra report would raise the count.
        await(() -> failed.size() == 3 && requests.contains("/t/ok"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, failed.size());
        assertTrue(failed.contains(new URL(base + "/t/fail")));
        assertTrue(failed.contains(new URL("http://127.0.0.1:" + closedPort + "/t/x")));
        assertTrue(failed.contains(null));
    }

    @Test
    public void parseAndNetworkErrorsEndInTheListenersError() throws Exception {
        // Truncated XML gives no ad and an error that has a message.
        Result bad = parse("<VAST><Ad>");
        assertNull(bad.ad);
        assertNotNull(bad.error.getMessage());

        Result missing = parse(String.format(BARE_WRAPPER, base + "/missing.xml"));
        assertNull(missing.ad);
        // The 500 from the wrapped URL shows up as an error message starting with the status code.
        assertTrue(missing.error.getMessage().startsWith("500"));

        Result badWrapped = parse(String.format(BARE_WRAPPER, base + "/bad.xml"));
        assertNull(badWrapped.ad);
        assertNotNull(badWrapped.error.getMessage());

        // A wrapper that leads back to itself is followed five times.
        Result loop = parse(String.format(BARE_WRAPPER, base + "/loop.xml"));
        assertNull(loop.ad);
        // The chain ends with this message and no ad.
        assertEquals("wrapper limit reached.", loop.error.getMessage());
        assertEquals(5, Collections.frequency(requests, "/loop.xml"));
    }
}
