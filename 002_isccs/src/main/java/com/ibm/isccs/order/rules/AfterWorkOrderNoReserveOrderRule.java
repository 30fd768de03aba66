package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Sends the wizard to the fulfillment summary when any order line is PICK or SHP; otherwise it
 * goes to payment.
 */
public class AfterWorkOrderNoReserveOrderRule implements ISCUIWizardRule{

	@Override
	public String execute(SCUIWizardRuleContext context,SCUIContext ctx) {
		boolean hasShpOrPickLines = false;


		Element orderDetails = callXAPIMashup("showFulfillmentSummary_getCompleteOrderDetails", null, ctx);
		// Null order details leave the flag false, so the wizard goes to payment.
		if (!SCUtil.isVoid(orderDetails)) {
			Element orderLines = SCXmlUtil.getChildElement(orderDetails, "OrderLines");
			Iterator<Element> it = SCXmlUtil.getChildren(orderLines);
			while(it.hasNext()){
				Element orderLineElem = it.next();
				String delMethod = orderLineElem.getAttribute("DeliveryMethod");
				// The comparison is exact and case-sensitive. A missing attribute gives an empty
				// string and never matches.
				if(delMethod.equals("PICK") || delMethod.equals("SHP")){
					//At least one line has delivery method PICK/SHP, go to the Fulfillment Summary screen
					hasShpOrPickLines = true;
					break;
				}
			}
		}		
		//Lines with delivery method PICK or SHP go to the Fulfillment Summary,
		//otherwise continue to the payment screen
		if(hasShpOrPickLines){
			return "GoToFulfillmentSummary";
		}
		else{
			return "GoToPayment";
		}
		}
	
	protected Element callXAPIMashup(String mashupId,Element input,SCUIContext ctx){
		return (Element)SCUIMashupHelper.invokeMashup(mashupId, input, ctx);		
	}

}
