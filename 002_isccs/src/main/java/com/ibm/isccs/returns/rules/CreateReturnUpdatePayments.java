/*
 * Wizard rule that returns the step chosen by CreateOrderAfterFSWizardRule unchanged. Only when
 * that step is PaymentConfirmation does it first call the computeRefundPayments mashup for the
 * OrderHeaderKey in scControllerInput.
 */
package com.ibm.isccs.returns.rules;

import com.ibm.isccs.order.rules.CreateOrderAfterFSWizardRule;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wrapper for the CreateOrderAfterFSWizardRule rule which computes the refund payments
 */
public class CreateReturnUpdatePayments extends CreateOrderAfterFSWizardRule 
{
	@Override
	public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext)
	{
		String sOutput = super.execute(wizardRuleContext, uiContext);
		
		if (SCUtil.equals(sOutput, "PaymentConfirmation")) {
		
			Element elemInput = (Element)uiContext.getRequest().getAttribute("scControllerInput");
			Document docInApi = SCXmlUtil.createDocument("Order");
            Element eOrder = docInApi.getDocumentElement();
            eOrder.setAttribute("OrderHeaderKey", elemInput.getAttribute("OrderHeaderKey"));
			// The mashup's output is not read; the step returned is the parent's either way.
			callXAPIMashup("createReturn_computeRefundPayments", eOrder, uiContext);
		}
		
		return sOutput;
	}
}
