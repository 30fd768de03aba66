/*
 * Stamps each update with a LastModified order date and copies that date back onto the output
 * root. massageInput appends an OrderDates/OrderDate child holding the current time. massageOutput
 * reads the returned OrderDates and exposes the first LastModified ActualDate as the
 * LastModfiedDate attribute.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.util.YFCDateUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class SCCSUpdateOrderDate extends SCCSBaseMashup {
	
	Logger logger = SCUILoggerHelper.getLogger(SCCSUpdateOrderDate.class.getName());
	
	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The pattern has no zone offset, so the time is written in the JVM default time zone, to
		// the second.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		String formattedDate = dateFormat.format(YFCDateUtils.getCurrentDate(
				true));
		// A new OrderDates element is appended to the caller's own input element, and that same
		// element is returned.
		Element orderDatesEle=SCXmlUtil.createChild(inputEl, "OrderDates");
		Element orderDateEle=SCXmlUtil.createChild(orderDatesEle, "OrderDate");
		orderDateEle.setAttribute("ActualDate", formattedDate);
		orderDateEle.setAttribute("DateTypeId", "LastModified");
		return inputEl;
	}

	// Set the Modified date to Sales header
	@Override
	public Element massageOutput(Element OutputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
	 Element oDates=SCXmlUtil.getChildElement(OutputEl,"OrderDates");
	List<Element>  orderDateList = SCXmlUtil.getChildrenList( oDates);
	// Only the first OrderDate whose DateTypeId is LastModified is used, because the loop stops
	// there; if none matches, the output is returned without the attribute.
	for(Element orderDateElem : orderDateList) {
	String dateTypeId =orderDateElem.getAttribute("DateTypeId");
	if(dateTypeId.equals("LastModified")){
		OutputEl.setAttribute("LastModfiedDate",orderDateElem.getAttribute("ActualDate"));
		break;
		} 
	}
	return OutputEl;
	}

}
