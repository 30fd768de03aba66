/*
 * Picks the next wizard page after the fulfillment summary from action elements placed on the
 * request. A GoToGiftOptions_input element with Action GiftOptions is checked first and wins.
 * Otherwise a GoToAppointment_input element with Action Appointment generates work orders and
 * leads to GoToWorkOrder. Anything else, including absent elements, leads to PaymentConfirmation.
 */
package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Element;

public class RescheduleAppointmentAfterFSWizardRule implements ISCUIWizardRule {
	public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {
		Element elemGiftOptions = (Element) uiContext.getRequest().getAttribute("GoToGiftOptions_input");

		if(!SCUtil.isVoid(elemGiftOptions) && SCUtil.equals(SCXmlUtil.getAttribute(elemGiftOptions, "Action"), "GiftOptions")) {
			return "GiftOptions";
		}

		Element elemGoToAppointment = (Element) uiContext.getRequest().getAttribute("GoToAppointment_input");

		if(!SCUtil.isVoid(elemGoToAppointment) && SCUtil.equals(SCXmlUtil.getAttribute(elemGoToAppointment, "Action"), "Appointment")) {
			// The generation mashup runs before GoToWorkOrder is returned, and its output is
			// discarded.
			callXAPIMashup("createOrder_generateWorkOrder", null, uiContext);
			return "GoToWorkOrder";
		}
		return "PaymentConfirmation";
	}

	protected Element callXAPIMashup(String mashupId, Element input, SCUIContext uiContext) {
		return ((Element) SCUIMashupHelper.invokeMashup(mashupId, input, uiContext));
	}
}
