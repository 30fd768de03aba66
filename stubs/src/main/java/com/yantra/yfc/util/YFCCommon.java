/* Stand-in for the utility library's common checks: null-safe void and equality tests, written
 * from its callers in this project. */
package com.yantra.yfc.util;

import com.sterlingcommerce.baseutil.SCUtil;

public class YFCCommon {

	/** True for null, a blank string, an empty collection, map or array. */
	public static boolean isVoid(Object o) {
		return SCUtil.isVoid(o);
	}

	public static boolean equals(Object a, Object b) {
		return SCUtil.equals(a, b);
	}

	/** Null-safe string equality, ignoring case when asked. */
	public static boolean equals(String a, String b, boolean ignoreCase) {
		if (a == null || b == null) {
			return a == b;
		}
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}
}
