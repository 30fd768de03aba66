/*
 * Decides where the wizard goes after items are added. The default is "FulfillmentSummary", and it
 * returns "Storefront" only when the request carries a GoToStorefront_input element whose Action
 * is "Storefront".
 */
package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Element;

public class CreateOrderAfterAddItemRule implements ISCUIWizardRule{

	@Override
	public String execute(SCUIWizardRuleContext context,SCUIContext ctx) {
		String returnValue = "FulfillmentSummary";
		Element elemStorefront = (Element)ctx.getRequest().getAttribute("GoToStorefront_input");
		
		// A missing request attribute, or any other Action value, keeps the FulfillmentSummary
		// default.
		if(!SCUtil.isVoid(elemStorefront) 
				&& SCUtil.equals(SCXmlUtil.getAttribute(elemStorefront, "Action"), 
						"Storefront"))
		{
			returnValue = "Storefront";
		}

		return returnValue;
	}

}
