/*
 * Calls the base input handling, then removes the IsExchange attribute from every order line,
 * creating an empty OrderLines element when none exists, and returns the order.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * Mashup to remove the IsExchange attribute from the order lines of a return.
 */
public class SCCSDeleteReturnLinesMashup extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eOrder = super.massageInput(inputEl, mashupMetaData, uiContext);
		Element eOrderLines = SCXmlUtil.getChildElement(eOrder, "OrderLines", true);

		for (Element eOrderLine : SCXmlUtil.getChildrenList(eOrderLines)) {
			// Only the attribute is dropped; the lines themselves stay on the return.
			if (eOrderLine.hasAttribute("IsExchange")) 
				eOrderLine.removeAttribute("IsExchange");		
		}
		return eOrder;
	}

}
