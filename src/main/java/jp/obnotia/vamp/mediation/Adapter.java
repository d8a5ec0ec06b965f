package jp.obnotia.vamp.mediation;

import android.content.Context;

/**
 * 広告ネットワークごとのメディエーションアダプタです。
 */
public interface Adapter {
    boolean isSupported();

    boolean isValid();

    boolean prepare(Context context, AdapterConfiguration configuration, AdapterEventListener eventListener);

    void load(Context context);

    boolean isReady();

    void show(Context context);

    void destroy();

    AdapterConfiguration getConfiguration();

    String getAdNetworkName();

    String getAdNetworkVersion();

    String getAdapterVersion();
}
