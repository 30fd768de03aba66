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
 * Decides the wizard step after exchange items are added. The order key comes from the request's
 * controller input, and the first ExchangeOrder's key is preferred over the root's. The validation
 * mashup is then asked about that order, and the rule stays on AddItems when any OrderLines come
 * back. The key travels through the instance field to getValidateItemForOrderingInput, so execute
 * must set it before the input is built.
 */
public class AfterAddExchangeItemsFirstWizardRule implements ISCUIWizardRule {
	/**
	 * Keeps the key between calls. When the request has no scControllerInput, it keeps its earlier
	 * value, which is null on a new instance.
	 */
	private String sOrderHeaderKey = null;
    public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {
        if (!SCUtil.isVoid(uiContext.getRequest().getAttribute("scControllerInput"))) {
			Element elemInput = (Element) uiContext.getRequest().getAttribute("scControllerInput");
			Element elemExchangeOrder = (SCXmlUtil.getChildElement(
					SCXmlUtil.getChildElement(elemInput, "ExchangeOrders", true), "ExchangeOrder"));
			if(!SCUtil.isVoid(elemExchangeOrder)){
				sOrderHeaderKey = elemExchangeOrder.getAttribute("OrderHeaderKey");
			}else{
			   sOrderHeaderKey = elemInput.getAttribute("OrderHeaderKey");
			}
        }
    	Element apiInput = getValidateItemForOrderingInput();
    	Element vItemOrderOutput = callXAPIMashup("additems_validateItemForOrdering", apiInput, uiContext);
    	Element eLines = SCXmlUtil.getChildElement(vItemOrderOutput, "OrderLines");
    	if(!SCUtil.isVoid(eLines)) {
			// A non-empty OrderLines result cancels the wizard's next step as well as routing back
			// to AddItems; otherwise the flow goes to FulfillmentSummary.
			SCUIWizardUtils.cancelNextForWizard(uiContext);
			//setting the resultNodeName so that next button will be disabled for AddItems also.
			return "AddItems";
    	}
        //NOTE: return the resultNodeName that matches the definition in property 
        return "FulfillmentSummary";

    }

	private Element getValidateItemForOrderingInput() {
		Element eInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		eInput.setAttribute("OrderHeaderKey", sOrderHeaderKey);
		return eInput;
	}
	
    protected Element callXAPIMashup(String mashupId, Element input, SCUIContext uiContext) {
        return (Element) SCUIMashupHelper.invokeMashup(mashupId,input,uiContext);
    }
    
}
