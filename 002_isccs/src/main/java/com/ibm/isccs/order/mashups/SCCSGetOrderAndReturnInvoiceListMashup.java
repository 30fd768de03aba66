/*
 * Builds an invoice search that covers an order and the orders derived from it. The input element
 * is ignored: the order key is read from the screen's request input, the derived orders are
 * fetched, and a new OrderInvoice query is built from them. The output passes through unchanged.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Element;

public class SCCSGetOrderAndReturnInvoiceListMashup extends 	SCCSBaseMashup {
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		 Element screenInput = SCCSMashupUtils.getRequestInput(uiContext);
		
		Element eOrderInvoice = SCXmlUtil.createDocument("OrderInvoice").getDocumentElement();
		
		String orderHeaderKey = screenInput.getAttribute("OrderHeaderKey");
		
		// The fetched list is walked child by child below, so each child must carry its own
		// OrderHeaderKey.
		Element eOrderList = getAssociatedOrders(uiContext, orderHeaderKey);
		
		// Builds a single Or. For order A with derived orders B and C it holds OrderHeaderKey=A,
		// And(OrderHeaderKey=B, DerivedFromOrderHeaderKey=A), and And(OrderHeaderKey=C,
		// DerivedFromOrderHeaderKey=A).
		Element eComplexQuery = SCXmlUtil.createChild(eOrderInvoice, "ComplexQuery");
		
		Element eExistingOr = SCXmlUtil.createChild(eComplexQuery, "Or");

		if (!SCUtil.isVoid(eExistingOr)) {
			Element eExp = SCXmlUtil.createChild(eExistingOr, "Exp");
			eExp.setAttribute("Name", "OrderHeaderKey");
			eExp.setAttribute("Value", orderHeaderKey);
			for (Element eDerivedOrder : SCXmlUtil.getChildrenList(eOrderList)) {
				Element eExistingAnd = SCXmlUtil.createChild(eExistingOr,
						"And");

				eExp = SCXmlUtil.createChild(eExistingAnd, "Exp");
				eExp.setAttribute("Name", "OrderHeaderKey");
				eExp.setAttribute("Value", eDerivedOrder.getAttribute("OrderHeaderKey"));
				eExp = SCXmlUtil.createChild(eExistingAnd, "Exp");
				eExp.setAttribute("Name", "DerivedFromOrderHeaderKey");
				eExp.setAttribute("Value", orderHeaderKey);
			}

		}

		return eOrderInvoice;
		
	
	}
	/**
	 * Finds orders with lines derived from the given order, by querying
	 * Order/OrderLine/DerivedFrom with that OrderHeaderKey.
	 */
	private Element getAssociatedOrders(SCUIContext uiContext, String sOrderHeaderKey){
		Element eContainer = SCXmlUtil.createDocument("Order").getDocumentElement();
		Element eOrderLine = SCXmlUtil.createChild(eContainer, "OrderLine");
		Element eDerivedFrom = SCXmlUtil.createChild(eOrderLine, "DerivedFrom");
		eDerivedFrom.setAttribute("OrderHeaderKey", sOrderHeaderKey);
		try {
			return (Element) SCUIMashupHelper.invokeMashup("invoiceList_getOrderList",
					eContainer, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
		
	}
	
	
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return outEl;
	}
	
}
