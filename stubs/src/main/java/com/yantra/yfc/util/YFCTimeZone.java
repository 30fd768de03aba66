/* Stand-in for the utility library's time zone helper, written from its callers in this project. */
package com.yantra.yfc.util;

public class YFCTimeZone {

	/** The time zone id of the installation locale (property yfs.install.localecode), else the JVM's. */
	public static String getInstallTimeZoneString() {
		return YFCLocale.getYFCLocale(YFCConfigurator.getInstance().getProperty("yfs.install.localecode"))
				.getTimezone();
	}
}
