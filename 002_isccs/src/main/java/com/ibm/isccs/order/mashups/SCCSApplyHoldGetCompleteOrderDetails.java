/*
 * Post-processes an order details response by copying the ModificationAllowed flag from the
 * Modifications children up to the root order element, where callers can read it directly.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSApplyHoldGetCompleteOrderDetails extends SCCSBaseMashup {


	public Element massageOutput (Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		
		String modificationAllowed = "";
		
		Element modifications = SCXmlUtil.getChildElement(outEl, "Modifications");
		Iterator<Element> modification_it = SCXmlUtil.getChildren(modifications);
		// Each child overwrites the root value, so the last one wins: children with Y then N leave
		// ModificationAllowed="N", and with no children the attribute is not set.
		while (modification_it.hasNext()) {
			Element modification = modification_it.next();
			modificationAllowed = modification.getAttribute("ModificationAllowed");
			outEl.setAttribute("ModificationAllowed", modificationAllowed);
		}
		
		return outEl;
		
	}
}
