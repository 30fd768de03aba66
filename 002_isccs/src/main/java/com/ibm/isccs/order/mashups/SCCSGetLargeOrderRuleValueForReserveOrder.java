/*
 * Reads a large order rule, then decides whether to reserve an order. massageInput takes
 * OrderHeaderKey off the rule request and keeps it in the UI context. massageOutput reads it back,
 * counts the order's lines, and calls the reserve order mashup when the rule value is larger than
 * that count. massageInput must run on the same context before massageOutput, or the key read back
 * is null.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class SCCSGetLargeOrderRuleValueForReserveOrder extends
		SCCSBaseMashup {

	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		String orderHeaderKey = inputEl.getAttribute("OrderHeaderKey");
		// The key is moved out of the input so the rule request does not carry it, while
		// massageOutput can still find it.
		uiContext.setAttribute("OrderHeaderKey", orderHeaderKey);
		inputEl.removeAttribute("OrderHeaderKey");
		return inputEl;
	}
	
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);
		// RuleSetValue is read as an int and compared below with the line count.
		int ruleSetValue=SCXmlUtil.getIntAttribute(outEl, "RuleSetValue");
		Element outputReserveOrder=null;
		String orderHeaderKey=(String)uiContext.getAttribute("OrderHeaderKey");
		if (!SCUIUtils.isVoid(ruleSetValue)) {
			//Invoke API getCompleteOrderLineList to find the TotalLineList value

			Element inputForGetCompleteOrderDetails= SCXmlUtil.createDocument(
					"OrderLine").getDocumentElement();
			// This same OrderLine element, holding only OrderHeaderKey, is reused as the input to
			// the reserve call.
			inputForGetCompleteOrderDetails.setAttribute("OrderHeaderKey", orderHeaderKey);
			Element outputGetCompleteOrderDetails = (Element) SCUIMashupHelper
					.invokeMashup("largeOrder_getCompleteOrderLineList", inputForGetCompleteOrderDetails, uiContext);
			

			if (!SCUIUtils.isVoid(outputGetCompleteOrderDetails)) {

				int totalNumberOfRecords=SCXmlUtil.getIntAttribute(outputGetCompleteOrderDetails, "TotalLineList");
				if (!SCUIUtils.isVoid(totalNumberOfRecords)) {
					// Reserves only when both values are nonzero and the rule value is the larger.
					// RuleSetValue 50 with TotalLineList 12 reserves, while 50 with 60 does not.
					if (!(totalNumberOfRecords == 0) && (ruleSetValue > totalNumberOfRecords) && (!(ruleSetValue==0))) {
						
						outputReserveOrder = (Element) SCUIMashupHelper
								.invokeMashup("fulfillmentSummary_behavior_reserveOrder", inputForGetCompleteOrderDetails, uiContext);
					}

				}
			}
		}
		
		
		
		
		// The result is the reserve output, or null when no reservation was made. It is never the
		// rule output.
		return 	outputReserveOrder;
		
	}
}
