/* Stand-in for the utility library's number helper, written from its callers in this project. */
package com.yantra.yfc.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class YFCDoubleUtils {

	/** Rounded half-up to that many decimals, e.g. roundOff(2.345, 2) = 2.35. */
	public static double roundOff(double value, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}
}
