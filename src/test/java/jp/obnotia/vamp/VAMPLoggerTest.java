package jp.obnotia.vamp;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VAMPLoggerTest {
    @Test
    public void aLineReachesTheAndroidLogWithItsTag() {
        new VAMPLogger("Ad").w("done");
        assertEquals(Collections.singletonList(new ShadowLog.LogItem(Log.WARN, "VAMP", "[Ad] done", null)),
                ShadowLog.getLogsForTag("VAMP"));
    }
}
