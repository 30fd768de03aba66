package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Element;

/**
 * Picks the step after fulfillment options change. A GoToGiftOptions_input request attribute whose
 * Action is GiftOptions leads to GiftOptions. Everything else, including a missing attribute or a
 * different action, leads to PaymentConfirmation.
 */
public class ChangeFulfillmentOptionWizardRule implements ISCUIWizardRule {
    public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {
    	Element elemGiftOptions =  (Element) uiContext.getRequest().getAttribute("GoToGiftOptions_input"); 
		if (!SCUtil.isVoid(elemGiftOptions)) {
			String action = SCXmlUtil.getAttribute(elemGiftOptions, "Action");
			if(SCUtil.equals(action, "GiftOptions")) {
				return "GiftOptions";
			}
		}
        //NOTE: return the resultNodeName that matches the definition in property 
        return "PaymentConfirmation";

    }

    /**
     * execute does not call this; being protected, it is available to subclasses and to code in
     * the same package.
     */
    protected Element callXAPIMashup(String mashupId, Element input, SCUIContext uiContext) {
        return (Element) SCUIMashupHelper.invokeMashup(mashupId,input,uiContext);
    }

}
