/* Stand-in for the utility library's timestamp type: a date with its clock time, read from and
 * written as the backend's ISO strings ("2024-03-05T10:15:00-05:00"). Written from its callers
 * in this project. */
package com.yantra.yfc.date;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;
import com.yantra.yfc.util.YFCLocale;

public class YTimestamp extends YDate {
	private static final long serialVersionUID = 1L;

	private YTimestamp(long millis) {
		super(millis);
	}

	/** Now. */
	public static YTimestamp newTimestamp() {
		return new YTimestamp(System.currentTimeMillis());
	}

	/** The instant of an ISO timestamp (a bare date gives its midnight); null for a void string. */
	public static YTimestamp newTimestamp(String value) {
		Date d = parseIso(value);
		return d == null ? null : new YTimestamp(d.getTime());
	}

	public static YTimestamp newMutableTimestamp(String value) {
		return newTimestamp(value);
	}

	/** The day of the date at the clock time of the time (JVM time zone). */
	public static YTimestamp newMutableTimestamp(YDate date, YTime time) {
		ZoneId zone = ZoneId.systemDefault();
		LocalDateTime ldt = Instant.ofEpochMilli(date.getTime()).atZone(zone).toLocalDate().atTime(time.time);
		return new YTimestamp(ldt.atZone(zone).toInstant().toEpochMilli());
	}

	/** Moves the clock time to 23:59:59 of the same day. */
	public void setEndOfDay() {
		setTime(startOfDay(getTime()) + (24L * 3600 - 1) * 1000);
	}

	/** ISO text with the offset, e.g. "2024-03-05T23:59:59-05:00" (JVM time zone). */
	public String getString() {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")
				.format(Instant.ofEpochMilli(getTime()).atZone(ZoneId.systemDefault()));
	}

	/** Formatted with the pattern in the locale's language and time zone. */
	public String getString(String pattern, YFCLocale locale) {
		SimpleDateFormat f = new SimpleDateFormat(pattern,
				locale == null ? java.util.Locale.getDefault() : locale.getLocale());
		if (locale != null) {
			f.setTimeZone(TimeZone.getTimeZone(locale.getTimezone()));
		}
		return f.format(this);
	}
}
