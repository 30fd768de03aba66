/* Stand-in for the framework's date utility: calendar arithmetic on java.util.Date, written
 * from its callers in this project. */
package com.sterlingcommerce.baseutil;

import java.util.Calendar;
import java.util.Date;

public class SCDateTimeUtil {

	/** The date moved by that many calendar days (negative goes back), keeping the clock time. */
	public static Date addDays(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}
}
