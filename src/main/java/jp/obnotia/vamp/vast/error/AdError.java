/*
 * Pairs an error code with a message, which may be null. Tracker creates NETWORK_ERROR instances
 * when a tracking URL cannot be built or sent.
 */
package jp.obnotia.vamp.vast.error;

import java.io.Serializable;

/**
 * VASTの読み込みと再生で起きたエラーです。
 */
public class AdError implements Serializable {
    public enum ErrorCode {
        XML_PARSE_ERROR,
        NETWORK_ERROR
    }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
