package jp.obnotia.vamp;

import static jp.obnotia.vamp.mediation.RecordingListener.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import jp.maio.sdk.android.MaioAds;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.RecordingListener;
import jp.obnotia.vamp.mediation.fan.FANAdapter;
import jp.obnotia.vamp.mediation.maio.MaioAdapter;
import jp.obnotia.vamp.mediation.vamp.VAMPAdapter;

@RunWith(RobolectricTestRunner.class)
public class VAMPRewardedAdTest {
    private static final String PLACEMENT = "placement1";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final VAMPActivityEventDispatcher dispatcher = VAMPActivityEventDispatcher.getInstance();
    private final AdapterConfiguration fan = config(FANAdapter.class.getName(), null);
    private final AdapterConfiguration maio = config(MaioAdapter.class.getName(), null);
    private final AdapterConfiguration noAd = config(VAMPAdapter.class.getName(),
            Collections.singletonMap("adm", "<VAST version=\"3.0\"/>"));

    private static AdapterConfiguration config(String adapterClassName, Map<String, String> adParams) {
        return new AdapterConfiguration(adapterClassName, PLACEMENT, "ad",
                Collections.singletonMap("zoneId", "zone"), null, adParams);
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

        ad.load(activity, Collections.singletonList(fan));
        ad.load(activity, Collections.singletonList(maio));
        idle();

        assertEquals(Arrays.asList("onLoadStart", "onLoadStart", "onLoadResult true null", "onReceived",
                "onOpened", "onCompleted", "onClosed true"), listener.calls);
        assertFalse(ad.isReady());
    }

    @Test
    public void fallsThroughToTheNetworkThatFillsAndEndsInNoFill() {
        RecordingListener listener = new RecordingListener();
        dispatcher.onCreate(null, PLACEMENT, listener);
        VAMPRewardedAd ad = new VAMPRewardedAd(PLACEMENT);

        ad.load(activity, Arrays.asList(noAd, config("no.such.Adapter", null), fan));
        idle();
        assertEquals(Arrays.asList("onLoadStart", "onLoadResult false NO_ADSTOCK",
                "onLoadStart", "onLoadResult true null", "onReceived"), listener.calls);

        listener.calls.clear();
        ad.load(activity, Collections.singletonList(noAd));
        idle();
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
        ad.load(activity, Collections.singletonList(fan));
        idle();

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
