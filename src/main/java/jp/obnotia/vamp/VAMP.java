package jp.obnotia.vamp;

/**
 * SDK全体の設定です。
 */
public final class VAMP {
    private static boolean testMode = false;

    private VAMP() {
    }

    /**
     * @return テストモードならtrue
     */
    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * テストモードを設定します。
     *
     * @param enable trueでテストモード
     */
    public static void setTestMode(boolean enable) {
        testMode = enable;
    }
}
