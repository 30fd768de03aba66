package com.ibm.isccs.returns.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Element;

/**
 * Wizard Rule: Determines whether the exchange order should be opened after payment
 */
public class OpenExchangeAfterPayment implements ISCUIWizardRule
{

    /**
     * Returns "true" if the openExchange_input request attribute has the Action openExchange, otherwise "false"
     */
    public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext)
    {
        // This is read from the request, not from the UI context. A missing element yields
        // "false", and Action must equal openExchange exactly.
        Element elemInput = (Element)uiContext.getRequest().getAttribute("openExchange_input");

		if (!SCUtil.isVoid(elemInput) && SCUtil.equals(elemInput.getAttribute("Action"),"openExchange"))
		{
			return "true";
		}
        return "false";       
    }
}
