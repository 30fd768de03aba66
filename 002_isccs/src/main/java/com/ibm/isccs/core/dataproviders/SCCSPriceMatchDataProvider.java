/*
 * Adds a StatusDescription and UOM display attributes to a price match element. The organization
 * code is the EnterpriseCode of the first PriceMatch child when the output root is PriceMatchList;
 * otherwise it is null, and that null is passed on to both lookups.
 */
package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCCSPriceMatchDataProvider implements ISCUIAdditionalDataProvider {

	@Override
	public void addAdditionalData(SCUIContext context, Element apiInput,
			Element apiOutput, Element interestingElement) {
		
		if (interestingElement != null) {
			String temp;
			String outputAttributeName = getOutputAttributeName();
			String callingOrg = getOrganizationCode(apiOutput, interestingElement);
			
			if(interestingElement.hasAttribute("Status") && 
					!interestingElement.hasAttribute(outputAttributeName)){
				
				String status = interestingElement.getAttribute("Status");
				
				Document statusDoc = SCXmlUtil.createDocument("Status");
				Element statusInput = statusDoc.getDocumentElement();
				statusInput.setAttribute("Status", status);
				
				// The description from the YCD_PRICE_MATCH_STS common code is written exactly as
				// returned, even when it is empty.
				temp = SCCSDataProviderUtils.getCommonCodeDescription(context, status, "YCD_PRICE_MATCH_STS", callingOrg, null);
					
				interestingElement.setAttribute(outputAttributeName, temp);
			}
			
			if(interestingElement.hasAttribute("UnitOfMeasure") && 
					!interestingElement.hasAttribute("DisplayUnitOfMeasure")){
			
				String sHideUOMRule = SCCSDataProviderUtils.getUOMDisplayRuleValue(context, callingOrg);
				// Any rule other than "H", including an empty rule, yields formattedQty. The
				// format is set before the UOM is checked, so an empty UOM leaves formattedQty
				// without a DisplayUnitOfMeasure.
				if(!SCUtil.equals("H", sHideUOMRule)){
					interestingElement.setAttribute("UOMDisplayFormat", "formattedQty");
					String uom = interestingElement.getAttribute("UnitOfMeasure");
					// The item group is read only from the element itself, with no parent lookup.
					String itemGroupCode = interestingElement.getAttribute("ItemGroupCode");
					if(!SCUtil.isVoid(uom)){
						String desc = SCCSDataProviderUtils.getUnitOfMeasureDescription(context, uom , callingOrg, itemGroupCode);
						interestingElement.setAttribute("DisplayUnitOfMeasure", desc);
					}
				}else
					interestingElement.setAttribute("UOMDisplayFormat", "qtyOnly");
			}
		}
	}
	
	/**
	 * This single name serves both as the existence guard and as the target attribute.
	 */
	private String getOutputAttributeName(){
		return "StatusDescription";
		
	}
	
	private String getOrganizationCode(Element apiOutput, Element interestingElement){
		// Only the first PriceMatch child is consulted for the enterprise.
		if(apiOutput.getNodeName().equals("PriceMatchList")){
			Element priceMatch = SCXmlUtil.getChildElement(apiOutput, "PriceMatch");
			return priceMatch.getAttribute("EnterpriseCode");
		}
		return null;
	}
}
