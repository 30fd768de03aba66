/*
 * Adds display descriptions for payment type and credit card type codes to the element the
 * framework passes. Elements that already have a description are skipped. Each lookup needs an
 * organization code: payment types use the organization derived from the API documents, credit
 * card types use the enterprise on the API output. Both fall back to the session user's
 * EnterpriseCode, and the raw code is used when no description is found.
 */
package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.IASConstants;
import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Element;

/**
 * This class update Payment and creditcard type displayed description for payment class elements
 * 
 *  
 */
public class WSCPaymentDisplayProvider implements ISCUIAdditionalDataProvider {

	/* (non-Javadoc)
	 * @see com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider#addAdditionalData(com.sterlingcommerce.ui.web.framework.context.SCUIContext, org.w3c.dom.Element, org.w3c.dom.Element, org.w3c.dom.Element)
	 */
	public void addAdditionalData(SCUIContext context, 
			Element apiInput, Element apiOutput,Element interestingElement) {

		if (interestingElement != null) {
			if (interestingElement.hasAttribute("PaymentType") 
					&& !interestingElement.hasAttribute("PaymentTypeDesc")
					&& !SCUtil.isVoid(interestingElement.getAttribute("PaymentType"))) {
				String sCodeValue = interestingElement.getAttribute("PaymentType");
				// The payment type organization comes from the API documents first, and the user's
				// enterprise is used only when that result is void.
				String sOrgCode = WSCDataProviderUtils.getOrganizationCode(apiInput,apiOutput,interestingElement);
				if (SCUtil.isVoid(sOrgCode)) {
					sOrgCode = ((YFCElement)context.getSession().getAttribute(IASConstants.SESSION_CURRENT_USER)).getAttribute("EnterpriseCode");
				}
				
				// Payment types go through their own description helper rather than the common
				// code lookup used for card types.
				String description = WSCDataProviderUtils.getPaymentTypeDescription(context,sCodeValue,sOrgCode);
				if (!SCUtil.isVoid(description)) {
					interestingElement.setAttribute("PaymentTypeDesc", description);
				} else {
					interestingElement.setAttribute("PaymentTypeDesc", sCodeValue);
				}				
			}
			
			if (interestingElement.hasAttribute("CreditCardType") 
					&& !interestingElement.hasAttribute("CreditCardTypeDesc")
					&& !SCUtil.isVoid(interestingElement.getAttribute("CreditCardType"))) {
				String sCodeValue = interestingElement.getAttribute("CreditCardType");
				// The card type organization is taken from a Shipment child of the API output
				// first, then from the output's own EnterpriseCode, then from the session user.
				// For example, an output without a Shipment child but with EnterpriseCode="E1"
				// gives "E1".
				Element shipmentElement = SCXmlUtil.getChildElement(apiOutput, "Shipment");
				String sOrgCode = "";
				if (!SCUtil.isVoid(shipmentElement)) {
					sOrgCode = shipmentElement.getAttribute("EnterpriseCode");
				} else {
					if (apiOutput.hasAttribute("EnterpriseCode")) {
						sOrgCode = apiOutput.getAttribute("EnterpriseCode");
					}
				}
				if (SCUtil.isVoid(sOrgCode)) {
					sOrgCode = ((YFCElement)context.getSession().getAttribute(IASConstants.SESSION_CURRENT_USER)).getAttribute("EnterpriseCode");
				}
				String description = WSCDataProviderUtils.getCommonCodeShortDescription
										(context,sCodeValue,"YCD_CREDIT_CARD_TYPE",sOrgCode,null);
				if (!SCUtil.isVoid(description)) {
					interestingElement.setAttribute("CreditCardTypeDesc", description);
				} else {
					// When the lookup returns nothing, the raw card type code is shown.
					interestingElement.setAttribute("CreditCardTypeDesc", sCodeValue);
				}
				
				
			}
			
			
		}
	}

}
