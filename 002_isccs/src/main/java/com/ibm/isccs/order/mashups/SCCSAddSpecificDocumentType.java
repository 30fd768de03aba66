/*
 * In an exchange flow where no input was supplied, builds an Order input carrying the exchange
 * order's DocumentType, with the controller input's EnterpriseCode as CallingOrganizationCode. In
 * every other case it returns the given input after the base class has processed it. The exchange
 * data comes from the request's scControllerInput element, under ExchangeOrders/ExchangeOrder.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class SCCSAddSpecificDocumentType extends SCCSBaseMashup {
	
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);

		String sIsExchangeOrder = (String) uiContext
				.getAttribute("IsExchangeFlow");
		// A replacement is built only when the context's IsExchangeFlow attribute is exactly "Y"
		// and the incoming element is void; a non-void input is never touched here.
		if (!SCUIUtils.isVoid(sIsExchangeOrder)&& SCUIUtils.equals(sIsExchangeOrder, "Y") && SCUtil.isVoid(inputEl)) { 
			// The new Order element replaces the void input so that the merge below has a target.
			inputEl = SCXmlUtil.createDocument("Order").getDocumentElement();
			Element elemInput = (Element) uiContext.getRequest().getAttribute("scControllerInput");
			Element elemExchangeOrders = SCXmlUtil.getChildElement(elemInput, "ExchangeOrders", true);
			Element elemExchangeOrder = SCXmlUtil.getChildElement(elemExchangeOrders, "ExchangeOrder");
			// With no ExchangeOrder present, an Order element with no attributes is returned.
			if (!SCUtil.isVoid(elemExchangeOrder)) {
				Element newExchangeOrderElem = getFilteredExchangeOrderElement(elemExchangeOrder,elemInput);
				SCXmlUtil.mergeElement(newExchangeOrderElem, inputEl, true);				
			}
		}
		return inputEl;
	}
	/**
	 * Copies just two attributes onto a new Order element: EnterpriseCode from the controller
	 * input becomes CallingOrganizationCode, and DocumentType comes from the exchange order.
	 */
	public Element getFilteredExchangeOrderElement(Element elemExchangeOrder, Element elemInput){
		Element newElementExchangeOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
		newElementExchangeOrder.setAttribute("CallingOrganizationCode", elemInput.getAttribute("EnterpriseCode"));
		newElementExchangeOrder.setAttribute("DocumentType", elemExchangeOrder.getAttribute("DocumentType"));
		
		return newElementExchangeOrder;
}
}
