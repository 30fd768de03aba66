/* Stand-in for the utility library's per-thread logging context: entries go to the slf4j MDC.
 * Written from its callers in this project. */
package com.yantra.yfc.log;

import org.slf4j.MDC;

public class YFCLogRegistry {

	public static void add(String key, String value) {
		MDC.put(key, value);
	}

	/** Removes the entry when it still holds that value. */
	public static void remove(String key, String value) {
		String current = MDC.get(key);
		if (current == null || current.equals(value)) {
			MDC.remove(key);
		}
	}
}
