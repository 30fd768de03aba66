/* Stand-in for the utility library's date-and-time value, read from the backend's ISO strings.
 * Written from its callers in this project. */
package com.yantra.yfc.util;

import java.util.Date;

import com.yantra.yfc.date.YTimestamp;

public class YFCDate extends Date {
	private static final long serialVersionUID = 1L;

	YFCDate(long millis) {
		super(millis);
	}

	/** The instant of an ISO date or timestamp string; null for a void string. */
	public static YFCDate getYFCDate(String value) {
		YTimestamp ts = YTimestamp.newTimestamp(value);
		return ts == null ? null : new YFCDate(ts.getTime());
	}
}
