package jp.obnotia.vamp;

public class VAMPLogger
{
	private String tag = "VAMPLogger";

	public VAMPLogger(String tag)
	{
		// The tag passed in replaces the default, including null, which then prints as "null".
		this.tag = tag;
	}

	private String formatMessage(String message)
	{
		// For example, tag "Ad" and message "done" give "[Ad] done".
		return String.format("[%s] %s", this.tag, message);
	}

	public void d(String message) {
		// Every level passes false as the last argument, so all loggers share the same flag value.
		jp.obnotia.vamp.A.d.a_2.a(formatMessage(message), false);
	}

	public void e(String message) {
		jp.obnotia.vamp.A.d.a_2.b(formatMessage(message), false);
	}

	public void e(String message, Throwable th) {
		jp.obnotia.vamp.A.d.a_2.a(formatMessage(message), th, false);
	}

	public void i(String message) {
		jp.obnotia.vamp.A.d.a_2.c(formatMessage(message), false);
	}

	public void v(String message) {
		jp.obnotia.vamp.A.d.a_2.d(formatMessage(message), false);
	}

	public void w(String message) {
		jp.obnotia.vamp.A.d.a_2.e(formatMessage(message), false);
	}

	public void w(String message, Throwable th) {
		jp.obnotia.vamp.A.d.a_2.b(formatMessage(message), th, false);
	}
}
