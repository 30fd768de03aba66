/*
 * Sets FinalDescription on a promotion element that carries a Description attribute, but only its
 * presence matters, not its value. The text comes from the PricingRule child's non-empty
 * Description; otherwise it falls back to PromotionId. For example, with no PricingRule child and
 * PromotionId "P1", FinalDescription becomes "P1".
 */
package com.ibm.isccs.core.dataproviders;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

public class SCCSPromotionDataProvider implements ISCUIAdditionalDataProvider {

	@Override
	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput,
			Element interestingElement) {
		if(interestingElement!=null && interestingElement.hasAttribute("Description") && !interestingElement.hasAttribute("FinalDescription")){
			Element pricingRule = SCXmlUtil.getChildElement(interestingElement, "PricingRule");
			if(SCUtil.isVoid(pricingRule)){
				interestingElement.setAttribute("FinalDescription", interestingElement.getAttribute("PromotionId"));
			}else if(SCUtil.isVoid(pricingRule.getAttribute("Description"))){
				interestingElement.setAttribute("FinalDescription", interestingElement.getAttribute("PromotionId"));
			}else
				interestingElement.setAttribute("FinalDescription", pricingRule.getAttribute("Description"));
		}
	}
}
