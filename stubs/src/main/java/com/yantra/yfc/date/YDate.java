/* Stand-in for the utility library's date type: a java.util.Date holding a calendar day (at
 * midnight, JVM time zone), read from the backend's ISO strings such as "2024-03-05" or
 * "2024-03-05T10:15:00-05:00". Written from its callers in this project. */
package com.yantra.yfc.date;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.yantra.yfc.util.YFCLocale;

public class YDate extends Date {
	private static final long serialVersionUID = 1L;

	private static final Pattern ISO = Pattern.compile(
			"(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2}(?::\\d{2}(?:\\.\\d+)?)?))?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

	/** Today; the flag says whether the value may be changed, which this stand-in does not enforce. */
	public YDate(boolean mutable) {
		this(startOfDay(System.currentTimeMillis()));
	}

	YDate(long millis) {
		super(millis);
	}

	/** The day of an ISO date or timestamp string; null for a void string. */
	public static YDate newDate(String value) {
		Date d = parseIso(value);
		return d == null ? null : new YDate(startOfDay(d.getTime()));
	}

	public static YDate newMutableDate(String value) {
		return newDate(value);
	}

	/** The day in the locale's short date form widened to a four-digit year, e.g. "3/5/2024" for en_US. */
	public String getDateString(YFCLocale locale) {
		SimpleDateFormat f = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT,
				locale == null ? java.util.Locale.getDefault() : locale.getLocale());
		String pattern = f.toPattern();
		if (!pattern.contains("yyyy")) {
			f.applyPattern(pattern.replaceAll("y+", "yyyy"));
		}
		return f.format(this);
	}

	/**
	 * Parses "yyyy-MM-dd", optionally followed by 'T' (or a space) and "HH:mm[:ss[.SSS]]" and a
	 * zone offset ("Z", "+05:00", "+0500", "+05"). Without an offset the JVM time zone is used.
	 */
	static Date parseIso(String value) {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		Matcher m = ISO.matcher(value.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("Not an ISO date: " + value);
		}
		LocalDate day = LocalDate.parse(m.group(1));
		LocalTime time = m.group(2) == null ? LocalTime.MIDNIGHT : LocalTime.parse(m.group(2));
		ZoneId zone = m.group(3) == null ? ZoneId.systemDefault() : ZoneOffset.of(m.group(3));
		return Date.from(ZonedDateTime.of(day, time, zone).toInstant());
	}

	static long startOfDay(long millis) {
		ZoneId zone = ZoneId.systemDefault();
		LocalDate day = java.time.Instant.ofEpochMilli(millis).atZone(zone).toLocalDate();
		return day.atStartOfDay(zone).toInstant().toEpochMilli();
	}
}
