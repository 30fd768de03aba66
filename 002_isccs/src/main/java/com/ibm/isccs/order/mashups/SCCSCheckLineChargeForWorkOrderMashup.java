/*
 * Reshapes a line charge check response for a work order. The first manual LineCharge is copied
 * onto the root element, which is then marked HasLineCharge=Y.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSCheckLineChargeForWorkOrderMashup extends  SCCSBaseMashup{

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element lineCharges= SCXmlUtil.getChildElement(outEl, "LineCharges");
		if(!SCUtil.isVoid(lineCharges)){
			Iterator it= SCXmlUtil.getChildren(lineCharges);
			Element lineCharge;
			// Copy the first manual line charge onto the output
			while(it.hasNext()){
				
				lineCharge= (Element) it.next();
				if(SCXmlUtil.getBooleanAttribute(lineCharge, "IsManual")){
					SCXmlUtil.importElement(outEl, lineCharge);
					outEl.setAttribute("HasLineCharge", "Y");
					break;
				}
			}
			// The list is removed whether or not a manual charge was found, so the output keeps at
			// most the one copied charge plus the flag.
			outEl.removeChild(lineCharges);
		}
		return outEl;
	}
}
