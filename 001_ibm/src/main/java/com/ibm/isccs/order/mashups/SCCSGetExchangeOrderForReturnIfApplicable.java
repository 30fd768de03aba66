/*
 * Copies the OrderHeaderKey of the ExchangeOrder found under ExchangeOrders in the screen's
 * request input onto the mashup input, so the call is keyed to that exchange order; without such
 * an element, the input returned by the base class passes through unchanged.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSGetExchangeOrderForReturnIfApplicable extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		Element eScreenInput = SCCSMashupUtils.getRequestInput(uiContext);
		Element eExchangeOrders = SCXmlUtil.getChildElement(eScreenInput, "ExchangeOrders");
		if (!SCUtil.isVoid(eExchangeOrders)) {
			Element eExchangeOrder = SCXmlUtil.getChildElement(eExchangeOrders, "ExchangeOrder");
			if (!SCUtil.isVoid(eExchangeOrder)) {
				// A void base input is replaced by a new Order element so the key still has an
				// element to be set on.
				if (SCUtil.isVoid(eInput))
					eInput = SCXmlUtil.createDocument("Order").getDocumentElement();
				eInput.setAttribute("OrderHeaderKey", eExchangeOrder.getAttribute("OrderHeaderKey"));
			}
		}
		return eInput;
	}
}
