/*
 * Adds the full details of the order's first exchange order, fetched by its OrderHeaderKey, to the
 * order details used for cancellation.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class SCCSGetOrderDetailsForCancelOrder extends SCCSBaseMashup {

	/**
	 * @Overridden
	 */
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext ) {
		
		Element exchangeOrdersElem = SCXmlUtil.getChildElement(outEl, "ExchangeOrders", true );
		// Only the first child of ExchangeOrders is filled in. If there is none, the output is
		// returned unchanged.
		Element exchangeOrderElem = SCXmlUtil.getFirstChildElement(exchangeOrdersElem);
		if( !SCUIUtils.isVoid(exchangeOrderElem) ) {
			Element orderElement = SCXmlUtil.createDocument("Order").getDocumentElement();
			orderElement.setAttribute("OrderHeaderKey", exchangeOrderElem.getAttribute("OrderHeaderKey"));
			Element exchangeOrderDetails = (Element) SCUIMashupHelper.invokeMashup("cancelOrder_getExchangeOrderDetails",orderElement, uiContext);
			// The fetched details are merged into the exchange order element in place, so the
			// returned outEl carries them without being rebuilt.
			SCXmlUtil.mergeElement(exchangeOrderDetails, exchangeOrderElem,false);
		}
		return outEl;
	}
}
