package jp.obnotia.vamp.player;

/**
 * VAMPPlayerAd が再生の状態を伝えるイベントです。
 */
public class AdEvent {

    public enum Type {
        RESUME,
        PAUSE,
        START,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETE
    }

    private final Type type;

    public AdEvent(Type type) {
        this.type = type;
    }

    public boolean isResume() {
        return type == Type.RESUME;
    }

    public boolean isPause() {
        return type == Type.PAUSE;
    }

    public boolean isStart() {
        return type == Type.START;
    }

    public boolean isFirstQuartile() {
        return type == Type.FIRST_QUARTILE;
    }

    public boolean isMidpoint() {
        return type == Type.MIDPOINT;
    }

    public boolean isThirdQuartile() {
        return type == Type.THIRD_QUARTILE;
    }

    public boolean isComplete() {
        return type == Type.COMPLETE;
    }
}
