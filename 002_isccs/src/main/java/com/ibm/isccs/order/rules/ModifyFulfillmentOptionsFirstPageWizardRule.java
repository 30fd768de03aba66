/*
 * Decides which page follows the first fulfillment-options page by scanning the order's lines from
 * a details mashup. The first line whose ItemGroupCode is PS or DS, or whose DeliveryMethod is
 * DEL, triggers work order generation and a work order list lookup, and that list's record count
 * picks the page. Orders with no such line, including orders with no lines at all, go to
 * FulfillmentSummary.
 */
package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class ModifyFulfillmentOptionsFirstPageWizardRule implements ISCUIWizardRule {
	
	public String execute(SCUIWizardRuleContext wizardRuleContext,
			SCUIContext uiContext) {
		Element output = callXAPIMashup("changeFulfillmentWizardRule_getCompleteOrderDetails", null, uiContext);
		ArrayList<Element> lines = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(output, "OrderLines"), "OrderLine");
		Iterator<Element> lineItr = lines.iterator();
		Element line = null;
		while(lineItr.hasNext()) {
			line = lineItr.next();
			if(line.getAttribute("ItemGroupCode").equals("PS") ||
					line.getAttribute("ItemGroupCode").equals("DS") || 
					line.getAttribute("DeliveryMethod").equals("DEL")) {
				callXAPIMashup("createOrder_generateWorkOrder", null, uiContext);
				Element eleWorkOrders = callXAPIMashup("changeFulfillmentOptionsWizard_getWorkOrderList", null, uiContext);
				// The count is compared as text, so only an exact "0" leads to FulfillmentSummary;
				// a missing attribute reads as an empty string and leads to WorkOrderAppointments.
				if(eleWorkOrders.getAttribute("TotalNumberOfRecords").equals("0")) {
					return "FulfillmentSummary";
				} else {
					return "WorkOrderAppointments";
				}
			}
		}
		
		return "FulfillmentSummary";
	}

	protected Element callXAPIMashup(String mashupId, Element input,
			SCUIContext uiContext) {
		return ((Element) SCUIMashupHelper.invokeMashup(mashupId, input, uiContext));
	}
}
