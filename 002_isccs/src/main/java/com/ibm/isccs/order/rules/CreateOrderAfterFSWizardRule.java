package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class CreateOrderAfterFSWizardRule implements ISCUIWizardRule {
    public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {
    	// The gift options request is checked before any mashup call, so it takes priority over
    	// line validation.
    	Element elemGiftOptions =  (Element) uiContext.getRequest().getAttribute("GoToGiftOptions_input"); 
		if (!SCUtil.isVoid(elemGiftOptions)) {
			String action = SCXmlUtil.getAttribute(elemGiftOptions, "Action");
			if(SCUtil.equals(action, "GiftOptions")) {
				return "GiftOptions";
			}
		}

		Element inputForGetCompleteOrderLineList = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
		inputForGetCompleteOrderLineList.setAttribute("MaximumRecords", "1");//we just need to check if there are any valid records
		Element outputTotalLineList = callXAPIMashup("largeOrder_getCompleteOrderLineList", inputForGetCompleteOrderLineList, uiContext);
		// Only a nonzero TotalLineList leads to revalidation below. A zero count returns AddItems.
		int totalNumberOfRecords  = SCXmlUtil.getIntAttribute(outputTotalLineList, "TotalLineList");
		
		//IF order line selected  (check using api call getCompleteOrderLineList on Order)
		//then need to revalidate the order line to see if there is any error
		//get the values and determine which path to take
    	if (!SCUIUtils.isVoid(totalNumberOfRecords) && 
				(SCUIUtils.isVoid(totalNumberOfRecords) || totalNumberOfRecords != 0)) {
            
    	
    		Element elemInput = (Element)uiContext.getRequest().getAttribute("scControllerInput");
    		
			Element outValidate = callXAPIMashup("fulfillmentSummary_validateItemForOrdering", null, uiContext);
			
			boolean hasError = false;
			Element orderLines = SCXmlUtil.getChildElement(outValidate, "OrderLines");
			
			// hasError turns true at the first line whose Errors element has a child. A missing
			// OrderLines element counts as no error.
			if (orderLines != null) {
				for (final Iterator<Element> it = SCXmlUtil.getChildren(orderLines); it.hasNext();) {
					Element orderLine = it.next();
					Element errors = SCXmlUtil.getChildElement(orderLine, "Errors");
					List<Element> error = SCXmlUtil.getChildrenList(errors);
					if (!error.isEmpty()) {
						hasError = true;
						break;
					}
				}
			}
			
			// PaymentConfirmation is reached only when no line reported an error; otherwise the
			// wizard stays on AddItems.
			if(!hasError) {
				return "PaymentConfirmation";
			}
			return "AddItems";
        }

        //NOTE: return the resultNodeName that matches the definition in property 
        return "AddItems";

    }

    protected Element callXAPIMashup(String mashupId, Element input, SCUIContext uiContext) {
        return (Element) SCUIMashupHelper.invokeMashup(mashupId,input,uiContext);
    }

}
