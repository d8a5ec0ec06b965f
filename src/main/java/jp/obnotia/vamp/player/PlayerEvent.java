package jp.obnotia.vamp.player;

/**
 * プレイヤーへの指示です。close で再生画面を閉じます。
 */
public class PlayerEvent {
    private final boolean close;

    public PlayerEvent(boolean close) {
        this.close = close;
    }

    public boolean isClose() {
        return close;
    }
}
