package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Fills an empty input with an Order element built from the ExchangeOrder in the controller input,
 * so the order details can be shown for the exchange order.
 */
public class SCCSAddItemsOrderDetailsMashup extends SCCSBaseMashup {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.isccs.common.mashups.SCCSBaseMashup#massageInput(org.w3c.dom
	 * .Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
	 * com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The base class sees the original, possibly void input. The element built below does not
		// go through it.
		super.massageInput(inputEl, mashupMetaData, uiContext);
		// if input document itself is void, create a new one root element
		if (SCUtil.isVoid(inputEl)) {
			Document orderDoc = SCXmlUtil.createDocument("Order");
			inputEl = orderDoc.getDocumentElement();
			// get input to the controller from request attribute
			Element elemInput = (Element) uiContext.getRequest().getAttribute(
					"scControllerInput");
			Element elemExchangeOrder = SCXmlUtil.getChildElement(
					SCXmlUtil.getChildElement(elemInput, "ExchangeOrders", true),
					"ExchangeOrder");
			// With no ExchangeOrder the result is an empty Order element.
			if (!SCUtil.isVoid(elemExchangeOrder)) {
				//copy the ExchangeOrder element
				Element copyElement = SCXmlUtil.getCopy(elemExchangeOrder);
				// remove the TotalAmount attribute from PriceInfo
				Element priceElement = SCXmlUtil.getChildElement(copyElement,
						"PriceInfo");
				if (!SCUtil.isVoid(priceElement)) {
					// TotalAmount is dropped so the exchange order's total is not copied into the
					// order input.
					priceElement.removeAttribute("TotalAmount");
				}
				//merge the exchange order element into the order element
				SCXmlUtil.mergeElement(copyElement, inputEl, true);
			}
		}
		return inputEl;
	}

}
