package com.ibm.isccs.order.mashups;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * For a return order, returns the complete exchange order with this return nested under "Return".
 * For an order with an ExchangeType, nests the complete return order under "Return" in this
 * output. Otherwise the output is returned as is.
 */
public class SCCSGetOrderReturnExhangeDetails extends
		SCCSPrepareOrderCouponsWithNotes {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		// The parent's return value is discarded, so only its in-place changes to outEl are kept.
		super.massageOutput(outEl, mashupMetaData, uiContext);

		// get the document type
		String documentType = outEl.getAttribute("DocumentType");
		// get the return order type
		String returnType = SCCSDataProviderUtils.getReturnOrderType(uiContext);
		// Only the first ExchangeOrder is used.
		if (documentType.equals(returnType)) {
			// this api returns the return order only. we need to get the
			// complete exchange order before associating the return order
			Element exchangeOrders = SCXmlUtil.getChildElement(outEl,
					"ExchangeOrders");
			if (!SCUIUtils.isVoid(exchangeOrders)) {
				Element exchangeOrder = SCXmlUtil.getChildElement(
						exchangeOrders, "ExchangeOrder");
				if (!SCUIUtils.isVoid(exchangeOrder)) {
					String orderHeaderKey = exchangeOrder
							.getAttribute("OrderHeaderKey");
					Element exchangeOrderDetails = getCompleteOrderDetails(
							orderHeaderKey, uiContext);
					// Add the return order to the exchange order for processing in jsp
					Element returnOrder = SCXmlUtil.createChild(
							exchangeOrderDetails, "Return");
					SCXmlUtil.importElement(returnOrder, outEl);
					// In this case the root handed back is the exchange order, not outEl.
					return exchangeOrderDetails;
				}
			}
		} else {
			// this is not a return order.. so get the return order of the exchange
			String exchangeType = outEl.getAttribute("ExchangeType");
			if (!SCUIUtils.isVoid(exchangeType)) {
				// ExchangeType is present. Let us get the details first
				// -- Get the Return details
				Element returnOrdersForExchange = SCXmlUtil.getChildElement(
						outEl, "ReturnOrdersForExchange");
				if (!SCUIUtils.isVoid(returnOrdersForExchange)) {
					Element returnOrderForExchange = SCXmlUtil
							.getChildElement(returnOrdersForExchange,
									"ReturnOrderForExchange");
					if (!SCUIUtils.isVoid(returnOrderForExchange)) {
						String orderHeaderKey = returnOrderForExchange
								.getAttribute("OrderHeaderKey");
						// Get the complete details of the return order
						Element returnOrderDetails = getCompleteOrderDetails(
								orderHeaderKey, uiContext);
						// Add the return order to this output for processing in
						// jsp
						Element returnElement = SCXmlUtil.createChild(outEl,
								"Return");
						SCXmlUtil.importElement(returnElement,
								returnOrderDetails);
					}

				}
			}
		}
		// Reached when the expected child elements or the ExchangeType are missing.
		return outEl;
	}

	/**
	 * Builds an Order input holding only the OrderHeaderKey and runs the complete-details mashup.
	 * Mashup exceptions are rethrown unchanged.
	 */
	private Element getCompleteOrderDetails(String orderHeaderKey,
			SCUIContext uiContext) {
		Element output = null;
		Document doc = SCXmlUtil.createDocument("Order");
		Element input = doc.getDocumentElement();
		SCXmlUtil.setAttribute(input, "OrderHeaderKey", orderHeaderKey);

		if (!SCUtil.isVoid(input)) {
			try {
				output = (Element) SCUIMashupHelper
						.invokeMashup(
								"paymentConfirmation_getCompleteOrderDetailsReturnExchange",
								input, uiContext);
			} catch (APIManager.XMLExceptionWrapper re) {
				throw re;
			}
		}
		return output;
	}

}
