package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Moves line-level holds under their OrderLine and leaves order-level holds under OrderHoldTypes,
 * all wrapped in a new Order element.
 */
public class SCCSResolveHoldsMashup extends SCCSBaseMashup {

	/* (non-Javadoc) This method implements the logic to resolve holds on an order. The input carries a list of OrderHoldType elements. Each OrderHoldType element may contain an OrderLine with the OrderLineKey the hold belongs to.
	 * Line level holds are grouped under their OrderLine element in an OrderLines element at Order level; holds without an OrderLineKey stay in OrderHoldTypes at Order level.
	 * 
	 * @see com.ibm.isccs.common.mashups.SCCSBaseMashup#massageInput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
	 * com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Keyed by OrderLineKey, so several holds on the same line end up under one OrderLine
		// element.
		Map<String, Element> orderLinesMap = new HashMap<String, Element>();
		Element orderElem = SCXmlUtil.createDocument("Order").getDocumentElement();
		Element orderLinesElem = SCXmlUtil.createDocument("OrderLines")
				.getDocumentElement();
		
		Element orderHoldTypes = SCXmlUtil.getChildElement(inputEl, "OrderHoldTypes");
		Iterator<Element> it = SCXmlUtil.getChildren(orderHoldTypes);
		while(it.hasNext()){
			Element orderHoldType = it.next();
			//Set status 1300 on each hold type
			orderHoldType.setAttribute("Status", "1300");
			
			Element orderLine = SCXmlUtil.getChildElement(orderHoldType, "OrderLine");
			// An empty or absent OrderLineKey keeps the hold at order level.
			String orderLineKey = SCXmlUtil.getAttribute(orderLine, "OrderLineKey");
			
			if(!SCUIUtils.isVoid(orderLineKey)){
				// Reuse the OrderLine already collected for this key so the hold joins that line's
				// OrderHoldTypes instead of a second OrderLine.
				if (orderLinesMap.containsKey(orderLineKey)) {
					orderLine = orderLinesMap.get(orderLineKey);
				}
				// This runs before the OrderLine child is removed from the hold, so the first
				// OrderLine seen for a key gets OrderHoldTypes created under it.
				Element orderHoldTypesElem = SCXmlUtil.getChildElement(orderLine, "OrderHoldTypes", true);
				
				//Remove the OrderLine child as we already collected it
				orderHoldType.removeChild(SCXmlUtil.getChildElement(orderHoldType, "OrderLine"));
				SCXmlUtil.importElement(orderHoldTypesElem, orderHoldType);
				orderLinesMap.put(orderLineKey, orderLine);
				// Line-level holds leave the order-level list, so only holds without a line key
				// remain for the final append.
				orderHoldTypes.removeChild(orderHoldType);
			}else if (orderLine != null){
				// Order-level holds keep no OrderLine child.
				orderHoldType.removeChild(SCXmlUtil.getChildElement(orderHoldType, "OrderLine"));
			}
		}
		
		//Collect/extract the elements from Map
		Set<Entry<String, Element>> orderLines = orderLinesMap.entrySet();
		// HashMap iteration order is unspecified, so OrderLines need not follow the input order.
		Iterator<Entry<String, Element>> orderLinesIt = orderLines.iterator();
		while(orderLinesIt.hasNext()){
			Entry<String, Element> currentOrderLine = orderLinesIt.next();
			Element orderLineElement = currentOrderLine.getValue();
			SCXmlUtil.importElement(orderLinesElem, orderLineElement);
		}
		
		orderElem.setAttribute("OrderHeaderKey", inputEl.getAttribute("OrderHeaderKey"));
		SCXmlUtil.importElement(orderElem, orderLinesElem);
		//Append the remaining order level hold types
		SCXmlUtil.importElement(orderElem, orderHoldTypes);
		return orderElem;
	}
}
