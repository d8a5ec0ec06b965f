/*
 * Bundles a cause, an error kind and a message. send writes them as one error log line of the form
 * "KIND: message" with the throwable attached.
 */
package jp.obnotia.vamp.player;

import jp.obnotia.vamp.core.logging.Logger;

/**
 * 再生中に起きた問題の報告です。send でログに出力します。
 */
public class VAMPPlayerReport {
    private final Throwable throwable;
    private final VAMPPlayerError error;
    private final String message;

    public VAMPPlayerReport(Throwable throwable, VAMPPlayerError error, String message) {
        this.throwable = throwable;
        this.error = error;
        this.message = message;
    }

    public static void send(VAMPPlayerReport report) {
        // A null error or message prints as "null" through string concatenation.
        Logger.error(report.error + ": " + report.message, report.throwable);
    }
}
