/*
 * Checks the outcome of processing order payments and reshapes the result for the confirmation
 * screen. After the parent adds its default note, it scans the charge transaction details for the
 * first one marked unsuccessful. On a failure, it fetches the complete order, marks it ErrorFound
 * Y, makes sure the failed charge carries at least one error message, and attaches a copy of that
 * charge under the matching payment method. Without a failure it builds a minimal Order holding
 * only the key and ErrorFound N. Either way the returned element is not outEl, so nothing the
 * parent added to outEl is part of it.
 */
package com.ibm.isccs.order.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSProcessOrderPaymentsMashup extends SCCSPrepareOrderNote {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		super.massageOutput(outEl, mashupMetaData, uiContext);
		
		boolean errorFound = false;
		
		Element getCompleteOrderDetailsOutput = null;
		
		Element chargeTransactionsDetails = SCXmlUtil.getChildElement(outEl, "ChargeTransactionDetails");

		String orderHeaderKey = SCXmlUtil.getAttribute(outEl, "OrderHeaderKey");
		

		if (!SCUIUtils.isVoid(chargeTransactionsDetails)) {
			
			Iterator i = SCXmlUtil.getChildrenList(chargeTransactionsDetails).iterator();
			while(i.hasNext())
			{
				Element chargeTransactionDetail = (Element)i.next();
				String paymentTransactionSuccessful = SCXmlUtil.getAttribute(chargeTransactionDetail, "PaymentTransactionSuccessful");
				// Only an explicit N, in any case, counts as a failure; a missing attribute does
				// not.
				if (paymentTransactionSuccessful.equalsIgnoreCase("N")) {
					
					errorFound = true;
					
					// get the order
					getCompleteOrderDetailsOutput = getCompleteOrderDetails(orderHeaderKey, uiContext);
					
					// set the errorfound
					SCXmlUtil.setAttribute(getCompleteOrderDetailsOutput, "ErrorFound", "Y");
					
					// This must run before the merge below, because the merge copies the charge
					// detail; the synthesised error list has to exist first to appear in the copy.
					mergePaymentTransactionErrorList(chargeTransactionDetail);
					
					// takes in the payment errors and adds into the complete order details
					mergeInErrorsToProcessOrderPayments(getCompleteOrderDetailsOutput, chargeTransactionDetail);
					
					
					
					// Only the first failed charge is reported; any later failures in the list are
					// not examined.
					break;	
				}
				
			}
			
		}
		
		// if there are no errors that we found in the process order payments, just create a small dummy output
		if (!errorFound)
		{
			// A fresh document is built here, so the caller sees only OrderHeaderKey and
			// ErrorFound, not the original payment output.
			getCompleteOrderDetailsOutput = SCXmlUtil.createDocument("Order").getDocumentElement();
			SCXmlUtil.setAttribute(getCompleteOrderDetailsOutput, "OrderHeaderKey", orderHeaderKey);
			SCXmlUtil.setAttribute(getCompleteOrderDetailsOutput, "ErrorFound", "N");
		}
		
		
		return getCompleteOrderDetailsOutput;
	}
	
	private Element getCompleteOrderDetails(String orderHeaderKey, SCUIContext uiContext) {
		Element output = null;
		Element input = SCXmlUtil.createDocument("Order").getDocumentElement();
		SCXmlUtil.setAttribute(input, "OrderHeaderKey", orderHeaderKey);
		
		if(!SCUtil.isVoid(input)){
			try {
				output = (Element) SCUIMashupHelper.invokeMashup("paymentConfirmation_getCompleteOrderDetails", input, uiContext);
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}
		}
		
		return output;
	}
	
	private void mergeInErrorsToProcessOrderPayments(Element mergeInTarget, Element chargeTransactionDetail) {
		String paymentKeyToMatch = SCXmlUtil.getAttribute(chargeTransactionDetail, "PaymentKey");
		

		Element paymentMethods = SCXmlUtil.getChildElement(mergeInTarget, "PaymentMethods");
		for (Element paymentMethod : SCXmlUtil.getChildrenList(paymentMethods)) {
			String paymentKey = SCXmlUtil.getAttribute(paymentMethod, "PaymentKey");
			// Keys are matched case-insensitively. Each matching payment method gets its own copy,
			// and if none match, the order details are returned with no charge detail attached.
			if (paymentKeyToMatch.equalsIgnoreCase(paymentKey))
			{
				Element processChargeTransactionDetail = SCXmlUtil.createChild(paymentMethod, "ProcessChargeTransactionDetail");
				// The charge detail belongs to the output document, so it must be deep-imported
				// into the order details document before it can be appended.
				Element newChargeTransactionDetail = (Element)processChargeTransactionDetail.getOwnerDocument().importNode(chargeTransactionDetail, true);
				processChargeTransactionDetail.appendChild(newChargeTransactionDetail);
			}
		}
	}
	
	public static void mergePaymentTransactionErrorList(Element chargeTransactionDetail)
	{
		
		Element paymentTransactionErrorList = SCXmlUtil.getChildElement(chargeTransactionDetail, "PaymentTransactionErrorList");
		// A list counts as empty only when it has no child nodes at all; whitespace text nodes
		// count as children under DOM rules, so such a list is left as is.
		if (SCUIUtils.isVoid(paymentTransactionErrorList) || (paymentTransactionErrorList.getChildNodes().getLength() <=0))
		{
			if (SCUIUtils.isVoid(paymentTransactionErrorList))
			{
				paymentTransactionErrorList = SCXmlUtil.createChild(chargeTransactionDetail, "PaymentTransactionErrorList");
			}
			
			Element creditCardTransactions = SCXmlUtil.getChildElement(chargeTransactionDetail, "CreditCardTransactions");
			
			// One error is added for each credit card transaction, carrying its
			// InternalReturnMessage; for example, two transactions yield two
			// PaymentTransactionError entries. With no transactions, a single error with a fixed
			// message key is added instead.
			if (!SCUIUtils.isVoid(creditCardTransactions) && (creditCardTransactions.getChildNodes().getLength() > 0))
			{
				for (Element creditCardTransaction : SCXmlUtil.getChildrenList(creditCardTransactions))
				{
					Element paymentTransactionError = SCXmlUtil.createChild(paymentTransactionErrorList, "PaymentTransactionError");
					SCXmlUtil.setAttribute(paymentTransactionError, "Message", SCXmlUtil.getAttribute(creditCardTransaction, "InternalReturnMessage"));
				}
			}
			else
			{
				Element paymentTransactionError = SCXmlUtil.createChild(paymentTransactionErrorList, "PaymentTransactionError");
				SCXmlUtil.setAttribute(paymentTransactionError, "Message", "AuthorizationFailedNoAdditionalDetails");
			}
		}
	}

}
