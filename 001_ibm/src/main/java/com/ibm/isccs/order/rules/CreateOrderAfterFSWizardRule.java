package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This is the rules class getting used to determine the next wizard step in the Add Item wizard in the FulfillmentSummary screen.
 * This is meant for running the validate Item for Ordering API. If this API returns errors, we return the "AddItems" i.e it stays
 * on the same screen. If no error is returned, we proceed to the next wizard step.
 */

public class CreateOrderAfterFSWizardRule implements ISCUIWizardRule {

	/**
	 * This is the execute method which gets invoked for evaluating the rule. If gift options were requested it returns
	 * "GiftOptions". Otherwise the rule checks if errors are returned when the validateItemForOrdering mashup is invoked.
	 * If there are errors we return "AddItems" else "PaymentConfirmation".
	 */

	public String execute(SCUIWizardRuleContext wizardRuleContext,SCUIContext uiContext) {
		// Gift options are checked first, so when they are requested the validation mashup is
		// never invoked and the wizard goes to GiftOptions whatever the item errors.
		String result = null;
		Element elemGiftOptions = (Element) uiContext.getRequest().getAttribute("GoToGiftOptions_input");
		if (!SCUtil.isVoid(elemGiftOptions) && SCUtil.equals(SCXmlUtil.getAttribute(elemGiftOptions, "Action"), "GiftOptions")) {
			result = "GiftOptions";
			return result;
		}

		Element elemInput = (Element) uiContext.getRequest().getAttribute("scControllerInput");

		// The outcome rests only on this mashup's OrderLines output. A missing or empty OrderLines
		// element counts as no errors and leads to PaymentConfirmation.
		Element outValidate = callXAPIMashup("fulfillmentSummary_validateItemForOrdering", null, uiContext);
		boolean hasError = false;
		Element orderLines = SCXmlUtil.getChildElement(outValidate, "OrderLines");
		if (orderLines != null) {
			Iterator it = SCXmlUtil.getChildren(orderLines);

			while (it.hasNext()) {
				Element orderLine = (Element) it.next();
				Element errors = SCXmlUtil.getChildElement(orderLine, "Errors");
				List<Element> error = SCXmlUtil.getChildrenList(errors);
				// One line with at least one child under Errors is enough to keep the user on
				// AddItems, and the remaining lines are not inspected.
				if (!error.isEmpty()) {
					hasError = true;
					break;
				}

			}
		}
		if (!hasError) {
			result = "PaymentConfirmation";
		} else {

			result = "AddItems";

		}
		return result;

	}

	/**
	 * Invokes the mashup/service for the outcome expected
	 * 
	 * @param mashupId
	 *            The string that identifies the mashup to be invoked.
	 * @param inputElement
	 *            Input element for the mashup.
	 * @param wizardContext
	 *            The UI context.
	 * @return outputElement
	 */
	protected Element callXAPIMashup(String mashupId, Element inputElement, SCUIContext wizardContext) {
		// The cast fails with a ClassCastException if the mashup returns something other than an
		// Element.
		return (Element) SCUIMashupHelper.invokeMashup(mashupId, inputElement, wizardContext);
	}

}
