/*
 * Post-processes an order output for a screen showing coupons and notes. It first runs the parent
 * step, which may add a DefaultNote. It then copies the PriceInfo currency onto each promotion,
 * splits or masks credit card expiry values, and masks cardholder names. Last, it sorts promotions
 * into Valid and Invalid groups. Two static rule helpers read a RuleSetValue flag and are
 * consulted for each credit card payment method, so the masking depends on rule configuration at
 * call time.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.List;

import org.w3c.dom.Element;

public class SCCSPrepareOrderCouponsWithNotes extends SCCSPrepareOrderNote {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		super.massageOutput(outEl, mashupMetaData, uiContext);
		
		// The currency step runs before the promotions are regrouped, so each promotion directly
		// under Promotions gets the attribute, whatever its element name. The Valid and Invalid
		// containers created later never get it.
		Element priceInfo = SCXmlUtil.getChildElement(outEl, "PriceInfo");
		if (!SCUIUtils.isVoid(priceInfo)) {
				
			String currency = "";
			currency = priceInfo.getAttribute("Currency");
			
			if (!SCUIUtils.isVoid(currency)) {
				Element promotions = SCXmlUtil.getChildElement(outEl, "Promotions");
				for (Element promotion : SCXmlUtil.getChildrenList(promotions)) {
					SCXmlUtil.setAttribute(promotion, "Currency", currency);
				}
			}
		
		}
			
		Element paymentMethods = SCXmlUtil.getChildElement(outEl, "PaymentMethods");
		if (!SCUtil.isVoid(paymentMethods)) {
			
			List<Element> paymentMethodList = SCXmlUtil.getElements(paymentMethods, "PaymentMethod");
			for (Element paymentMethod : paymentMethodList)
			{
				String paymentType = SCXmlUtil.getAttribute(paymentMethod, "PaymentTypeGroup");
				// Only payment methods in the CREDIT_CARD group are touched; the comparison is
				// case-sensitive, and all other groups pass through unchanged.
				if (paymentType.equals("CREDIT_CARD"))
				{
					
					if (!SCUtil.isVoid(paymentMethod.getAttribute("CreditCardExpDate"))) { 
						// When the encryption rule is on, all three expiry attributes are replaced
						// with fixed asterisk masks, whatever the stored value looked like.
						if(isDateEncrypted(uiContext))
						{
							paymentMethod.setAttribute("CreditCardExpDate", "**/****");
							paymentMethod.setAttribute("CreditCardExpMonth", "**");
							paymentMethod.setAttribute("CreditCardExpYear", "****");
						}
						else
						{
							// Two layouts are recognised. A value of the form MM/YYYY splits into
							// two parts, giving month MM and year YYYY. A value of the form
							// YYYY-MM-DD splits into three parts, giving the month from the middle
							// part and the year from the first. Any other shape leaves the month
							// and year attributes as they were.
							String exp[] = paymentMethod.getAttribute("CreditCardExpDate").split("/");
							if (exp.length == 2)
							{
								paymentMethod.setAttribute("CreditCardExpMonth", exp[0]);
								paymentMethod.setAttribute("CreditCardExpYear", exp[1]);
							}
							else
							{
								exp = paymentMethod.getAttribute("CreditCardExpDate").split("-");
								if (exp.length == 3)
								{
									paymentMethod.setAttribute("CreditCardExpMonth", exp[1]);
									paymentMethod.setAttribute("CreditCardExpYear", exp[0]);
								}
							}
						}
					}
					
					
					// The name rule picks which attributes hold the cardholder name: the single
					// CreditCardName, or the separate first, middle and last names. In either
					// branch, masking happens only when the encryption rule is also on, and only
					// for non-empty values.
					if(useCreditCardName(uiContext))
					{
						if (!SCUtil.isVoid(paymentMethod.getAttribute("CreditCardName"))) {
							if(isDateEncrypted(uiContext))
							{
								paymentMethod.setAttribute("CreditCardName", "*******");
							}
						}
					}
					else
					{
						if (!SCUtil.isVoid(paymentMethod.getAttribute("FirstName"))) {
							if(isDateEncrypted(uiContext))
							{
								paymentMethod.setAttribute("FirstName", "*******");
							}
						}

						if (!SCUtil.isVoid(paymentMethod.getAttribute("MiddleName"))) {
							if(isDateEncrypted(uiContext))
							{
								paymentMethod.setAttribute("MiddleName", "*******");
							}
						}

						if (!SCUtil.isVoid(paymentMethod.getAttribute("LastName"))) {
							if(isDateEncrypted(uiContext))
							{
								paymentMethod.setAttribute("LastName", "*******");
							}
						}
					}
				}
			}
		}
		
		Element promotions = SCXmlUtil.getChildElement(outEl, "Promotions");
		if (!SCUtil.isVoid(promotions)) {
			
			List<Element> promotionList = SCXmlUtil.getElements(promotions, "Promotion");
			// The promotion list is captured before Valid and Invalid are created, so the new
			// containers are never iterated as promotions themselves.
			if (promotionList.size() > 0)
			{
				Element valid = SCXmlUtil.createChild(promotions, "Valid");
				Element invalid = SCXmlUtil.createChild(promotions, "Invalid");
				for (Element promotion : promotionList)
				{
					String promotionApplied = SCXmlUtil.getAttribute(promotion, "PromotionApplied");
					// PromotionApplied is matched case-insensitively to Y. Any other value,
					// including a missing one, sends the promotion to Invalid.
					if (promotionApplied.equalsIgnoreCase("Y"))
					{
						// appendChild moves the node, so each promotion leaves Promotions itself
						// and ends up only under Valid or Invalid.
						valid.appendChild(promotion);
					}
					else
					{
						invalid.appendChild(promotion);
					}
				}
			}
				
			
		}


		return outEl;
	}

	/**
	 * Despite the name, this flag also drives masking of the cardholder name fields above; it is
	 * looked up again on every call.
	 */
	public static boolean isDateEncrypted(SCUIContext context) {
		Element eRuleOutput = SCCSMashupUtils.getRuleValue(context, "ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_GROUP", null, null);
		return SCXmlUtil.getBooleanAttribute(eRuleOutput,"RuleSetValue");
	}
	
	public static boolean useCreditCardName(SCUIContext context) {
		Element eRuleOutput = SCCSMashupUtils.getRuleValue(context, "YCD_USE_CREDIT_CARD_NAME", null, null);
		return SCXmlUtil.getBooleanAttribute(eRuleOutput,"RuleSetValue");
	}

}
