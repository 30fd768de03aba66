/* Stand-in for the utility library's locale: a java.util.Locale plus a time zone, named by a
 * locale code such as "en_US" or "en_US_EST" (language, country, time zone id). Written from its
 * callers in this project. */
package com.yantra.yfc.util;

import java.util.Locale;
import java.util.TimeZone;

public class YFCLocale {
	private final String localeCode;
	private final Locale locale;
	private final String timezone;

	private YFCLocale(String localeCode, Locale locale, String timezone) {
		this.localeCode = localeCode;
		this.locale = locale;
		this.timezone = timezone;
	}

	/** The JVM's default locale and time zone. */
	public static YFCLocale getDefaultLocale() {
		Locale l = Locale.getDefault();
		return new YFCLocale(l.toString(), l, TimeZone.getDefault().getID());
	}

	/**
	 * The locale for a code "language[_COUNTRY[_TimeZoneId]]"; the JVM time zone when the code
	 * has none, the default locale for a void code.
	 */
	public static YFCLocale getYFCLocale(String code) {
		if (code == null || code.trim().isEmpty()) {
			return getDefaultLocale();
		}
		String[] parts = code.trim().split("_", 3);
		Locale l = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
		String tz = parts.length > 2 ? parts[2] : TimeZone.getDefault().getID();
		return new YFCLocale(code.trim(), l, tz);
	}

	public String getLocaleCode() {
		return localeCode;
	}

	public Locale getLocale() {
		return locale;
	}

	/** The time zone id, e.g. "EST" or "America/New_York". */
	public String getTimezone() {
		return timezone;
	}
}
