/*
 * Checks how UrlHandler picks where a link opens, with Robolectric's package manager shadow
 * deciding which apps are installed.
 */
package jp.obnotia.vamp.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlHandlerTest {
    /**
     * A store details link for the package app; once an app handles the market scheme, the link
     * opens as a market URL with the same id.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=app";

    @Test
    public void linksOpenInTheAppThatHandlesThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No store app: the store's web page.
        assertEquals("WEBVIEW", UrlHandler.resolveUrl(activity, STORE_LINK).get("type"));

        // Registers an activity that accepts default, browsable VIEW intents for the market
        // scheme, so the store link goes to that app.
        ComponentName store = new ComponentName("store", "Store");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
        assertTrue(UrlHandler.openUrl(activity, STORE_LINK, false));
        assertEquals("market://details?id=app", shadowOf(activity).getNextStartedActivity().getDataString());

        // The app an intent:// link names is not installed: its store page opens.
        assertTrue(UrlHandler.openUrl(activity, "intent://x#Intent;scheme=line;package=jp.line;end", true));
        assertEquals("market://details?id=jp.line", shadowOf(activity).getNextStartedActivity().getDataString());

        // A scheme that no app handles returns false and starts nothing.
        assertFalse(UrlHandler.openUrl(activity, "nothing://x", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
