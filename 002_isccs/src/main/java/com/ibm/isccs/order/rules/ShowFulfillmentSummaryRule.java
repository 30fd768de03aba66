/*
 * Routes the wizard to the fulfillment summary or to payment, depending on how the order's lines
 * are delivered. execute first sets the order key and exchange flag fields from the request's
 * controller input. getOrderDetailsInput turns that key into the details mashup input, and any
 * line delivered by PICK or SHP selects GoToFulfillmentSummary. Otherwise a reservation rule is
 * evaluated, the large order value mashup runs when that rule is true, and GoToPayment is
 * returned.
 */
package com.ibm.isccs.order.rules;

import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import java.util.Iterator;

import org.w3c.dom.Element;

public class ShowFulfillmentSummaryRule implements ISCUIWizardRule {
	/**
	 * Set by execute and read by getOrderDetailsInput. When the request has no controller input,
	 * the value left by an earlier execute call on this instance is used, or null on the first
	 * call.
	 */
	private String sOrderHeaderKey = null;
	
	private boolean isExchangeOrder = false;
	
	public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {
		if(!SCUtil.isVoid(uiContext.getRequest().getAttribute("scControllerInput"))) {
			Element elemInput = (Element) uiContext.getRequest().getAttribute("scControllerInput");
			
			Element elemExchangeOrder = SCXmlUtil.getChildElement( 
				SCXmlUtil.getChildElement(elemInput, "ExchangeOrders", true), "ExchangeOrder" );
			// An ExchangeOrder under ExchangeOrders makes its key the order to inspect; otherwise
			// the key comes straight from the controller input.
			if( !SCUtil.isVoid(elemExchangeOrder) ) {
				sOrderHeaderKey = elemExchangeOrder.getAttribute("OrderHeaderKey");
				isExchangeOrder = true;
			} else { // not an exchange order
				sOrderHeaderKey = elemInput.getAttribute("OrderHeaderKey");
				isExchangeOrder = false;
			}
		}
		boolean hasShpOrPickLines = false;
		Element eInput = getOrderDetailsInput();
		Element orderDetails = callXAPIMashup("showFulfillmentSummary_getCompleteOrderDetails", eInput, uiContext);
		if(!SCUtil.isVoid(orderDetails)){
			Element orderLines = SCXmlUtil.getChildElement(orderDetails, "OrderLines");
			Iterator<Element> it = SCXmlUtil.getChildren(orderLines);
			while(it.hasNext()) {
				Element orderLineElem = it.next();
				String delMethod = orderLineElem.getAttribute("DeliveryMethod");
				// One PICK or SHP line is enough, so the scan stops there. Void details, or lines
				// with only other methods such as DEL, fall through to the payment branch.
				if(delMethod.equals("PICK") || delMethod.equals("SHP")) {
					hasShpOrPickLines = true;
					break;
				}
			}
		}
		if(hasShpOrPickLines) {
			return "GoToFulfillmentSummary";
		} else {
			// RULE TO check for Large Order Volume 
			
			// create document
			Element rulesElem = SCXmlUtil.createDocument("Rules").getDocumentElement();
			// The key is taken from the fetched details, or from sOrderHeaderKey when they are void.
			rulesElem.setAttribute("OrderHeaderKey", SCUtil.isVoid(orderDetails) ? sOrderHeaderKey : orderDetails.getAttribute("OrderHeaderKey"));
			
			// exchange orders evaluate the reservation rule for the sales order document type
			Element ruleElemForReserveOrder = null;
			if(isExchangeOrder) {
				ruleElemForReserveOrder = SCXmlUtil.createDocument("Rules").getDocumentElement();
				
				String documentType = SCCSMashupUtils.getSalesOrderType(uiContext);
				ruleElemForReserveOrder.setAttribute("DocumentType", documentType);
			}
			// Non-exchange orders pass a null input to the rule mashup.
			Element reservationRuleOutput = callXAPIMashup("fulfillmentSummary_reservation_required", ruleElemForReserveOrder, uiContext);
			
			if(!SCUtil.isVoid(reservationRuleOutput) && 
					SCXmlUtil.getBooleanAttribute(reservationRuleOutput, "RuleSetValue")){
				
				callXAPIMashup("fulfillmentSummary_getLargeOrderValueForReserveOrder", rulesElem, uiContext);	
			}
			return "GoToPayment";
		}
	}

	private Element getOrderDetailsInput() {
		Element eInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		eInput.setAttribute("OrderHeaderKey", sOrderHeaderKey);
		return eInput;
	}

	protected Element callXAPIMashup(String mashupId, Element input, SCUIContext uiContext) {
		return (Element) SCUIMashupHelper.invokeMashup(mashupId, input, uiContext);
	}
}
