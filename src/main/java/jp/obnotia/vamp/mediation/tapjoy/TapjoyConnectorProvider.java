/*
 * Lazily creates one process-wide provider holding one connector per connect mode, so every
 * adapter with the same limitedConnect value shares that connector's connection state and
 * initialization queue.
 */
package jp.obnotia.vamp.mediation.tapjoy;

public class TapjoyConnectorProvider {

    public static TapjoyConnectorProvider instance;
    public TapjoyLimitedConnector limitedConnector = null;
    public TapjoyDefaultConnector defaultConnector = null;

    /**
     * synchronized keeps two threads from each creating a provider with its own separate
     * connectors.
     */
    public static synchronized TapjoyConnectorProvider getInstance() {
        if (instance == null) {
            instance = new TapjoyConnectorProvider();
        }
        return instance;
    }

    public TapjoyConnectorProvider() {
        limitedConnector = new TapjoyLimitedConnector();
        defaultConnector = new TapjoyDefaultConnector();
    }

    public TapjoyConnector getConnector(boolean isLimited) {
        return isLimited ? limitedConnector : defaultConnector;
    }

}
