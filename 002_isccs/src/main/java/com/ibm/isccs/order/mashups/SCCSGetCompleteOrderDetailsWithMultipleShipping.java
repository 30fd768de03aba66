/*
 * Loads order details, restoring history orders before the detail read and again from the
 * response, and marks whether the order ships to more than one address. The restore step calls
 * mashup_restoreOrder for the order. For sales orders it also restores each return order derived
 * from it. The output step attaches a related return order for exchange orders under
 * DerivedFromReturn. It sets PersonInfoShipTo HasMultipleAddresses from a distinct ship-to query.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSGetCompleteOrderDetailsWithMultipleShipping extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		Element eOrder = SCCSMashupUtils.getRequestInput(uiContext);
		restoreOrder(eOrder, uiContext);
		return eInput;
	}

	/**
	 * Does nothing unless isHistory is true, defaulting to false. The restore request is reused,
	 * and its OrderHeaderKey is overwritten for each derived return order.
	 */
	private void restoreOrder(Element eOrder, SCUIContext uiContext) {
		if (SCXmlUtil.getBooleanAttribute(eOrder, "isHistory", false)){
			Element eRestoreInput = SCXmlUtil.createDocument("Order").getDocumentElement();
			eRestoreInput.setAttribute("OrderHeaderKey", eOrder.getAttribute("OrderHeaderKey"));
			SCUIMashupHelper.invokeMashup("mashup_restoreOrder", eRestoreInput, uiContext);
			// Derived return orders are looked up only when DocumentType is set and equals the
			// sales order type from the context.
			if (!SCUtil.isVoid(eOrder.getAttribute("DocumentType")) && SCUtil.equals(eOrder.getAttribute("DocumentType"), SCCSMashupUtils.getSalesOrderType(uiContext))){
				Element eOrderList = SCXmlUtil.createDocument("Order").getDocumentElement();
				eOrderList.setAttribute("ReadFromHistory", "Y");
				Element eOrderLine=SCXmlUtil.createChild(eOrderList,"OrderLine");
				eOrderLine.setAttribute("DerivedFromOrderHeaderKey", eOrder.getAttribute("OrderHeaderKey"));
				Element eOrderListOutput = (Element)SCUIMashupHelper.invokeMashup("mashup_getDerivedReturnOrdersForOrder", eOrderList, uiContext);
				for (Element eReturnOrder: SCXmlUtil.getChildrenList(eOrderListOutput)){
					eRestoreInput.setAttribute("OrderHeaderKey", eReturnOrder.getAttribute("OrderHeaderKey"));
					SCUIMashupHelper.invokeMashup("mashup_restoreOrder", eRestoreInput, uiContext);
				}
			}
		}
	}
	
	@Override
	public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element retOrder = null;
		Element derivedFrom = null;
		// The return order is fetched only when both ReturnOrderHeaderKeyForExchange and
		// ExchangeType are set. DerivedFromReturn is built only in that case.
		if(!SCUtil.isVoid(outEl.getAttribute("ReturnOrderHeaderKeyForExchange"))){
			if(!SCUtil.isVoid(outEl.getAttribute("ExchangeType"))){
				Element retOrderList = IsExchangeOrdFetchReturnOrd(outEl,uiContext);
				retOrder = SCXmlUtil.getChildElement(retOrderList,"Order");			
				derivedFrom = SCXmlUtil.createDocument("DerivedFromReturn").getDocumentElement();
			}
		}
		restoreOrder(outEl, uiContext);
		Element eInput = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
		eInput.setAttribute("OrderHeaderKey", outEl.getAttribute("OrderHeaderKey"));
		// Three records are enough to tell one distinct address from several.
		eInput.setAttribute("MaximumRecords", "3");
		Element eOutput = (Element) SCUIMashupHelper.invokeMashup("orderLineFilter_getDistinctShipToAddressList", eInput, uiContext);
		int i=0;
		String sShipToAddress="";
		// i counts lines with a non-void ShipToKey, and sShipToAddress keeps the last one seen.
		for (Element eOrderLine: SCXmlUtil.getChildrenList(eOutput)){
			if (!SCUtil.isVoid(eOrderLine.getAttribute("ShipToKey"))){
				sShipToAddress=eOrderLine.getAttribute("ShipToKey");
				i++;
			}
		}
		Element ePersonInfoShipTo = SCXmlUtil.getChildElement(outEl, "PersonInfoShipTo", true);
		// Two or more distinct keys give Y. A single key that differs from the header ShipToKey
		// also gives Y. For example, line key K1 with header key K2 yields Y. Any other case
		// yields N.
		if (i >1)
			ePersonInfoShipTo.setAttribute("HasMultipleAddresses", "Y");
		else if(!SCUtil.isVoid(sShipToAddress) && !SCUtil.isVoid(outEl.getAttribute("ShipToKey")) && !(outEl.getAttribute("ShipToKey").equals(sShipToAddress)))
			ePersonInfoShipTo.setAttribute("HasMultipleAddresses", "Y");
		else
			ePersonInfoShipTo.setAttribute("HasMultipleAddresses", "N");
		// The return order is nested under DerivedFromReturn and attached to the response only if
		// the exchange lookup returned an Order.
		if(!SCUtil.isVoid(retOrder)){
			SCXmlUtil.importElement(derivedFrom,retOrder);
			SCXmlUtil.importElement(outEl, derivedFrom);
		}
		return outEl;		
	}
	
	private Element IsExchangeOrdFetchReturnOrd(Element eOrder,SCUIContext uiContext){
		
		Element eRetOrdInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		eRetOrdInput.setAttribute("OrderHeaderKey",eOrder.getAttribute("ReturnOrderHeaderKeyForExchange"));
		return (Element) SCUIMashupHelper.invokeMashup("exchangeorder_getReturnOrderDetail", eRetOrdInput, uiContext);
	}
}
