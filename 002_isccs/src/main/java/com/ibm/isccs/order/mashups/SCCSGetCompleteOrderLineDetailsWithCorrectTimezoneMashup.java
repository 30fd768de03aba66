/*
 * Fills display-ready appointment dates on an order line output. Each promised appointment date is
 * parsed with a formatter for the installation time zone. It is then rewritten with a formatter
 * for the element's own Timezone attribute, so the shown time does not depend on the client's
 * zone.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.utils.SCCSDateUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.text.ParseException;

import org.w3c.dom.Element;

public class SCCSGetCompleteOrderLineDetailsWithCorrectTimezoneMashup extends SCCSBaseMashup {

	/**
	 * 
	 * This mashup sets the Formatted Start Date and Formatted End Date of OrderLine. This is used
	 * to show the correct timezone irrespective of the device or browser being used.
	 */
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){

		String startDate = outEl.getAttribute("PromisedApptStartDate");
		String endDate = outEl.getAttribute("PromisedApptEndDate");
		String tz = SCCSDateUtils.getInstallationTimeZone();
		com.ibm.icu.util.TimeZone installTz = SCCSDateUtils.getTimeZoneFromString(tz);
		SimpleDateFormat formatter = SCCSDateUtils.getSimpleDateFormatter(installTz);
		com.ibm.icu.util.TimeZone timeZone = SCCSDateUtils.getTimeZoneFromString(outEl.getAttribute("Timezone"));
		SimpleDateFormat toFormatter = SCCSDateUtils.getSimpleDateFormatter(timeZone);
		try {
			// The date is read with the installation formatter, and the resulting instant is
			// printed by toFormatter in the line's zone. An absent or unparsable date throws
			// ParseException and leaves FormattedStartDate unset.
			String formattedStartDate = formatter.format(formatter.parse(startDate));
			outEl.setAttribute("FormattedStartDate",toFormatter.format(formatter.parse(formattedStartDate)));
		} catch (ParseException e) {
		}
		try {
			String formattedEndDate = formatter.format(formatter.parse(endDate));
			outEl.setAttribute("FormattedEndDate",toFormatter.format(formatter.parse(formattedEndDate)));
		} catch (ParseException e) {
		}
		
		return outEl;
	}
}
