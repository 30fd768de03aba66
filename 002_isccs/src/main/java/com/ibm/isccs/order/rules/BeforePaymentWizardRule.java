package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Element;

/**
 * Chooses between customer identification and payment confirmation before payment. A rule value of
 * N from the customer search rule mashup goes straight to PaymentConfirmation. Otherwise a
 * NoCustomer action, or a controller input with a BillToID, also leads there. Only a controller
 * input that lacks a BillToID sends the user to CustomerIdentification.
 */
public class BeforePaymentWizardRule implements ISCUIWizardRule {
    public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {
    	Element showCustSearchRuleOutput = callXAPIMashup("orderEntry_getShowCustSearchRuleDetails", null, uiContext);    	
    	String showCustomerSearch = SCXmlUtil.getAttribute(showCustSearchRuleOutput, "RuleSetValue");
    	
    	// Any value other than N, including a missing RuleSetValue, goes on to check the request.
    	if (SCUtil.equals(showCustomerSearch, "N")) {
    		return "PaymentConfirmation";
    	}
    	
    	// Both inputs are request attributes, and either may be absent.
    	Element controllerInput = (Element)uiContext.getRequest().getAttribute("scControllerInput");		
		Element noCustomer_input = (Element)uiContext.getRequest().getAttribute("NoCustomer_input");
		
		if (!SCUtil.isVoid(noCustomer_input)){
			String action = SCXmlUtil.getAttribute(noCustomer_input, "Action");
			if(SCUtil.equals(action, "NoCustomer")) {
				return "PaymentConfirmation";
			}
		}
		
		// With no controller input at all, the rule falls through to PaymentConfirmation.
		if (!SCUtil.isVoid(controllerInput)) {			
			if (SCUtil.isVoid(SCXmlUtil.getAttribute(controllerInput, "BillToID"))) {	
				return "CustomerIdentification";
			} else {
				return "PaymentConfirmation";
			}
		}

        //NOTE: return the resultNodeName that matches the definition in property 
        return "PaymentConfirmation";
    }

    protected Element callXAPIMashup(String mashupId, Element input, SCUIContext uiContext) {
        return (Element) SCUIMashupHelper.invokeMashup(mashupId,input,uiContext);
    }

}
