/*
 * Adds PaymentTypeDesc and CreditCardTypeDesc to a payment element from its non-empty codes. When
 * no description is found, the raw code is used, so once the guard passes the description
 * attribute is always written. The organization code comes from the output's
 * SellerOrganizationCode, then from its OrganizationCode.
 */
package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

public class SCCSPaymentDisplayProvider implements ISCUIAdditionalDataProvider {

	@Override
	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {
		if (interestingElement != null) {
			String description;
			if(interestingElement.hasAttribute("PaymentType") && 
					!interestingElement.hasAttribute("PaymentTypeDesc") &&
					!SCUtil.isVoid(interestingElement.getAttribute("PaymentType"))){
				String sCodeValue = interestingElement.getAttribute("PaymentType");
				String sOrgCode = apiOutput.getAttribute("SellerOrganizationCode");
				// Only the payment type lookup falls back further, to the SellerOrganizationCode
				// of the screen's request input.
				if(SCUtil.isVoid(sOrgCode)){
					sOrgCode = apiOutput.getAttribute("OrganizationCode");
					if(SCUtil.isVoid(sOrgCode)){
						Element screenInput = SCCSMashupUtils.getRequestInput(context);
						sOrgCode = screenInput.getAttribute("SellerOrganizationCode");
					}
				}
				description = SCCSDataProviderUtils.getPaymentTypeDescription(context, sCodeValue, sOrgCode);
				if(!SCUtil.isVoid(description))
					interestingElement.setAttribute("PaymentTypeDesc", description);
				else
					interestingElement.setAttribute("PaymentTypeDesc", sCodeValue);
			}
			
			if(interestingElement.hasAttribute("CreditCardType") && 
					!interestingElement.hasAttribute("CreditCardTypeDesc") &&
					!SCUtil.isVoid(interestingElement.getAttribute("CreditCardType"))){
				String sCodeValue = interestingElement.getAttribute("CreditCardType");
				String sOrgCode = apiOutput.getAttribute("SellerOrganizationCode");
				// Credit card types have no request-input fallback, so this lookup may run with an
				// empty organization.
				if(SCUtil.isVoid(sOrgCode))
					sOrgCode = apiOutput.getAttribute("OrganizationCode");
				// Credit card types come from the YCD_CREDIT_CARD_TYPE common code, while payment
				// types use a dedicated payment type lookup.
				description = SCCSDataProviderUtils.getCommonCodeShortDescription(context, sCodeValue, "YCD_CREDIT_CARD_TYPE", sOrgCode, null);
				if(!SCUtil.isVoid(description))
					interestingElement.setAttribute("CreditCardTypeDesc", description);
				else
					interestingElement.setAttribute("CreditCardTypeDesc", sCodeValue);
			}
		}
	}
}
