package jp.obnotia.vamp.mediation;

/**
 * アダプタが送るイベントです。type: 1 ロード成功, 2 失敗, 4 再生開始, 40 再生完了,
 * 16 完了後に閉じた, 18 完了前に閉じた, 64 クリック。
 */
public class Event {
    private final int type;
    private final String adNetworkName;
    private final AdNetworkErrorInfo errorInfo;

    public Event(int type, String adNetworkName) {
        this(type, adNetworkName, null);
    }

    public Event(int type, String adNetworkName, AdNetworkErrorInfo errorInfo) {
        this.type = type;
        this.adNetworkName = adNetworkName;
        this.errorInfo = errorInfo;
    }

    public int getType() {
        return type;
    }

    public String getAdNetworkName() {
        return adNetworkName;
    }

    public AdNetworkErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
