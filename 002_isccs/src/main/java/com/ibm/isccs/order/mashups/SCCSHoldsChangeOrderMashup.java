/*
 * Pushes order-level hold types down to each line. Every child of OrderLines has its
 * OrderLineTranQuantity removed and receives the OrderHoldTypes element. The header OrderHoldTypes
 * is then dropped. Without OrderLines, the input is returned untouched.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSHoldsChangeOrderMashup extends SCCSBaseMashup {

		
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
				
		Element orderLines = SCXmlUtil.getChildElement(inputEl, "OrderLines");
		Element holdTypes = SCXmlUtil.getChildElement(inputEl, "OrderHoldTypes");
		if(!SCUIUtils.isVoid(orderLines)){
			Iterator<Element> orderLine_it = SCXmlUtil.getChildren(orderLines);
			while(orderLine_it.hasNext()){
				Element orderLineElem = orderLine_it.next();
				SCXmlUtil.removeNode(SCXmlUtil.getChildElement(orderLineElem,"OrderLineTranQuantity"));
				SCXmlUtil.importElement(orderLineElem, holdTypes);
			
			}
			// The header OrderHoldTypes is removed only after the loop, because every line is
			// filled from it first.
			SCXmlUtil.removeNode(SCXmlUtil.getChildElement(inputEl, "OrderHoldTypes"));
		}
		return inputEl;
	}
}
