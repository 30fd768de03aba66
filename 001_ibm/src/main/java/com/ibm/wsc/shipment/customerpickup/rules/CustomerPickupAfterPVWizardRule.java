/*
 * Decides the wizard's next outcome from the request's "GoToResolution_input" element:
 * "Resolution" when its Action is "Resolution", otherwise "Summary".
 */
package com.ibm.wsc.shipment.customerpickup.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Element;

public class CustomerPickupAfterPVWizardRule implements
		ISCUIWizardRule {

	public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {
		
		Element elemResolution = (Element)uiContext.getRequest().getAttribute("GoToResolution_input");
		// isVoid is checked first, so a request without the element goes to Summary; any other
		// Action value, including an empty one, does the same.
		if(!SCUtil.isVoid(elemResolution) && SCUtil.equals(SCXmlUtil.getAttribute(elemResolution, "Action"), "Resolution"))
			return "Resolution"; // Go to Resolution
		else
			return "Summary"; // Go to Summary
	}

}
