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
 * Routes the wizard after items are added. The validation mashup runs with no input element. An
 * OrderLines child in its result cancels the next step and keeps the user on AddItems; otherwise
 * the flow moves to FulfillmentSummary.
 */
public class AfterAddItemsFirstWizardRule implements ISCUIWizardRule {
    public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {
    	// No input element is passed, so unlike the exchange rule no order key from this rule
    	// reaches the mashup.
    	Element vItemOrderOutput = callXAPIMashup("additems_validateItemForOrdering", null, uiContext);
    	Element eLines = SCXmlUtil.getChildElement(vItemOrderOutput, "OrderLines");
    	if(!SCUtil.isVoid(eLines)) {
			SCUIWizardUtils.cancelNextForWizard(uiContext);
			//setting the resultNodeName so that next button will be disabled for AddItems also.
			return "AddItems";
    	}
        //NOTE: return the resultNodeName that matches the definition in property 
        return "FulfillmentSummary";

    }
	
    /**
     * Protected, so a subclass can override how mashups are invoked.
     */
    protected Element callXAPIMashup(String mashupId, Element input, SCUIContext uiContext) {
        return (Element) SCUIMashupHelper.invokeMashup(mashupId,input,uiContext);
    }
    
}
