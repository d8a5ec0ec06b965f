package jp.obnotia.vamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import jp.maio.sdk.android.MaioAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.mediation.RecordingListener;
import jp.obnotia.vamp.mediation.fan.FANAdapter;
import jp.obnotia.vamp.mediation.maio.MaioAdapter;

@RunWith(RobolectricTestRunner.class)
public class VAMPRewardedAdTest {
    private static final String PLACEMENT = "placement1";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final VAMPActivityEventDispatcher dispatcher = VAMPActivityEventDispatcher.getInstance();

    /** An ad network that fills or fails as its configuration's ad ID says, and plays through. */
    public static class TestAdapter implements Adapter {
        AdapterConfiguration configuration;
        AdapterEventListener listener;

        public boolean isSupported() { return true; }
        public boolean isValid() { return true; }
        public boolean prepare(Context context, AdapterConfiguration configuration, AdapterEventListener listener) {
            this.configuration = configuration;
            this.listener = listener;
            return true;
        }
        public void load(Context context) {
            if ("fill".equals(configuration.getAdID())) {
                listener.onEvent(new Event(1, getAdNetworkName()));
            } else {
                listener.onEvent(new Event(2, getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("load", VAMPError.NO_ADSTOCK).build()));
            }
        }
        public boolean isReady() { return true; }
        public void show(Context context) {
            for (int type : new int[] {4, 64, 40, 16}) {
                listener.onEvent(new Event(type, getAdNetworkName()));
            }
        }
        public void destroy() {}
        public AdapterConfiguration getConfiguration() { return configuration; }
        public String getAdNetworkName() { return "test"; }
        public String getAdNetworkVersion() { return "1"; }
        public String getAdapterVersion() { return "1"; }
    }

    private static AdapterConfiguration config(String adapterClassName, String adID) {
        return new AdapterConfiguration(adapterClassName, PLACEMENT, adID, null, null, null);
    }

    private final AdapterConfiguration maio = new AdapterConfiguration(MaioAdapter.class.getName(), PLACEMENT,
            "media", Collections.singletonMap("zoneId", "zone"), null, null);

    private static AdapterConfiguration config(String adID) {
        return config(TestAdapter.class.getName(), adID);
    }

    @After
    public void tearDown() {
        dispatcher.onDestroy(PLACEMENT);
    }

    @Test
    public void aSecondLoadEndsTheFirstAndItsAdShowsAndCloses() {
        VAMPRewardedAd ad = new VAMPRewardedAd(PLACEMENT);
        RecordingListener listener = new RecordingListener() {
            public void onReceived(String id) {
                super.onReceived(id);
                ad.show(activity);
            }
            public void onOpened(String id) {
                super.onOpened(id);
                MaioAds.listener.onClickedAd("zone");
            }
        };
        dispatcher.onCreate(null, PLACEMENT, listener);

        ad.load(activity, Collections.singletonList(config(FANAdapter.class.getName(), "fan")));
        ad.load(activity, Collections.singletonList(maio));
        RecordingListener.idle();

        assertEquals(Arrays.asList("onLoadStart", "onLoadStart", "onLoadResult true null", "onReceived",
                "onOpened", "onCompleted", "onClosed true"), listener.calls);
        assertFalse(ad.isReady());
    }

    @Test
    public void fallsThroughToTheNetworkThatFillsAndEndsInNoFill() {
        RecordingListener listener = new RecordingListener();
        dispatcher.onCreate(null, PLACEMENT, listener);
        VAMPRewardedAd ad = new VAMPRewardedAd(PLACEMENT);

        ad.load(activity, Arrays.asList(config("fail"), config("no.such.Adapter", "fill"), config("fill")));
        assertEquals(Arrays.asList("onLoadStart", "onLoadResult false NO_ADSTOCK",
                "onLoadStart", "onLoadResult true null", "onReceived"), listener.calls);

        listener.calls.clear();
        ad.load(activity, Arrays.asList(config("fail"), config("no.such.Adapter", "fill")));
        ad.show(activity);
        assertEquals(Arrays.asList("onLoadStart", "onLoadResult false NO_ADSTOCK",
                "onFailedToLoad NO_ADSTOCK", "onFailedToShow NOT_LOADED_AD"), listener.calls);
    }

    @Test
    public void holdsEventsWhileRecreatedAndFlushesThemInOrder() {
        RecordingListener first = new RecordingListener();
        dispatcher.onCreate(null, PLACEMENT, first);
        Bundle saved = new Bundle();
        dispatcher.onSaveInstanceState(saved, PLACEMENT);
        dispatcher.onDestroy(PLACEMENT);

        VAMPRewardedAd ad = new VAMPRewardedAd(PLACEMENT);
        ad.load(activity, Collections.singletonList(config("fill")));

        RecordingListener notSaved = new RecordingListener();
        dispatcher.onCreate(new Bundle(), PLACEMENT, notSaved);
        assertTrue(notSaved.calls.isEmpty());
        dispatcher.onDestroy(PLACEMENT);

        RecordingListener recreated = new RecordingListener();
        dispatcher.onCreate(saved, PLACEMENT, recreated);
        assertTrue(first.calls.isEmpty());
        assertEquals(Arrays.asList("onLoadStart", "onLoadResult true null", "onReceived"),
                recreated.calls);
    }
}
