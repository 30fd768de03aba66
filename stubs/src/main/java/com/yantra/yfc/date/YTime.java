/* Stand-in for the utility library's time-of-day type, read from "HH:mm" or "HH:mm:ss"
 * strings. Written from its callers in this project. */
package com.yantra.yfc.date;

import java.time.LocalTime;

public class YTime {
	final LocalTime time;

	private YTime(LocalTime time) {
		this.time = time;
	}

	/** The time of day of "HH:mm[:ss]"; null for a void string. */
	public static YTime getYTime(String value) {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		return new YTime(LocalTime.parse(value.trim()));
	}
}
