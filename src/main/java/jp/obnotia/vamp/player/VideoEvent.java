/*
 * Wraps an integer bit set of player state together with an optional error, and each is* or
 * hasFlag* method tests a single bit of it. ofUserInitiated builds a completed event (bit 0x02)
 * with no error and sets the user flag after construction.
 */
package jp.obnotia.vamp.player;

public class VideoEvent {

    /**
     * Not final so that ofUserInitiated can set it after the constructor runs. Events built
     * directly with the constructor keep false.
     */
    private boolean userInitiated = false;

    private final int flags;

    private final VAMPPlayerError error;

    public VideoEvent(final int flags, final VAMPPlayerError error) {
        this.flags = flags;
        this.error = error;
    }

    public VAMPPlayerError getError() {
        return error;
    }

    public boolean isStarted() {
        return (flags & 0x01) != 0;
    }

    public boolean hasFlag256() {
        return (flags & 0x100) != 0;
    }

    public boolean isClosed() {
        return (flags & 0x40) != 0;
    }

    public boolean isCompleted() {
        return (flags & 0x02) != 0;
    }

    public boolean isFailed() {
        return (flags & 0x80) != 0;
    }

    public boolean hasFlag32() {
        return (flags & 0x20) != 0;
    }

    public boolean hasFlag8() {
        return (flags & 0x08) != 0;
    }

    public boolean hasFlag4() {
        return (flags & 0x04) != 0;
    }

    public boolean hasFlag16() {
        return (flags & 0x10) != 0;
    }

    public boolean isUserInitiated() {
        return userInitiated;
    }

    /**
     * For example, ofUserInitiated(true) gives isCompleted() true, isStarted() and isFailed()
     * false, getError() null and isUserInitiated() true.
     */
    public static VideoEvent ofUserInitiated(boolean userInitiated) {
        VideoEvent evt = new VideoEvent(0x02, null);
        evt.userInitiated = userInitiated;
        return evt;
    }


}
