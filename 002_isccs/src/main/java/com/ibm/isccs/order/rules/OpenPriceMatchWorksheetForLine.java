package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Element;

/**
 * If an order line is passed as an input, then navigate to the worksheet page,
 * otherwise navigate to the worksheet select line screen.
 */
public class OpenPriceMatchWorksheetForLine implements ISCUIWizardRule {

	@Override
	public String execute(SCUIWizardRuleContext context, SCUIContext uiContext) {
		
		Element controllerInput = (Element)uiContext.getRequest().getAttribute("scControllerInput");
		// Only a non-empty controller input that carries an OrderLineKey opens the worksheet. A
		// missing input or a missing key both lead to line selection.
		if(!SCUtil.isVoid(controllerInput) && 
				SCUtil.isVoid(controllerInput.getAttribute("OrderLineKey"))){
			return "OrderLineSelect";
		}else if(!SCUtil.isVoid(controllerInput)){
			return "Worksheet";
		}else{
			return "OrderLineSelect";
		}
	}
	
	protected Element callXAPIMashup(String mashupRefId, Element mashupInputEle,
			SCUIContext ctx) {
		return (Element)SCUIMashupHelper.invokeMashup(mashupRefId, mashupInputEle,
				ctx);
	}

}
