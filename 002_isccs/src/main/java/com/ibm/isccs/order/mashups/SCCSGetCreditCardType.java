/*
 * Returns the credit card types an organization can use. A rule is read first, and its
 * RuleSetValue picks the source. When it is Y, the payment card types configured for the
 * organization are fetched. When it is anything else that is not blank, the common codes of type
 * YCD_CREDIT_CARD_TYPE are fetched and reshaped into the same PaymentCardTypeList form.
 * massageInput also passes the caller's organization into the rule request when no seller
 * organization was sent.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Element;

public class SCCSGetCreditCardType extends SCCSPrepareOrderNote {
	
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// When the parent returns nothing, a new Rules element stands in, so the attribute below
		// always has a target.
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(inputEl)) {
			inputEl = SCXmlUtil.createDocument("Rules")
					.getDocumentElement();

		}
		Element realInput = SCCSMashupUtils.getRequestInput(uiContext);
		// The organization values are read from the screen's request input, not from inputEl.
		// CallingOrganizationCode is set only when SellerOrganizationCode is blank and
		// OrganizationCode is not.
		if(SCUtil.isVoid(realInput.getAttribute("SellerOrganizationCode")) &&
				!SCUtil.isVoid(realInput.getAttribute("OrganizationCode")))
			inputEl.setAttribute("CallingOrganizationCode", realInput.getAttribute("OrganizationCode"));
		
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		super.massageOutput(outEl, mashupMetaData, uiContext);
		String ruleSetValue="N";
		// A blank RuleSetValue matches neither branch, so the rule output itself is returned.
		ruleSetValue = outEl.getAttribute("RuleSetValue");
		if (!SCUIUtils.isVoid(ruleSetValue)) {
			if (ruleSetValue.equalsIgnoreCase("Y")) {
				Element paymentCardTypeInput = SCXmlUtil.createDocument("PaymentCardType").getDocumentElement();
				paymentCardTypeInput.setAttribute("OrganizationCode", outEl.getAttribute("OrganizationCode"));
				paymentCardTypeInput.setAttribute("PaymentType", "CREDIT_CARD");
				// Both branches replace outEl, so the rule output is dropped and the caller
				// receives only the card type list.
				outEl = getPaymentCardTypeList(paymentCardTypeInput, uiContext);
			} else {
				Element commonCodeInput = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
				commonCodeInput.setAttribute("CallingOrganizationCode", outEl.getAttribute("OrganizationCode"));
				commonCodeInput.setAttribute("CodeType","YCD_CREDIT_CARD_TYPE");
				outEl = getCommonCodePaymentCardTypeList(commonCodeInput, uiContext);
			}
		}
		return outEl;
	}
	
	
	/**
	 * Builds a PaymentCardTypeList with one PaymentCardType per child of the common code list.
	 * CodeShortDescription is copied to ShortDescription and CodeValue to PaymentCardType. It
	 * returns null when the input or the mashup result is void.
	 */
	private static Element getCommonCodePaymentCardTypeList(Element input, SCUIContext uiContext){
		Element list = null;
		Element paymentCardTypeList = null;
		if(!SCUtil.isVoid(input))
			try {
				list = (Element) SCUIMashupHelper.invokeMashup("common_getCommonPaymentCardTypeList", input, uiContext);
				if (!SCUtil.isVoid(list)) {
					paymentCardTypeList = SCXmlUtil.createDocument("PaymentCardTypeList").getDocumentElement();
					Element paymentCardType = null;
					for (Element commonCode : SCXmlUtil.getChildrenList(list)) {
						paymentCardType = SCXmlUtil.createChild(paymentCardTypeList, "PaymentCardType");
						SCXmlUtil.setAttribute(paymentCardType,
								"ShortDescription",
								SCXmlUtil.getAttribute(commonCode,
										"CodeShortDescription"));
						SCXmlUtil.setAttribute(paymentCardType,
								"PaymentCardType",
								SCXmlUtil.getAttribute(commonCode, "CodeValue"));

					}

				}
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}
		return paymentCardTypeList;
	}
	
	
	
	/**
	 * Returns the mashup output as it is, or null when the input is void.
	 */
	private static Element getPaymentCardTypeList(Element input, SCUIContext uiContext){
		Element list = null;
		if(!SCUtil.isVoid(input))
		try {
			list = (Element) SCUIMashupHelper.invokeMashup("paymentCapture_getPaymentCardTypeList", input, uiContext);

		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
		return list;
		
	}
	
}
