/* Stand-in for the utility library's date comparisons, written from its callers in this project. */
package com.yantra.yfc.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class YFCDateUtils {

	/** Now when withTime, else today's midnight (JVM time zone). */
	public static YFCDate getCurrentDate(boolean withTime) {
		long now = System.currentTimeMillis();
		return new YFCDate(withTime ? now : day(now).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	/** d1 later than d2: by instant when withTime, else by calendar day. False if either is null. */
	public static boolean GT(YFCDate d1, YFCDate d2, boolean withTime) {
		return d1 != null && d2 != null && compare(d1, d2, withTime) > 0;
	}

	/** d1 earlier than d2: by instant when withTime, else by calendar day. False if either is null. */
	public static boolean LT(YFCDate d1, YFCDate d2, boolean withTime) {
		return d1 != null && d2 != null && compare(d1, d2, withTime) < 0;
	}

	private static int compare(Date d1, Date d2, boolean withTime) {
		return withTime ? d1.compareTo(d2) : day(d1.getTime()).compareTo(day(d2.getTime()));
	}

	private static LocalDate day(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
