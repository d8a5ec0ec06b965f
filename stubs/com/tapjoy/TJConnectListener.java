// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): the result of a connect.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
