package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.utils.SCUIWizardUtils;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;
import com.yantra.yfc.util.YFCCommon;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Decides whether order entry shows the add address step, returning Yes or No. It returns
 * validationFailed, after cancelling the next step, when item validation returns OrderLines. The
 * address is considered only when the customer search rule is Y. Then an order with a BillToID
 * gives No, and an order without one gives Yes, unless the SkipCustomer action was used; in that
 * case Yes depends on whether the order has shipping lines.
 */
public class CreateOrderShowAddressRule implements ISCUIWizardRule {
    public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {
    	Element vItemOrderOutput = callXAPIMashup("additems_validateItemForOrdering", null, uiContext);
    	Element eLines = SCXmlUtil.getChildElement(vItemOrderOutput, "OrderLines");
    	if(!SCUtil.isVoid(eLines)) {
			SCUIWizardUtils.cancelNextForWizard(uiContext);
			return "validationFailed";
    	}
    	
    	// Reached only when validation returned no OrderLines.
    	Element showCustSearchRuleOutput = callXAPIMashup("orderEntry_getShowCustSearchRuleDetails", null, uiContext);    	
    	String showCustomerSearch = SCXmlUtil.getAttribute(showCustSearchRuleOutput, "RuleSetValue");
		
		if (SCUtil.equals(showCustomerSearch, "Y")){
			boolean showAddAddress = false;
			
			// fetch the order details to check for a bill to customer
			Element orderDetails = (Element) SCUIMashupHelper.invokeMashup("showAddressRule_getCompleteOrderDetails", 
					null, uiContext);
			
			// check if skipCustomer is clicked
	    	String billtoID = orderDetails.getAttribute("BillToID");
	    	if(YFCCommon.isVoid(billtoID)) {
		    	// Read from the UI context attributes, not the request. A missing element yields
		    	// an empty action, which counts as not skipped.
		    	Element skipCustomerInput = (Element)uiContext.getAttribute("SkipCustomer_input");
		    	String action = YFCCommon.isVoid(skipCustomerInput) ? "" : skipCustomerInput.getAttribute("Action");
		    	
		    	if(YFCCommon.equals(action, "SkipCustomer")) {
		    		// check for shipping lines only if skipCustomer is clicked
		    		showAddAddress = hasShippingLines(showAddAddress, uiContext);
		    	} else {
		    		//if customer is not selected and skipCustomer is not clicked, then show address
		    		showAddAddress = true;
		    	}
	    	}
			
			if(showAddAddress) {
				return "Yes";
			} else {
				return "No";
			}
		} else {
			return "No";
		}
    }
    
	/**
	 * The flag passed in is returned unchanged when the mashup returns nothing; otherwise it
	 * becomes true only if at least one OrderLine child exists. The caller passes false, so an
	 * empty result gives No.
	 */
	private boolean hasShippingLines(boolean showAddAddress, SCUIContext uiContext) {
		Element elemOrderLineList = (Element) SCUIMashupHelper.invokeMashup("checkForShippingLines", null, uiContext);
		
		if(!SCUtil.isVoid(elemOrderLineList)) {
			List <Element > eLines = SCXmlUtil.getChildren(elemOrderLineList, "OrderLine");
			showAddAddress=(eLines.size()>0);
		}
		return showAddAddress;
	}
	
    protected Element callXAPIMashup(String mashupId, Element input, SCUIContext uiContext) {
        return (Element) SCUIMashupHelper.invokeMashup(mashupId,input,uiContext);
    }    
}
