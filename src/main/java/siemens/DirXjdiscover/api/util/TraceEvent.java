/*
 * Holds one trace message: its keyword, its text and its time in epoch milliseconds, which
 * getDateTime wraps in a new Date.
 */
package siemens.DirXjdiscover.api.util;

import java.util.Date;

public class TraceEvent {
	private String keyword;
	private String message;
	private long time;

	public TraceEvent(String keyword, String message, long time) {
		this.keyword = keyword;
		this.message = message;
		this.time = time;
	}

	public String getKeyWord() { return keyword; }
	public String getMessage() { return message; }
	public Date getDateTime() { return new Date(time); }
}
