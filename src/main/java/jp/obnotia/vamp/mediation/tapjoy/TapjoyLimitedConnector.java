/*
 * Plays the same role as the default connector but for Tapjoy's limited connect, with its own
 * connected check and limited placements. The adapter picks it when limitedConnect is true.
 */
package jp.obnotia.vamp.mediation.tapjoy;

import android.content.Context;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import jp.obnotia.vamp.VAMP;

public class TapjoyLimitedConnector extends TapjoyConnector {

    public TapjoyLimitedConnector() {
    }

    @Override
    public TJPlacement createPlacement(String placementName, TJPlacementListener placementListener) {
        TJPlacement placement =
                Tapjoy.getLimitedPlacement(placementName, placementListener);
        placement.setMediationName(TapjoyConsts.MEDIATION_NAME);
        placement.setAdapterVersion(VAMP.SDKVersion());
        return placement;
    }

    @Override
    public void connect(Context context,
                        String sdkKey,
                        boolean debugMode) {
        // Debug is only switched on here, never off, so a false flag leaves Tapjoy's current debug
        // setting as it is.
        if (debugMode) {
            Tapjoy.setDebugEnabled(debugMode);
        }
        Tapjoy.limitedConnect(context.getApplicationContext(), sdkKey, this);
    }

    @Override
    public boolean isConnected() {
        return Tapjoy.isLimitedConnected();
    }
}
