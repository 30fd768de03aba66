/*
 * Prepares capture payment input and post-processes its output. On input it makes sure a root
 * element exists and lets the parent class prepare it. It then reshapes the first PaymentMethod:
 * expiry month and year become one CreditCardExpDate, and placeholder and organization attributes
 * are dropped. On output it finds the most recent charge transaction for each PaymentKey. Where
 * that transaction's status is ERROR, it attaches a copy of it, marked unsuccessful, under the
 * matching PaymentMethod.
 */
package com.ibm.isccs.order.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.date.YTimestamp;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This mashup amends the capturePayment input document to 
 *    transform the expiration month attribute and expiration year 
 *    attribute into CreditCardExpDate
 *
 */
public class SCCSCapturePaymentMashup extends SCCSPrepareOrderCouponsWithNotes{			

	Element outputElem = null;	
	/**
	 * Constructor
	 */
	public SCCSCapturePaymentMashup() {
		super();
	}	
	
	public Element
	massageInput(
			Element inputEl, 
			SCUIMashupMetaData mashupMetaData, 
			SCUIContext uiContext){

		// With no input posted, an empty root is built using the name of the first element under
		// the mashup's configured API Input, so the steps below have a document to work on.
		if (SCUtil.isVoid(inputEl))
		{
			Element eMashupElement = mashupMetaData.getMashupElement();
			Element eAPIElement = SCXmlUtil.getChildElement(eMashupElement, "API");
			Element eInput = SCXmlUtil.getChildElement(eAPIElement, "Input");
			if (!SCUtil.isVoid(eInput))
			{
				inputEl = SCXmlUtil.createDocument(SCXmlUtil.getFirstChildElement(eInput).getNodeName()).getDocumentElement();
			}
		}		
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		Element paymentMethods = SCXmlUtil.getChildElement(eInput, "PaymentMethods");
		if (!SCUtil.isVoid(paymentMethods)) {
			// Only the first PaymentMethod child is reshaped; any further ones pass through
			// unchanged.
			Element paymentMethod = SCXmlUtil.getChildElement(paymentMethods, "PaymentMethod");
			if (!SCUtil.isVoid(paymentMethod)) {
				combineExpirationDate(paymentMethod, uiContext);
				// DOM getAttribute returns an empty string for a missing attribute, so these
				// checks need no presence test; a value of seven asterisks is a placeholder and is
				// removed rather than sent.
				if (paymentMethod.getAttribute("CreditCardName").equals("*******")) {
					paymentMethod.removeAttribute("CreditCardName");
				}
				if (paymentMethod.getAttribute("FirstName").equals("*******")) {
					paymentMethod.removeAttribute("FirstName");
				}
				if (paymentMethod.getAttribute("MiddleName").equals("*******")) {
					paymentMethod.removeAttribute("MiddleName");
				}
				if (paymentMethod.getAttribute("LastName").equals("*******")) {
					paymentMethod.removeAttribute("LastName");
				}
				if (SCXmlUtil.hasAttribute(paymentMethod, "OrganizationCode")) {
					paymentMethod.removeAttribute("OrganizationCode");
				}
				if (SCXmlUtil.hasAttribute(paymentMethod, "SellerOrganizationCode")) {
					paymentMethod.removeAttribute("SellerOrganizationCode");
				}
			}
		}
		
		// The returned element is inputEl passed through the parent's massageInput a second time,
		// after the edits above.
		return super.massageInput(inputEl,mashupMetaData,uiContext);
	}				

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		super.massageOutput(outEl, mashupMetaData, uiContext);
		Element chargeTransactionDetails = SCXmlUtil.getChildElement(outEl, "ChargeTransactionDetails", true);
		List<Element> chargeTransactionDetailsList = SCXmlUtil.getChildrenList(chargeTransactionDetails);
		if (chargeTransactionDetailsList.size() > 0)
		{
			// Maps each PaymentKey to its latest charge transaction: a later TransactionDate
			// replaces the entry, and an equal or earlier one does not. For key P1 with
			// transactions at 10:00 and 11:00, the 11:00 one is kept whatever their order.
			HashMap<String, Element> chargeTransactionsMap = new HashMap<String, Element>();
			for (Element chargeTransactionDetail : chargeTransactionDetailsList)
			{
				String paymentKey = chargeTransactionDetail.getAttribute("PaymentKey");
				YTimestamp currentTransactionDate = YTimestamp.newTimestamp(chargeTransactionDetail.getAttribute("TransactionDate"));
				Element mapChargeTransactionDetail = chargeTransactionsMap.get(paymentKey);
				if (SCUtil.isVoid(mapChargeTransactionDetail))
				{
					chargeTransactionsMap.put(paymentKey, chargeTransactionDetail);
				}
				else
				{
					YTimestamp mapTransactionDate = YTimestamp.newTimestamp(mapChargeTransactionDetail.getAttribute("TransactionDate"));
					if (currentTransactionDate.compareTo(mapTransactionDate) > 0)
					{
						chargeTransactionsMap.put(paymentKey,chargeTransactionDetail);
					}
				}
			}
			Element paymentMethods = SCXmlUtil.getChildElement(outEl, "PaymentMethods");
			for (Element paymentMethod : SCXmlUtil.getChildrenList(paymentMethods))
			{
				String paymentKey = SCXmlUtil.getAttribute(paymentMethod, "PaymentKey");
				Element chargeTransactionDetail = chargeTransactionsMap.get(paymentKey);
				if (!SCUtil.isVoid(chargeTransactionDetail))
				{
					String status = SCXmlUtil.getAttribute(chargeTransactionDetail, "Status");
					// Only an exact ERROR status on the latest transaction adds error details; an
					// older failed transaction followed by a newer one with another status adds
					// nothing.
					if (status.compareTo("ERROR") == 0)
					{
						Element processChargeTransactionDetail = SCXmlUtil.createChild(paymentMethod, "ProcessChargeTransactionDetail");
						// importNode makes a deep copy, so the original transaction stays under
						// ChargeTransactionDetails while the copy is edited and nested under the
						// payment method.
						Element newChargeTransactionDetail = (Element)processChargeTransactionDetail.getOwnerDocument().importNode(chargeTransactionDetail, true);
						SCCSProcessOrderPaymentsMashup.mergePaymentTransactionErrorList(newChargeTransactionDetail);
						SCXmlUtil.setAttribute(newChargeTransactionDetail, "PaymentTransactionSuccessful", "N");
						processChargeTransactionDetail.appendChild(newChargeTransactionDetail);
					}
				}
			}
		}
		return outEl;
	}


	
	/**
	 * This method combines CreditCardExpMonth and CreditCardExpYear into a single date CreditCardExpDate. A static method.
	 *  <PaymentMethods>
	 *		<PaymentMethod CreditCardNo="4111111111111111" CreditCardExpMonth="06" 
	 *			CreditCardType="VISA" CreditCardExpYear="16"/>
	 *  </PaymentMethods>
	 * into:
	 *	<PaymentMethods>
	 *		<PaymentMethod CreditCardNo="4111111111111111" CreditCardExpDate="06/16" 
	 *			CreditCardType="VISA"/>
	 *	</PaymentMethods>
	 */
	public static void combineExpirationDate(Element paymentMethod, SCUIContext uiContext) {

		// Both attributes must be present; with only one, the element is left untouched.
		if (SCXmlUtil.hasAttribute(paymentMethod, "CreditCardExpMonth")
				&& SCXmlUtil.hasAttribute(paymentMethod, "CreditCardExpYear")) {
			String creditCardExpMonth = SCXmlUtil.getAttribute(paymentMethod, "CreditCardExpMonth");
			String creditCardExpYear = SCXmlUtil.getAttribute(paymentMethod, "CreditCardExpYear");

			// No date is built when the date is encrypted for this context or either part holds
			// the asterisk placeholder; for example, a month of ** gives no CreditCardExpDate, yet
			// both source attributes are still removed below.
			if (!isDateEncrypted(uiContext) && !(creditCardExpMonth.equals("**")) && !(creditCardExpYear.equals("****")))
			{
				SCXmlUtil.setAttribute(paymentMethod, "CreditCardExpDate", 
						creditCardExpMonth + "/" + creditCardExpYear);
			}
			paymentMethod.removeAttribute("CreditCardExpMonth");
			paymentMethod.removeAttribute("CreditCardExpYear");
		}
	}// combineExpirationDate



}
