/*
 * Sends messages to the static Logger methods, with this instance's tag in brackets at the front
 * of each one.
 */
package jp.obnotia.vamp;

import jp.obnotia.vamp.core.logging.Logger;

public class VAMPLogger
{
	private String tag = "VAMPLogger";

	public VAMPLogger(String tag)
	{
		// The default tag is always replaced here. A null tag prints as "null".
		this.tag = tag;
	}

	private String formatMessage(String message)
	{
		// With tag "Ads" and message "loaded", this returns "[Ads] loaded".
		return String.format("[%s] %s", this.tag, message);
	}

	public void d(String message) {
		Logger.debug(formatMessage(message));
	}

	public void e(String message) {
		Logger.error(formatMessage(message));
	}

	public void e(String message, Throwable th) {
		Logger.error(formatMessage(message), th);
	}

	public void i(String message) {
		Logger.info(formatMessage(message));
	}

	public void v(String message) {
		Logger.verbose(formatMessage(message));
	}

	public void w(String message) {
		Logger.warn(formatMessage(message));
	}

	public void w(String message, Throwable th) {
		Logger.warn(formatMessage(message), th);
	}
}
