/*
 * Builds a new Order input that applies edited ship-to addresses to an order and its lines.
 * copyShipToKey first gives the order's ShipToKey to every line that lacks one. Then each
 * submitted address's PersonInfo is attached to the order header when its OriginalKey equals the
 * order's ShipToKey. It is also attached to every line returned by a query on that OriginalKey.
 * The base massageInput runs on the new element, which is returned in place of the caller's input.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SCCSModifyOrderShipToAddressMashup extends SCCSBaseMashup{
	
public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String orderHeaderKey = inputEl.getAttribute("OrderHeaderKey");
		String orderShipToKey= inputEl.getAttribute("ShipToKey");
		
		Document orderInputDoc = SCXmlUtil.createDocument("Order");
		
		Element orderElem = orderInputDoc.getDocumentElement();
		orderElem.setAttribute("OrderHeaderKey", orderHeaderKey);

		Element linesElem = SCXmlUtil.createChild(orderElem, "OrderLines");
		
		// Runs before the per-address line queries, which ask for lines by ShipToKey, so lines
		// that had no ShipToKey are already filled in.
		copyShipToKey(orderHeaderKey,orderShipToKey, uiContext);
		
		Element addressListElem = SCXmlUtil.getChildElement(inputEl, "AddressList");
		
		ArrayList<Element> addressList = SCXmlUtil.getElements(addressListElem, "Address");
		
		for(Element addressElem: addressList) {
			
			Element personInfoElem = SCXmlUtil.getChildElement(addressElem, "PersonInfo");
			// Only the address whose OriginalKey is the order's ShipToKey becomes the header-level
			// ship-to address.
			if(YFCCommon.equals(orderShipToKey, personInfoElem.getAttribute("OriginalKey"))){
				
				addToDoc(orderInputDoc,orderElem, personInfoElem);
				
			}
			
			Element orderLineInput = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
			orderLineInput.setAttribute("OrderHeaderKey", orderHeaderKey);
			// The lines fetched here are those currently shipping to this address's OriginalKey.
			orderLineInput.setAttribute("ShipToKey", personInfoElem.getAttribute("OriginalKey"));
	
			Element completeLineList = (Element)SCUIMashupHelper.invokeMashup("modifyOrderShipToMashup_getCompleteOrderLineList", orderLineInput, uiContext);
					
			ArrayList<Element> orderLineList = SCXmlUtil.getElements(completeLineList, "OrderLine");
			
			for(Element orderLine : orderLineList){
				
				String orderLineKey = orderLine.getAttribute("OrderLineKey");
				
				Element lineElem = SCXmlUtil.createChild(linesElem, "OrderLine");
				lineElem.setAttribute("OrderLineKey", orderLineKey);
				
				// Every returned line gets its own copy of this address, so moving one address
				// updates all lines that shared it.
				addToDoc(orderInputDoc,lineElem, personInfoElem);
	
			}
		}
		
		Element finalinputElement =  orderInputDoc.getDocumentElement();
		
		// The base processing is applied to the rebuilt Order element, not to the caller's input.
		super.massageInput(finalinputElement, mashupMetaData, uiContext);
				
		return finalinputElement;
	}

/**
 * Fetches all lines of the order and builds a modify request that sets orderShipToKey on each line
 * whose ShipToKey is empty.
 */
private void copyShipToKey(String orderHeaderKey, String orderShipToKey, SCUIContext uiContext){
	
	Element orderLineInput = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
	orderLineInput.setAttribute("OrderHeaderKey", orderHeaderKey);

	Element completeLineList = (Element)SCUIMashupHelper.invokeMashup("modifyOrderShipToMashup_getCompleteOrderLineList", orderLineInput, uiContext);
	
	Document orderInputDoc = SCXmlUtil.createDocument("Order");
	
	Element orderElem = orderInputDoc.getDocumentElement();
	orderElem.setAttribute("OrderHeaderKey", orderHeaderKey);

	Element linesElem = SCXmlUtil.createChild(orderElem, "OrderLines");

	
	ArrayList<Element> orderLineList = SCXmlUtil.getElements(completeLineList, "OrderLine");
	boolean changeOrder = false;
	
	for(Element orderLine : orderLineList){
		
		if(YFCCommon.isVoid(orderLine.getAttribute("ShipToKey"))){
			String orderLineKey = orderLine.getAttribute("OrderLineKey");
			
			Element lineElem = SCXmlUtil.createChild(linesElem, "OrderLine");
			lineElem.setAttribute("OrderLineKey", orderLineKey);
			lineElem.setAttribute("ShipToKey", orderShipToKey);
			
			changeOrder = true;
		}
	}
	
	// The modify-fulfillment mashup is called only when at least one line was changed; otherwise
	// no update is sent.
	if(changeOrder){
		
		SCUIMashupHelper.invokeMashup("modifyOrderShipToMashup_modifyFulfillmentOptions", orderElem, uiContext);
	}
}
	
/**
 * importNode makes a deep copy owned by the Order document, so the same PersonInfo can be attached
 * to the header and to several lines. The copy is renamed PersonInfoShipTo with no namespace, and
 * its OriginalKey is dropped so only the address data is sent.
 */
private void addToDoc(Document orderInputDoc,Element parentElem,Element personInfoElem){
		
		Node childNode = orderInputDoc.importNode(personInfoElem, true); 
		childNode = orderInputDoc.renameNode(childNode, null, "PersonInfoShipTo");
		
		((Element) childNode).removeAttribute("OriginalKey");
		
		parentElem.appendChild(childNode);
	}
}
