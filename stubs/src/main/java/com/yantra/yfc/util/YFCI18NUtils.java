/* Stand-in for the utility library's localization helper: texts from the application's
 * "WebResources" resource bundle and locale-formatted numbers (ICU4J). Written from its callers
 * in this project. */
package com.yantra.yfc.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.ibm.icu.text.NumberFormat;

public class YFCI18NUtils {

	/** The localized text for the key; the key itself when there is no such bundle or entry. */
	public static String getString(String key, YFCLocale locale) {
		try {
			return ResourceBundle.getBundle("WebResources", toLocale(locale)).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/** The number in the locale's format, e.g. 1234.5 as "1,234.5" for en_US. */
	public static String getFormattedDouble(YFCLocale locale, double value) {
		return NumberFormat.getInstance(toLocale(locale)).format(value);
	}

	private static Locale toLocale(YFCLocale locale) {
		return locale == null ? Locale.getDefault() : locale.getLocale();
	}
}
