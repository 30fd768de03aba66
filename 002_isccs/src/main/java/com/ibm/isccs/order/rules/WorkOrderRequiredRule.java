/*
 * Decides whether the create-order wizard needs a work order step. isShipToAddressPresent, fed by
 * getCompleteOrderDetailsInput, first sends orders without a PersonInfoShipTo to showAddressEntry.
 * After that, work orders are generated, and when the result holds a WorkOrder the work order list
 * is fetched and checked. The method then returns "Yes" or "No".
 */
package com.ibm.isccs.order.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Element;

public class WorkOrderRequiredRule implements ISCUIWizardRule {
	public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {
		// Stays "No" when a mashup output is void, no WorkOrder was generated, the list reports
		// zero records, or every listed status contains 1600.
		String returnValue = "No";
		
		boolean isAddressPresent = isShipToAddressPresent(uiContext);
		
		if(!isAddressPresent)
			return "showAddressEntry";
		
		Element eOrder = callXAPIMashup("createOrder_generateWorkOrder", null, uiContext);

		if (!SCUtil.isVoid(eOrder)){
			Element eWorkOrders = SCXmlUtil.getChildElement(eOrder, "WorkOrders");
			if(!SCUtil.isVoid(eWorkOrders)){
				Element eWorkOrder = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(eOrder, "WorkOrders"), "WorkOrder");
				if(!SCUtil.isVoid(eWorkOrder)){
					// eWorkOrders is reused to hold the list mashup's output; the generated
					// WorkOrders element is not read again.
					eWorkOrders = callXAPIMashup("createOrderWizard_getWorkOrderList", null, uiContext);

					if(!SCUtil.isVoid(eWorkOrders)){
						// A missing TotalNumberOfRecords counts as 0 and skips the scan. Example:
						// listed statuses 1600 and 1100 give "Yes" from the second entry.
						if(SCXmlUtil.getIntAttribute(eWorkOrders, "TotalNumberOfRecords", 0) > 0){
							for(Element eWOOut: SCXmlUtil.getChildrenList(eWorkOrders)) {
								// any work order whose status does not contain 1600 makes the work order step required
								if(!eWOOut.getAttribute("Status").contains("1600")){
									returnValue = "Yes";
									break;
								}
							}
						}
					}
				}
			}
		}
		return returnValue;
	}

	protected Element callXAPIMashup(String mashupId, Element input, SCUIContext uiContext) {
		return ((Element) SCUIMashupHelper.invokeMashup(mashupId, input, uiContext));
	}

	protected boolean isShipToAddressPresent(SCUIContext uiContext) {
		boolean isAddressPresent = false;

		// When the request has no controller input, this input is null, so the details mashup is
		// skipped and no address is reported.
		Element eInput = getCompleteOrderDetailsInput(uiContext);
		if(!SCUtil.isVoid(eInput)) {
			Element eOutput = callXAPIMashup("orderEntryShowAddress_getCompleteOrderDetails", eInput, uiContext);
			if(!SCUtil.isVoid(eOutput)) {
				Element ePersonInfoShipTo = SCXmlUtil.getChildElement(eOutput, "PersonInfoShipTo");
				if(!SCUtil.isVoid(ePersonInfoShipTo)) {
					isAddressPresent = true;
				} 
			}
		}
		return isAddressPresent;
	}

	protected Element getCompleteOrderDetailsInput(SCUIContext uiContext) {
		Element eInput = null;
		// Only the OrderHeaderKey of the controller input is copied into a new Order element.
		if(!SCUtil.isVoid(uiContext.getRequest().getAttribute("scControllerInput"))) {
			Element elemInput = (Element) uiContext.getRequest().getAttribute("scControllerInput");
			String sOrderHeaderKey = elemInput.getAttribute("OrderHeaderKey");
			eInput = SCXmlUtil.createDocument("Order").getDocumentElement();
			eInput.setAttribute("OrderHeaderKey", sOrderHeaderKey);
		}
		return eInput;
	}
}
