/*
 * Chooses the step after a cancel or return from the order model stored on the request. An order
 * whose ExchangeOrders holds an ExchangeOrder goes to "CancelExchange"; every other case returns
 * "Payment". IsExchangeFlow is set on the UI context only in two branches: N when ExchangeOrders
 * is absent, Y for an exchange.
 */
package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Element;

public class CancelReturnWizardRule implements ISCUIWizardRule {

	public String execute(SCUIWizardRuleContext context,SCUIContext ctx) {

		Element elemOrder = (Element)ctx.getRequest().getAttribute("wizardOrderModel_output");
		if(!SCUtil.isVoid(elemOrder)){
			Element exchangeOrdersElem = SCXmlUtil.getChildElement(elemOrder,"ExchangeOrders");		
			if(SCUtil.isVoid(exchangeOrdersElem)){
				ctx.setAttribute("IsExchangeFlow","N");
				return "Payment";			
			}
			else{
				Element exchangeOrderElem = SCXmlUtil.getChildElement(exchangeOrdersElem, "ExchangeOrder");
				if(!SCUtil.isVoid(exchangeOrderElem)){
					ctx.setAttribute("IsExchangeFlow","Y");
					return "CancelExchange";
				}
				else{
					// When ExchangeOrders is present but empty, IsExchangeFlow is not written
					// here.
					return "Payment";    
				} 
			}
		}
		return "Payment";
	}

}
