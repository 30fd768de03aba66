/*
 * Supplies an input for the exchange order check when the caller sent none during an exchange
 * flow. massageInput runs the base handling first. It then builds an Order element from the first
 * ExchangeOrder found in the controller input stored on the request.
 * getFilteredExchangeOrderElement cuts that order down to its OrderHeaderKey before it is merged
 * into the new input.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class SCCSCheckForExchangeOrder extends SCCSBaseMashup {
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		// The flag is read from the UI context, so any value other than Y, including none at all,
		// leaves the input exactly as passed.
		String sIsExchangeOrder = (String) uiContext.getAttribute("IsExchangeFlow");
		if (!SCUIUtils.isVoid(sIsExchangeOrder) && SCUIUtils.equals(sIsExchangeOrder, "Y")) {
			if (SCUtil.isVoid(inputEl)) {				
				// This new Order root replaces the void input; if the controller input has no
				// ExchangeOrder, it is returned with nothing merged into it.
				inputEl = SCXmlUtil.createDocument("Order").getDocumentElement();
				Element elemInput = (Element) uiContext.getRequest().getAttribute("scControllerInput");
				Element elemExchangeOrders = SCXmlUtil.getChildElement(elemInput, "ExchangeOrders", true);
				Element elemExchangeOrder = SCXmlUtil.getChildElement(elemExchangeOrders, "ExchangeOrder");
				if (!SCUtil.isVoid(elemExchangeOrder)) {					
					Element newExchangeOrderElem = getFilteredExchangeOrderElement(elemExchangeOrder);
					SCXmlUtil.mergeElement(newExchangeOrderElem, inputEl, true);
				}
			}
		}
		return inputEl;
	}

	/**
	 * Builds an Order element that carries only the OrderHeaderKey attribute of
	 * the given exchange order.
	 * @param elemExchangeOrder
	 * @return the filtered Order element
	 */
	public Element getFilteredExchangeOrderElement(Element elemExchangeOrder) {
		Element newElementExchangeOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
		newElementExchangeOrder.setAttribute("OrderHeaderKey", elemExchangeOrder.getAttribute("OrderHeaderKey"));
		return newElementExchangeOrder;
	}

}
