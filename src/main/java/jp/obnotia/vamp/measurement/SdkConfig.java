package jp.obnotia.vamp.measurement;

/**
 * 計測SDKの設定です。最初の取得で計測SDKを有効にします。
 */
public final class SdkConfig {
    private static SdkConfig instance;

    private SdkConfig() {
        a.a.a.a.a.a_2.b();
    }

    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }
}
