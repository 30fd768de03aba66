/*
 * Picks one of two wizard outcomes from the request's "GoToItemScan_input" element:
 * "ItemScanMobile" only when that element's Action says so, and "UpdateHoldLocation" otherwise.
 */
package com.ibm.wsc.shipment.backroompick.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Element;

public class BackroomPickIsScanCompletedWizardRule implements
		ISCUIWizardRule {
	
	public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {	
		Element elemItemScanInput = (Element)uiContext.getRequest().getAttribute("GoToItemScan_input");
		
		// A missing element also leads to "UpdateHoldLocation", so the default path needs no
		// request attribute at all.
		if(SCUtil.isVoid(elemItemScanInput) || !(SCUtil.equals(SCXmlUtil.getAttribute(elemItemScanInput, "Action"), "ItemScanMobile")))
				return "UpdateHoldLocation";
		
		return "ItemScanMobile";
	}
}
