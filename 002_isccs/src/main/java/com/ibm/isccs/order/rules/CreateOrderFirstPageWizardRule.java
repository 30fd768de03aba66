package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRuleHolder;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Chooses the first page of order entry as a numbered result node. If the controller input
 * contains any ItemList, the customer search rule picks 2 for Y and 3 otherwise. Without items, Y
 * defers to a second rule mashup whose RuleSetValue is returned as is, and any other value gives
 * 3. getInputElement, which reads the first namespace's model, is not used by execute.
 */
public class CreateOrderFirstPageWizardRule implements ISCUIWizardRule {
    public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {
    	
    	// The controller input must be present, because getElementsByTagName is called on it
    	// directly.
    	Element elemInput = (Element)uiContext.getRequest().getAttribute("scControllerInput");
    	
    	Element showCustSearchRuleOutput = callXAPIMashup("orderEntry_getShowCustSearchRuleDetails", null, uiContext);    	
    	String showCustomerSearch = SCXmlUtil.getAttribute(showCustSearchRuleOutput, "RuleSetValue");
		
		// getElementsByTagName searches all descendants, so an ItemList nested at any depth
		// counts.
		NodeList eItemList = elemInput.getElementsByTagName("ItemList");
		
		if (eItemList != null && eItemList.getLength() > 0) {
			if (SCUtil.equals(showCustomerSearch, "Y")) {
				return "2";
			} else {
				return "3";
			}
			
		} else {
			if (SCUtil.equals(showCustomerSearch, "Y")){
				Element outEl = callXAPIMashup("orderEntryFirstPage_getRuleDetails", null, uiContext);
				return outEl.getAttribute("RuleSetValue");
			} else {
				return "3";
			}
		}
	
    }

    protected Element callXAPIMashup(String mashupId, Element input, SCUIContext uiContext) {
        return (Element) SCUIMashupHelper.invokeMashup(mashupId,input,uiContext);
    }

    protected Element getInputElement(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {
    	ISCUIWizardRuleHolder ruleHolder = wizardRuleContext.getRuleHolder();    	
        ArrayList namespaces = ruleHolder.getNamespaces();
        Element inputEl = null;
        // With no namespaces configured, the method returns null.
        if (namespaces.size()>0) {
        	inputEl = (Element) wizardRuleContext.getNamespaceModelMap().get(namespaces.get(0));
        }
		return inputEl;
	}

}
