package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * This is the rules class getting used to determine the next wizard step out of the Add Address and the Filling the Payment tab step in 
 * the Create Order wizard. This rule looks at the RuleSetValue of the show customer search rule.
 * Based on the value and the order details, it returns Yes or No. 'Yes' represents navigating to Add Address page whereas 'No' tells to navigate
 * to the next step in the wizard that is 'Filling Payment' tab.
 */

public class CreateOrderShowAddressRule implements ISCUIWizardRule {

	/**
	 * This is the execute method which gets invoked for evaluating the rule. The address page is shown when the order has no
	 * bill-to customer and either the customer was not skipped or some line is shipped.
	 */
	public String execute(SCUIWizardRuleContext wizardRuleContext,SCUIContext uiContext) {
		
		
		String result = null;
		
		Element showCustSearchRuleOutput = callXAPIMashup("orderEntry_getShowCustSearchRuleDetails", null, uiContext);
		
		String showCustomerSearch = SCXmlUtil.getAttribute(showCustSearchRuleOutput, "RuleSetValue");
		
		// Only a RuleSetValue of exactly Y can lead to the address page. Any other value,
		// including empty, returns No without loading the order details.
		if(SCUtil.equals(showCustomerSearch, "Y") == true){
			
			boolean showAddAddress = false;
		
		Element orderDetails = (Element)SCUIMashupHelper.invokeMashup("showAddressRule_getCompleteOrderDetails", null, uiContext);
		
		String billtoID = orderDetails.getAttribute("BillToID");
		
		// An order that already has a bill-to customer never needs the address page.
		if (YFCCommon.isVoid(billtoID)){
			
			Element skipCustomerInput = (Element) uiContext.getAttribute("SkipCustomer_input");
			String action = "";
			if (YFCCommon.isVoid(skipCustomerInput)){
				action = "";
			} else {
				action = skipCustomerInput.getAttribute("Action");
			}
			
			// After the customer step was skipped, the address page is needed only if some line
			// ships with DeliveryMethod SHP. Orders with no shipped line, or no lines at all, go
			// on to payment.
			if (YFCCommon.equals(action, "SkipCustomer")) {
				
				String deliveryMethod = "";
				Element linesElem = SCXmlUtil.getChildElement(orderDetails, "OrderLines");
				
				ArrayList<Element> orderLines = SCXmlUtil.getChildren(linesElem,"OrderLine");

				for (Iterator<Element> orderLineIterator = orderLines.iterator(); orderLineIterator.hasNext();) {

					Element orderLine = orderLineIterator.next();

					deliveryMethod = orderLine.getAttribute("DeliveryMethod");

					if (YFCCommon.equals(deliveryMethod, "SHP")) {
						
						showAddAddress = true;
						
						break;
					}
				}
				
				} else {
					
					// The customer was not skipped and the order has no bill-to, so the address
					// must be entered.
					showAddAddress = true;
				}
			}
		
	
		if (showAddAddress == true){
			
			result = "Yes";		
		}
		
		else {
			
			result = "No";
		}
		
		} else {
			
			result = "No";
		}
		
		return result;
	}

	 protected Element callXAPIMashup(String mashupId,
			Element inputElement, SCUIContext wizardContext) {
		  return (Element)SCUIMashupHelper.invokeMashup(mashupId, inputElement, 
				  wizardContext);
	}
}
