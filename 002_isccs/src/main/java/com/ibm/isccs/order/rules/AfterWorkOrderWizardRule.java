/*
 * Picks the next wizard step after work orders are handled. An explicit "Fulfillment" action on
 * the request goes straight to the fulfillment summary. Otherwise it loads the complete order
 * through a mashup and checks each order line's delivery method. Any SHP or PICK line sends the
 * wizard to the fulfillment summary, and all other orders go to payment confirmation.
 */
package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class AfterWorkOrderWizardRule implements ISCUIWizardRule{

	@Override
	public String execute(SCUIWizardRuleContext context,SCUIContext ctx) {

		// The request attribute is checked first, so an explicit Fulfillment action skips the
		// order-details mashup call entirely.
		Element elemGoToFulfillmentSummary = (Element)ctx.getRequest().getAttribute("GoToFulfillmentSummary_input");

		if(!SCUtil.isVoid(elemGoToFulfillmentSummary) && SCUtil.equals(SCXmlUtil.getAttribute(elemGoToFulfillmentSummary, "Action"), 
				"Fulfillment"))
		{
			return "FulfillmentSummary";
		}
		Element eOrder = callXAPIMashup("changeFulfillmentWizardRule_getCompleteOrderDetails", null, ctx);
	
		ArrayList<Element> orderLines = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(eOrder,"OrderLines"),"OrderLine");
		
		// The first SHP or PICK line decides the result, so an order whose OrderLines holds no
		// OrderLine elements falls through to PaymentConfirmation.
		for(Element orderLine:orderLines){
			if(orderLine.getAttribute("DeliveryMethod").equals("SHP") || orderLine.getAttribute("DeliveryMethod").equals("PICK")){
				return "FulfillmentSummary";
				
			}	
			
		}
		
		return "PaymentConfirmation";
	
}
	
	
	
	/**
	 * Protected, so a subclass can replace the mashup invocation; the mashup result is cast to
	 * Element.
	 */
	protected Element callXAPIMashup(String mashupId,Element input,SCUIContext ctx){
		return (Element)SCUIMashupHelper.invokeMashup(mashupId, input, ctx);
		
	}

}
