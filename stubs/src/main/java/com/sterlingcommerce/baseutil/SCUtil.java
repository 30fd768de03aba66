/* Stand-in for the framework's general utility: null-safe void and equality checks, written
 * from its callers in this project. */
package com.sterlingcommerce.baseutil;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class SCUtil {

	/** True for null, a blank string, an empty collection, map or array. */
	public static boolean isVoid(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return o.toString().trim().isEmpty();
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return java.lang.reflect.Array.getLength(o) == 0;
		}
		return false;
	}

	/** Null-safe equals: two nulls are equal. */
	public static boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}
}
