/*
 * Connects through Tapjoy's regular connect call and checks Tapjoy.isConnected. Placements it
 * creates are regular ones, tagged with the mediation name and the VAMP SDK version; the adapter
 * uses it when limitedConnect is false.
 */
package jp.obnotia.vamp.mediation.tapjoy;

import android.content.Context;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import jp.obnotia.vamp.VAMP;

public class TapjoyDefaultConnector extends TapjoyConnector {

    @Override
    public TJPlacement createPlacement(String placementName, TJPlacementListener placementListener) {
        TJPlacement placement =
                Tapjoy.getPlacement(placementName, placementListener);
        placement.setMediationName(TapjoyConsts.MEDIATION_NAME);
        placement.setAdapterVersion(VAMP.SDKVersion());
        return placement;
    }

    @Override
    public void connect(Context context,
                        String sdkKey,
                        boolean debugMode) {
        Hashtable<String, Object> connectFlags = new Hashtable<>();
        // The debug flag goes in as the logging option whether it is true or false.
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", debugMode);
        // Passing this connector as listener routes the result to onConnectSuccess or
        // onConnectFailure in the base class.
        Tapjoy.connect(context.getApplicationContext(), sdkKey, connectFlags, this);
    }

    @Override
    public boolean isConnected() {
        return Tapjoy.isConnected();
    }
}
