package jp.obnotia.vamp.ar;

/**
 * Outcome of an ArContentLoader build: NO_ERROR, or the failure with its message.
 */
public class BuildResult {

    private final BuildError error;
    /**
     * Null for NO_ERROR; for BUILD_FAILED, the throwable's toString.
     */
    private final String message;

    public BuildResult(BuildError error, String message) {
        this.error = error;
        this.message = message;
    }

    public BuildError getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public enum BuildError {
        NO_ERROR,
        BUILD_FAILED
    }
}
