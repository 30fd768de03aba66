/* Stand-in for the utility library's configuration reader: properties come from the JVM system
 * properties. Written from its callers in this project. */
package com.yantra.yfc.util;

public class YFCConfigurator {
	private static final YFCConfigurator INSTANCE = new YFCConfigurator();

	public static YFCConfigurator getInstance() {
		return INSTANCE;
	}

	/** The property's value, or null when not set. */
	public String getProperty(String name) {
		return System.getProperty(name);
	}
}
