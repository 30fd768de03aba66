/*
 * After an address change, this rule generates work orders through one mashup. When the result
 * holds a WorkOrders/WorkOrder element, it then fetches the work order list through a second
 * mashup. It returns "WorkOrderAppointments" as soon as one listed work order has a Status not
 * containing "1600", and every other path ends at "FulfillmentSummary".
 */
package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Element;

public class ChangeOrderAddressAfterAddressChangeRule implements ISCUIWizardRule{

	@Override
	public String execute(SCUIWizardRuleContext context,SCUIContext ctx) {

		
			Element eOrder = callXAPIMashup("createOrder_generateWorkOrder", null, ctx);
			if (!SCUtil.isVoid(eOrder) && !SCUtil.isVoid(SCXmlUtil.getChildElement(eOrder, "WorkOrders"))
					&& !SCUtil.isVoid(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(eOrder, "WorkOrders"), "WorkOrder"))) 		
			{
				// The list is only fetched when generation produced a work order, so orders
				// needing none skip this call.
				Element eWorkOrders = callXAPIMashup("createOrderWizard_getWorkOrderList", null, ctx);

				// TotalNumberOfRecords defaults to 0 when absent, so a list without that count is
				// treated as empty.
				if (!SCUtil.isVoid(eWorkOrders) && SCXmlUtil.getIntAttribute(eWorkOrders, "TotalNumberOfRecords", 0) > 0) {
					for (Element eWorkOrder : SCXmlUtil.getChildrenList(eWorkOrders)) {
						// A work order with no Status attribute yields an empty string, which does
						// not contain "1600", so it leads to appointments.
						if (!eWorkOrder.getAttribute("Status").contains("1600"))
								return "WorkOrderAppointments";

					}

				}

			}

		return "FulfillmentSummary";
		
	}
	

	protected Element callXAPIMashup(String mashupId,Element input,SCUIContext ctx){
		return (Element)SCUIMashupHelper.invokeMashup(mashupId, input, ctx);
		
	}
}
