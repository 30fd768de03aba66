/*
 * Builds a Calendar/CalendarYears list with one CalendarYear per year around the current year,
 * ignoring the API output. The Low and High offsets are read from Config/Offset in the mashup
 * definition. When either element is absent, both offsets stay 0 and only the current year is
 * listed.
 */
package com.ibm.isccs.common.mashups;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Calendar;

import org.w3c.dom.Element;

public class SCCSYearRangeMashup extends SCCSBaseMashup {

	@Override
	public Element massageOutput(Element eOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		int low = 0, high = 0;
		Element mashupElem = mashupMetaData.getMashupElement();
		Element config = SCXmlUtil.getChildElement(mashupElem, "Config");
		if(!SCUIUtils.isVoid(config)) {
			Element offset = SCXmlUtil.getChildElement(config, "Offset");
			if(!SCUIUtils.isVoid(offset)) {
				// Offsets are made absolute, so a negative value counts the same as a positive
				// one. For current year Y, Low=-2 and High=3 give Y-2 through Y+3, six entries.
				low = SCXmlUtil.getIntAttribute(offset, "Low");
				low = Math.abs(low);				
				high = SCXmlUtil.getIntAttribute(offset, "High");
				high = Math.abs(high);
			}
		}
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int lowYear = year-low;
		int highYear = year + high;
		// A new document is built and returned in place of eOutput.
		Element calElement = SCXmlUtil.createDocument("Calendar").getDocumentElement();
		Element calYears = SCXmlUtil.createChild(calElement, "CalendarYears");
		for(int i=lowYear; i<=highYear; i++) {
			Element calYear = SCXmlUtil.createChild(calYears, "CalendarYear");
			// Value and Display both hold the plain year number.
			calYear.setAttribute("Value", Integer.toString(i));
			calYear.setAttribute("Display", Integer.toString(i));
			calYears.appendChild(calYear);
		}
		return calElement;
	}
}
