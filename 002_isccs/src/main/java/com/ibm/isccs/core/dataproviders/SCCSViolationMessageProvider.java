/*
 * Adds MessageCodeDesc to an approval violation element from the APPROVAL_VIOLATION common code,
 * falling back to the raw MessageCode. The lookup is scoped to the EnterpriseCode of the Order
 * child of the nearest OrderLine, and the element itself counts as that OrderLine.
 */
package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

public class SCCSViolationMessageProvider implements ISCUIAdditionalDataProvider {

	@Override
	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {
		if(interestingElement.hasAttribute("MessageCode") &&
				!interestingElement.hasAttribute("MessageCodeDesc")){
			//Need to find OrderLine
			Element eOrderLine = interestingElement;
			// The walk stops at an OrderLine, or yields null once a parent is not an Element, such
			// as the document node.
			while(!SCUtil.isVoid(eOrderLine) && !eOrderLine.getNodeName().equals("OrderLine")){
				eOrderLine = eOrderLine.getParentNode() instanceof Element ? (Element) eOrderLine.getParentNode() : null;
			}
			if(!SCUtil.isVoid(eOrderLine)){
				Element eOrder = SCXmlUtil.getChildElement(eOrderLine, "Order");
				// Without an OrderLine or its Order child, nothing is written.
				if(!SCUtil.isVoid(eOrder)){
					// The return order type taken from the context is also passed to the lookup.
					String sCodeDesc = SCCSDataProviderUtils.getCommonCodeShortDescription(context, interestingElement.getAttribute("MessageCode"), "APPROVAL_VIOLATION", eOrder.getAttribute("EnterpriseCode"),SCCSDataProviderUtils.getReturnOrderType(context));
					if(!SCUtil.isVoid(sCodeDesc))
						interestingElement.setAttribute("MessageCodeDesc", sCodeDesc);
					else
						interestingElement.setAttribute("MessageCodeDesc", interestingElement.getAttribute("MessageCode"));
				}
			}
		}
	}

}
