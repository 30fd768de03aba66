/*
 * In an exchange flow, narrows the inherited order line list input to one exchange order. It reads
 * ExchangeOrders/ExchangeOrder from the request's scControllerInput element and walks the input
 * along API/Input/OrderLine/Order. It merges a one-attribute OrderLine element, holding
 * OrderHeaderKey, into the OrderLine node, and a one-attribute Order element, holding OrderNo,
 * into the nested Order node. Both helper methods build those elements from the same exchange
 * order.
 */
package com.ibm.isccs.order.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * In the exchange flow, adds the exchange order's OrderHeaderKey and OrderNo
 * to the order line list input. <BR>
 */
public class SCCSCancelOrderLineListPaginatedMashup extends
		SCCSGetCompleteOrderLineListPaginatedMashup {

	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The base class processes the input first, and the exchange attributes are then added to
		// that same element.
		super.massageInput(inputEl, mashupMetaData, uiContext);
		String sIsExchangeOrder = (String) uiContext
				.getAttribute("IsExchangeFlow");
		if (!SCUIUtils.isVoid(sIsExchangeOrder)
				&& SCUIUtils.equals(sIsExchangeOrder, "Y")) {
			// Unlike an input-creating mashup, this one needs an existing input because it changes
			// nodes inside it in place.
			if (!SCUtil.isVoid(inputEl)) {
				Element elemInput = (Element) uiContext.getRequest()
						.getAttribute("scControllerInput");
				Element elemExchangeOrders = SCXmlUtil.getChildElement(
						elemInput, "ExchangeOrders", true);
				Element elemExchangeOrder = SCXmlUtil.getChildElement(
						elemExchangeOrders, "ExchangeOrder");
				// Without an ExchangeOrder element, the input keeps only the base class's changes.
				if (!SCUtil.isVoid(elemExchangeOrder)) {
					// The input is expected to follow API, Input, OrderLine, Order; the exchange
					// attributes are merged at the last two levels.
					Element apiElem = SCXmlUtil.getChildElement(inputEl, "API");
					if (!SCUtil.isVoid(apiElem)) {
						Element inputElem = SCXmlUtil.getChildElement(apiElem,
								"Input");
						Element orderLineElem = SCXmlUtil.getChildElement(
								inputElem, "OrderLine");
						Element newExchangeOrderLineElem = getFilteredExchangeOrderLineElement(elemExchangeOrder);
						SCXmlUtil.mergeElement(newExchangeOrderLineElem,
								orderLineElem, false);
						// The Order node is looked up only after the OrderLine merge, under the
						// same OrderLine element.
						Element orderElem = SCXmlUtil.getChildElement(
								orderLineElem, "Order");
						Element newExchangeOrderElem = getFilteredExchangeOrderElement(elemExchangeOrder);
						SCXmlUtil.mergeElement(newExchangeOrderElem, orderElem,
								false);
					}
				}
			}

		}
		return inputEl;
	}

	/**
	 * The result holds only OrderHeaderKey; all other exchange order attributes are left out.
	 */
	public Element getFilteredExchangeOrderLineElement(Element elemExchangeOrder) {
		Element newElementExchangeOrder = SCXmlUtil.createDocument("OrderLine")
				.getDocumentElement();
		newElementExchangeOrder.setAttribute("OrderHeaderKey", elemExchangeOrder
				.getAttribute("OrderHeaderKey"));

		return newElementExchangeOrder;
	}

	/**
	 * The result holds only OrderNo, which is merged into the Order nested under OrderLine.
	 */
	public Element getFilteredExchangeOrderElement(Element elemExchangeOrder) {
		Element newElementExchangeOrder = SCXmlUtil.createDocument("Order")
				.getDocumentElement();
		newElementExchangeOrder.setAttribute("OrderNo", elemExchangeOrder
				.getAttribute("OrderNo"));

		return newElementExchangeOrder;
	}


}
