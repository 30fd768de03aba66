/*
 * Post-processes a paginated order line list by copying the ModificationAllowed flag from each
 * order line's Modifications children onto that line element. It overrides the paginated parent's
 * output handling without calling it, so the returned element is the response with only these
 * attributes added.
 */
package com.ibm.isccs.order.mashups;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSApplyHoldsGetCompleteOrderLineDetails extends SCCSGetCompleteOrderLineListPaginatedMashup {
	
	
	public Element massageOutput (Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		
		// Every direct child of the page's API output is treated as an order line.
		Iterator<Element> orderLine_it = SCXmlUtil.getChildren(SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(outEl, "Output")));
		while (orderLine_it.hasNext()) {
			Element orderLineElem = orderLine_it.next();
			
			Element modifications = SCXmlUtil.getChildElement(orderLineElem, "Modifications");
			Iterator<Element> modification_it = SCXmlUtil.getChildren(modifications);
			// As on the order header, a later Modifications child overwrites an earlier one, so
			// the line keeps the last child's value.
			while (modification_it.hasNext()) {
				Element modification = modification_it.next();
				String modificationAllowed = modification.getAttribute("ModificationAllowed");
				orderLineElem.setAttribute("ModificationAllowed", modificationAllowed);
			 }
			
		  }
		
		return outEl;
		
	}

}
