/*
 * Builds one combined order model for the return and exchange screens. After the parent class
 * prepares the order, a return that has an exchange order is nested under a "Return" child of the
 * fetched exchange order details, which becomes the new root. An exchange order instead gets its
 * fetched return order nested under its own "Return" child. The code may then call the capture
 * payment mashup and put the PaymentMethods and ChargeTransactionDetails it returns into a deep
 * copy of the model, from which customer-owned payment methods are removed. massageInput must run
 * first, because it stores the "getDefaultPaymentMethod" flag in the UI context that
 * callCapturePaymentAPI reads.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Mashup for preparation of the common XML model for the Return and the
 * Exchange Screens. The four Screens for which this Common model would be
 * created are as follows:-
 * 
 * 
 * Return
 * 	-Original Order
 * 	-Exchange Order
 * 
 * Exchange
 *  -Original Order
 *  -Return Order
 *
 */
public class SCCSGetOrderReturnExhangeDetails extends SCCSPrepareOrderCouponsWithNotes {
	
	/**
	 * Method to massage the out put.
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
	
		// Parent processing runs first on outEl, and the DocumentType, ExchangeOrders and
		// ReturnOrdersForExchange lookups below read outEl afterward; the parent's return value is
		// not used.
		super.massageOutput(outEl, mashupMetaData, uiContext);	
		
		String documentType =  outEl.getAttribute("DocumentType");
		// A return is recognised by matching DocumentType against the configured return order
		// type; any other document type goes to the exchange branch.
		String returnType = SCCSDataProviderUtils.getReturnOrderType(uiContext);
		
		//If Document type is of type Return, we need to process Exchange Order 
		if(documentType.equals(returnType))
		{	
		    Element exchangeOrders = SCXmlUtil.getChildElement(outEl, "ExchangeOrders");
		    if(!SCUIUtils.isVoid(exchangeOrders))
		    {	
		    	// Only the first ExchangeOrder child is used; if it is void, outEl stays the
		    	// return order and no nesting happens.
		    	Element exchangeOrder = SCXmlUtil.getChildElement(exchangeOrders, "ExchangeOrder");
		    	if(!SCUIUtils.isVoid(exchangeOrder))
		    	{
		    		//Here we have Exchange Order i.e we fetch the exchange order details and nest the return order
		    		//under it to create a common model
		    		String orderHeaderKey = exchangeOrder.getAttribute("OrderHeaderKey");
		    	    // Unlike the return lookup in the other branch, the exchange order is fetched
		    	    // with RetrieveDefaultCustomerPaymentMethod set to "Y".
		    	    Element exchangeOrderDetails = getCompleteOrderDetailsForExchange(orderHeaderKey,uiContext);
		    	    
		    	    Element returnOrder = SCXmlUtil.createChild(exchangeOrderDetails, "Return");
		        	SCXmlUtil.importElement(returnOrder, outEl);
		    	    
				   // From here on the exchange order is the root, so the payment steps below act
				   // on the exchange order, with the return nested under its Return child.
				   outEl =  exchangeOrderDetails;
		    	}
		    }	
		}
		// Otherwise, for an exchange order, we need to process its Return Order
		else
		{
			// The exchange branch does anything only when ExchangeType is non-void and a
			// ReturnOrderForExchange child is present.
			String exchangeType= outEl.getAttribute("ExchangeType");
			if(!SCUIUtils.isVoid(exchangeType))
			{
			    Element returnOrdersForExchange = SCXmlUtil.getChildElement(outEl, "ReturnOrdersForExchange");
			    if(!SCUIUtils.isVoid(returnOrdersForExchange))
			    {	
			    	Element returnOrderForExchange = SCXmlUtil.getChildElement(returnOrdersForExchange, "ReturnOrderForExchange");
			    	if(!SCUIUtils.isVoid(returnOrderForExchange))
			    	{
			    		String orderHeaderKey = returnOrderForExchange.getAttribute("OrderHeaderKey");
				       	Element returnOrderDetails = getCompleteOrderDetails(orderHeaderKey,uiContext);
				       	Element returnElement = SCXmlUtil.createChild(outEl, "Return");
				       	SCXmlUtil.importElement(returnElement, returnOrderDetails);
			    	}
			    }	    		
			}
		}
		// capturePaymentOutput is null whenever no capture call is made, for example when outEl
		// has no PaymentMethods element.
		Element capturePaymentOutput = callCapturePaymentAPI(outEl, uiContext);
		
		//Replace payment methods and charge transaction details with those returned by capture payment
		
		Element eClonedModel = (Element) outEl.cloneNode(true);
		
		// Replacements are made on the deep copy, so outEl keeps its original payment children.
		Element paymentMethodsFromCapturePayment=SCXmlUtil.getChildElement(capturePaymentOutput, "PaymentMethods");
		if(!YFCCommon.isVoid(paymentMethodsFromCapturePayment))
		{
			Element paymentMethodsElement = SCXmlUtil.getChildElement(eClonedModel,"PaymentMethods", true);
			// The old PaymentMethods is removed before the import so that the model ends with a
			// single PaymentMethods element; ChargeTransactionDetails is handled the same way
			// below.
			eClonedModel.removeChild(paymentMethodsElement);
			SCXmlUtil.importElement(eClonedModel,  paymentMethodsFromCapturePayment);
		}
		
		Element chargeTransactionDetailsCapturePayment=SCXmlUtil.getChildElement(capturePaymentOutput, "ChargeTransactionDetails");
		if(!YFCCommon.isVoid(chargeTransactionDetailsCapturePayment))
		{
			Element chargeTransactionDetailsElement = SCXmlUtil.getChildElement(eClonedModel,"ChargeTransactionDetails", true);
			eClonedModel.removeChild(chargeTransactionDetailsElement);
			SCXmlUtil.importElement(eClonedModel,  chargeTransactionDetailsCapturePayment);
		}
		//We need to remove Customer Payment Method
		removeCustomerPaymentMethodFromOutput(eClonedModel);
		return eClonedModel;
	}
	
	/**
	 * 
	 * Call getCompleteOrderDetails API for exchange Order
	 */
	private Element getCompleteOrderDetailsForExchange(String orderHeaderKey, SCUIContext uiContext) 
	{
		Element output=null;
		Element input = SCXmlUtil.createDocument("Order").getDocumentElement();
		SCXmlUtil.setAttribute(input, "OrderHeaderKey", orderHeaderKey);
		SCXmlUtil.setAttribute(input, "RetrieveDefaultCustomerPaymentMethod", "Y");
		if (!SCUtil.isVoid(input)) {
			try {
				output = (Element) SCUIMashupHelper.invokeMashup("paymentConfirmation_getCompleteOrderDetailsReturnExchange", input, uiContext);
			} catch (APIManager.XMLExceptionWrapper e) {
				throw (e);
			}
		}
		return output;
	}

	/**
	 * @param eClonedModel
	 */
	private void removeCustomerPaymentMethodFromOutput(
			Element eClonedModel) {
		Element paymentMethodsList = SCXmlUtil.getChildElement(eClonedModel, "PaymentMethods");
		if(!YFCCommon.isVoid(paymentMethodsList))
		{
			Iterator it = SCXmlUtil.getChildren(paymentMethodsList);
			while(it.hasNext())
			{
				Element paymentMethod = (Element)it.next();
				// Each method whose IsCustomer is true is dropped, so only the order's own payment
				// methods reach the screen.
				if(SCXmlUtil.getBooleanAttribute(paymentMethod,"IsCustomer")){
					paymentMethodsList.removeChild(paymentMethod);
				}
			}
		}
	}

	/**
	 * @param outEl
	 * @param uiContext
	 */
	private Element callCapturePaymentAPI(Element outEl, SCUIContext uiContext) {
		Element capturePaymentOutput =null;
		String orderHeaderKey = outEl.getAttribute("OrderHeaderKey");
		
		boolean hasOrderPayment = false;
		Element eDefaultPaymentMethod=null;
		Element paymentMethodsList = SCXmlUtil.getChildElement(outEl, "PaymentMethods");
		
		if(!YFCCommon.isVoid(paymentMethodsList))
		{
			Iterator it = SCXmlUtil.getChildren(paymentMethodsList);
			while(it.hasNext())
			{
				Element paymentMethod = (Element)it.next();
				// hasOrderPayment turns true as soon as any method is not flagged IsCustomer.
				if(!SCXmlUtil.getBooleanAttribute(paymentMethod,"IsCustomer")){
					hasOrderPayment = true;
				}
				boolean defaultPaymentMethod = SCXmlUtil.getBooleanAttribute(paymentMethod,"IsDefaultMethod");
				// If several methods are flagged IsDefaultMethod, each one replaces
				// eDefaultPaymentMethod in turn, so the last one wins.
				if(defaultPaymentMethod)
				{
					eDefaultPaymentMethod = SCXmlUtil.createDocument("PaymentMethod").getDocumentElement();
					// The clone is edited so that the display-only attributes are stripped without
					// changing outEl.
					Element eClonedModel = (Element) paymentMethod.cloneNode(true);
					String paymentTypeGroup = eClonedModel.getAttribute("PaymentTypeGroup");
					String paymentType = eClonedModel.getAttribute("PaymentType");
					
					eClonedModel.removeAttribute("PaymentTypeGroup");
					eClonedModel.removeAttribute("IsDefaultMethod");
					
					eClonedModel.removeAttribute("PaymentTypeDesc");
					eClonedModel.removeAttribute("CreditCardTypeDesc");
					eClonedModel.removeAttribute("IsCustomer");
					
					
					if (YFCCommon.equals(paymentTypeGroup, "OTHER") && (YFCCommon.equals(paymentType, "CHECK") || YFCCommon.equals(paymentType, "REFUND_CHECK")))
					{
						// For a check or refund check in the OTHER group, the amount is taken from
						// PaymentReference2; for example, "50.00" there becomes RequestedAmount
						// "50.00".
						eClonedModel.setAttribute("RequestedAmount", eClonedModel.getAttribute("PaymentReference2"));
					}
					
					// Copies the cleaned attributes onto a fresh PaymentMethod root, which is the
					// element later imported into the capture payment input.
					SCXmlUtil.setAttributes(eClonedModel, eDefaultPaymentMethod);
				}
					
			}
			Element chargeTransactionDetail = SCXmlUtil.getChildElement(outEl, "ChargeTransactionDetails", true);
			Double remainingPaymentAmount = SCXmlUtil.getDoubleAttribute(chargeTransactionDetail,"RemainingAmountToAuth");
			
			String documentType =  outEl.getAttribute("DocumentType");
			String returnType = SCCSDataProviderUtils.getReturnOrderType(uiContext);
			
			boolean callCapturePayment = canCallCapturePayment(eDefaultPaymentMethod, hasOrderPayment, remainingPaymentAmount, uiContext);
			// The default method is captured when it is eligible. Otherwise a non-return order
			// gets a capture call with no payment method, but only when massageInput stored "Y"
			// for getDefaultPaymentMethod.
			if(callCapturePayment)
			{
				capturePaymentOutput = callCapturePayment(eDefaultPaymentMethod, uiContext, orderHeaderKey);
			}
			else if(!documentType.equals(returnType))
			{	
				if(SCXmlUtil.getBoolean((String)(SCCSMashupUtils.getAttributeFromUIContext(uiContext, "getDefaultPaymentMethod", this,false) ))){
					capturePaymentOutput = callCapturePayment(null, uiContext, orderHeaderKey);
				}
			}
			// The context entry is read again, with the last argument set to true, whether or not
			// a capture call was made.
			SCCSMashupUtils.getAttributeFromUIContext(uiContext, "getDefaultPaymentMethod", this,true);
		}
		
		return capturePaymentOutput;
	}

	/**
	 * @param eDefaultPaymentMethod
	 * @param uiContext
	 * @param orderHeaderKey
	 */
	private Element callCapturePayment(Element eDefaultPaymentMethod,
			SCUIContext uiContext, String orderHeaderKey) {
		Element capturePaymentInput = SCXmlUtil.createDocument("CapturePayment").getDocumentElement();
		capturePaymentInput.setAttribute("OrderHeaderKey", orderHeaderKey);
		if(!YFCCommon.isVoid(eDefaultPaymentMethod))
		{
			String requestedAmt = eDefaultPaymentMethod.getAttribute("RequestedAmount");
			// IsCorrection is set to "Y" only when RequestedAmount is present and IsCorrection is
			// absent, so an existing value is kept.
			if (!YFCCommon.isVoid(requestedAmt)
					&& !SCXmlUtil.hasAttribute(eDefaultPaymentMethod, "IsCorrection")) {
				eDefaultPaymentMethod.setAttribute("IsCorrection", "Y");
			}
			
			eDefaultPaymentMethod.setAttribute("Operation","Manage");
			eDefaultPaymentMethod.removeAttribute("SecureAuthenticationCode");
			eDefaultPaymentMethod.removeAttribute("PaymentTypeGroup");
									
			// With a null eDefaultPaymentMethod this block is skipped, and the input carries only
			// OrderHeaderKey.
			Element paymentMethodModel = SCXmlUtil.getChildElement(capturePaymentInput,"PaymentMethods", true);
			SCXmlUtil.importElement(paymentMethodModel, eDefaultPaymentMethod);
		}
		return callXAPIMashup("paymentConfirmation_capturePayment", capturePaymentInput, uiContext);
	}
	
	/**
	 * Only the capture payment call goes through this protected method; the order detail lookups
	 * call SCUIMashupHelper directly.
	 */
	protected Element callXAPIMashup(String mashupId, Element input, SCUIContext uiContext) {
		return (Element) SCUIMashupHelper.invokeMashup(mashupId, input, uiContext);
	}

	/**
	 * @param eDefaultPaymentMethod
	 * @param hasOrderPayment
	 * @param remainingPaymentAmount
	 * @param uiContext
	 */
	private boolean canCallCapturePayment(Element eDefaultPaymentMethod, boolean hasOrderPayment, Double remainingPaymentAmount, SCUIContext uiContext ) {
		// Returns true only if a default method was found, every method is customer-owned, the
		// request has no defaultPaymentMethod_Output, and RemainingAmountToAuth is above zero. For
		// example, 25.0 gives true and 0.0 gives false.
		boolean retVal = true;
		Element defaultModel = (Element) uiContext.getRequest().getAttribute("defaultPaymentMethod_Output");
		
		// if No Customer Payment Method, then there is no point in calling capture payment
		// with the default payment method
		if(YFCCommon.isVoid(eDefaultPaymentMethod))
		{
			retVal=false;
		}
		// if the order already has its own payment methods, don't capture payment
		// against the customer default payment method.
		else if(hasOrderPayment)
		{
			retVal=false;
		}
		// If a default payment method output is already available on the request,
		// then there is no point in calling capture payment
		else if(!YFCCommon.isVoid(defaultModel))
		{
			retVal=false;
		}
		else if(remainingPaymentAmount<=0.0)
		{
			retVal=false;
		}
				
		return retVal;
	}

	
	
	/**
	 * Call Mashup for getting complete order details using Mashup reference.
	 * 
	 * @param orderHeaderKey
	 * @param uiContext
	 */
	private Element getCompleteOrderDetails(String orderHeaderKey, SCUIContext uiContext) 
	{
		Element output=null;
		Element input = SCXmlUtil.createDocument("Order").getDocumentElement();
		SCXmlUtil.setAttribute(input, "OrderHeaderKey", orderHeaderKey);
		if (!SCUtil.isVoid(input)) {
			try {
				output = (Element) SCUIMashupHelper.invokeMashup("paymentConfirmation_getCompleteOrderDetailsReturnExchange", input, uiContext);
			} catch (APIManager.XMLExceptionWrapper e) {
				throw (e);
			}
		}
		return output;
	}
	
	
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

    	//FIND THE VALUE OF RetrieveDefaultCustomerPaymentMethod ATTRIBUTE
		String retrieveDefaultCustomerPaymentMethod = SCXmlUtil.getAttribute(inputEl,"RetrieveDefaultCustomerPaymentMethod");
    	// The flag is looked up in order: the mashup input, then the controller input on the
    	// request, then the mashup input definition. For example, when only the controller input
    	// holds "Y", "Y" is stored.
    	if(SCUIUtils.isVoid(retrieveDefaultCustomerPaymentMethod)){
    		if(!SCUtil.isVoid(uiContext.getRequest().getAttribute("scControllerInput"))){
    			retrieveDefaultCustomerPaymentMethod = ((Element)uiContext.getRequest().getAttribute("scControllerInput")).getAttribute("RetrieveDefaultCustomerPaymentMethod");
    		}
    		if(SCUIUtils.isVoid(retrieveDefaultCustomerPaymentMethod)){
        		Element mashupInputDefinition = SCCSMashupUtils.getMashupInputDefinition(mashupMetaData);
            	if(mashupInputDefinition!=null){    
            		retrieveDefaultCustomerPaymentMethod = SCXmlUtil.getAttribute(mashupInputDefinition,"RetrieveDefaultCustomerPaymentMethod");
            	}    		
    		}
    	}
    	if(SCUIUtils.isVoid(retrieveDefaultCustomerPaymentMethod)){
    		// "N" is the default, so massageOutput skips the capture call with no payment method
    		// unless a source asks for it.
    		retrieveDefaultCustomerPaymentMethod ="N" ;
    	}
		// The flag is stored under this mashup instance so that callCapturePaymentAPI can read it
		// back during massageOutput.
		SCCSMashupUtils.addAttributeToUIContext(uiContext, "getDefaultPaymentMethod", this, retrieveDefaultCustomerPaymentMethod);
		return inputEl;
	}	

}
