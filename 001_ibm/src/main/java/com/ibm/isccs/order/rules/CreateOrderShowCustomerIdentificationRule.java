package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Element;

/**
 * This is the rules class getting used to determine the next wizard step out of the Customer Identification page and the Add
 * Address step in the Create Order wizard. The page is invoked by default, however if the action is 'NoCustomer'
 * the rule doesn't show the customer search page but proceeds to the next page which is Add Address.
 */

public class CreateOrderShowCustomerIdentificationRule implements ISCUIWizardRule {

	/**
	 * This is the execute method which gets invoked for evaluating the rule.The rule simply checks if the action
	 * is NoCustomer, if yes, it returns a No which invokes the next step in the wizard which is Add Address
	 * else it returns a Yes which invokes the Customer identification page
	 */
	public String execute(SCUIWizardRuleContext wizardRuleContext,SCUIContext uiContext) {
		
		// The customer identification page is shown by default. Only an explicit NoCustomer action
		// skips it, and that action is read from the UI context rather than the request.
		String returnValue = "Yes";
		
		Element noCustomerInput = (Element) uiContext.getAttribute("NoCustomer_input");
		if (!SCUtil.isVoid(noCustomerInput)) {
			String action = noCustomerInput.getAttribute("Action");
			// The comparison is case-sensitive, and a missing Action attribute reads as empty and
			// never matches.
			if("NoCustomer".equals(action)) {
				returnValue = "No";
				return returnValue;
			}
		}
		return returnValue;
	}

}
