/*
 * Lists invoices for an order together with those of orders derived from it. The screen's
 * OrderHeaderKey drives getAssociatedOrders, and the keys of the orders it returns are ORed with
 * the original key in a new OrderInvoice ComplexQuery. The incoming inputEl is not used, and the
 * output is returned unchanged.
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

/**
 * This class is executed to show all invoices associated with the order
 */
public class SCCSGetOrderAndReturnInvoiceListMashup extends SCCSBaseMashup {
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element ip = SCCSMashupUtils.getRequestInput(uiContext);
		Element eInvoices = SCXmlUtil.createDocument("OrderInvoice").getDocumentElement();
		String orderHeaderKey = ip.getAttribute("OrderHeaderKey");
		Element eOrderList = getAssociatedOrders(uiContext, orderHeaderKey);
		Element eComplexQuery = SCXmlUtil.createChild(eInvoices, "ComplexQuery");
		Element eExistingOr = SCXmlUtil.createChild(eComplexQuery, "Or");
		Element eExp = null;
		if(!SCUtil.isVoid(eExistingOr)){
			// The first Exp carries the screen order's own key, so its invoices are included even
			// when no derived orders are found.
			eExp = SCXmlUtil.createChild(eExistingOr, "Exp");
			eExp.setAttribute("Name", "OrderHeaderKey");
			eExp.setAttribute("Value", orderHeaderKey);
			// Each child of the returned order list adds one Exp; for example, two derived orders
			// give three Exp elements, with the original key first.
			for(Element eDerivedOrder : SCXmlUtil.getChildrenList(eOrderList)) {
				eExp = SCXmlUtil.createChild(eExistingOr, "Exp");
				eExp.setAttribute("Name", "OrderHeaderKey");
				eExp.setAttribute("Value", eDerivedOrder.getAttribute("OrderHeaderKey"));
			}
		}
		return eInvoices;
	}
	
	// Returns the orders whose lines are derived from the given order.
	private Element getAssociatedOrders(SCUIContext uiContext, String sOrderHeaderKey) {
        // The query asks invoiceList_getOrderList for orders having an OrderLine whose DerivedFrom
        // carries the given key.
        Element eContainer = SCXmlUtil.createDocument("Order").getDocumentElement();
        Element eOrderLine = SCXmlUtil.createChild(eContainer, "OrderLine");
        Element eDerivedFrom = SCXmlUtil.createChild(eOrderLine, "DerivedFrom");
        eDerivedFrom.setAttribute("OrderHeaderKey", sOrderHeaderKey);

        try {
            return (Element) SCUIMashupHelper.invokeMashup("invoiceList_getOrderList", eContainer, uiContext);
        } catch (APIManager.XMLExceptionWrapper e) {
            throw e;
        }

    }
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
			return outEl;
    }

	
}
