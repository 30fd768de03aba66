package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.utils.SCUIWizardUtils;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Element;

/**
 * Decides whether order entry shows customer identification. If validation returns OrderLines, the
 * next step is cancelled and the result is validationFailed. A NoCustomer action in the UI
 * context's NoCustomer_input yields No, and every other case yields Yes.
 */
public class CreateOrderShowCustomerIdentificationRule implements ISCUIWizardRule {
    public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {
    	String returnValue = "Yes";
    	
    	// Validation runs before the customer check, so a failed validation wins even when
    	// NoCustomer was chosen.
    	Element vItemOrderOutput = callXAPIMashup("additems_validateItemForOrdering", null, uiContext);
    	Element eLines = SCXmlUtil.getChildElement(vItemOrderOutput, "OrderLines");
    	if(!SCUtil.isVoid(eLines)) {
			SCUIWizardUtils.cancelNextForWizard(uiContext);
			return "validationFailed";
    	}
    	
        // The element comes from the UI context attributes. When it is missing or carries another
        // action, the default Yes stands.
        Element noCustomerInput = (Element) uiContext.getAttribute("NoCustomer_input");

        if (!SCUtil.isVoid(noCustomerInput)) {
			String action = noCustomerInput.getAttribute("Action");
			if ("NoCustomer".equals(action)) {
		        returnValue = "No";
				return returnValue;
			}
		}
		
	    return returnValue;

    }

    protected Element callXAPIMashup(String mashupId, Element input, SCUIContext uiContext) {
        return (Element) SCUIMashupHelper.invokeMashup(mashupId,input,uiContext);
    }

}
