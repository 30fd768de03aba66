/*
 * Returns the complete order line list with each line's return policy violations flattened. Input
 * passes through to the parent unchanged. On output, after the parent's processing, every line
 * gets a ReturnPolicyViolations element whose HasViolations flag is Y only when a violation with
 * status 1100, 1300 or 1500 was copied into it.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.order.mashups.SCCSGetCompleteOrderLineListMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * Order lines mashup that collects return policy violations per line.
 * 
 *
 */
public class SCCSGetOrderLinesForReturnViolation extends
		SCCSGetCompleteOrderLineListMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return super.massageInput(inputEl, mashupMetaData, uiContext);		
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// Parent processing runs first, and the loop works on the element it returns rather than
		// on outEl.
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		for (Element eOrderLine : SCXmlUtil.getChildrenList(eOutput)) {
			// Created when absent, so every line in the output carries this element and a
			// HasViolations value.
			Element eReturnPolicyViolations = SCXmlUtil.getChildElement(eOrderLine, "ReturnPolicyViolations", true);
			eReturnPolicyViolations.setAttribute("HasViolations", "N");
			
			if (!SCUtil.isVoid(eReturnPolicyViolations)) {
				Element eNonApproval = SCXmlUtil.getChildElement(eReturnPolicyViolations, "NonApprovalTransactionViolationList");

				if (!SCUtil.isVoid(eNonApproval)) {
					for (Element eTransactionViolation : SCXmlUtil.getChildrenList(eNonApproval)) {
						// Matching violations from the non-approval list become
						// ReturnPolicyViolation children with the same attributes.
						if (SCUtil.equals(eTransactionViolation.getAttribute("Status") ,"1100") 
								|| SCUtil.equals(eTransactionViolation.getAttribute("Status"), "1300") 
								|| SCUtil.equals(eTransactionViolation.getAttribute("Status") ,"1500")) {							
							Element eReturnPolicyViolation = SCXmlUtil.createChild(eReturnPolicyViolations, "ReturnPolicyViolation");
							SCXmlUtil.setAttributes(eTransactionViolation, eReturnPolicyViolation);
							eReturnPolicyViolations.setAttribute("HasViolations", "Y");
						}
					}
					// The source list is removed after copying, so only the flattened entries
					// remain.
					eReturnPolicyViolations.removeChild(eNonApproval);
				}

				Element eTransactionApproverList = SCXmlUtil.getChildElement(eReturnPolicyViolations, "TransactionApproverList");

				if (!SCUtil.isVoid(eTransactionApproverList)) {
					for (Element eTransactionApprover : SCXmlUtil.getChildrenList(eTransactionApproverList)) {
						// Approver violations are nested as approver, then status entry, then
						// violation; the same status filter applies at the innermost level.
						for (Element eTransactionApprovalStatus : SCXmlUtil.getChildrenList(SCXmlUtil.getChildElement(eTransactionApprover, "TransactionApprovalStatusList", true))) {
							for (Element eTransactionViolation : SCXmlUtil.getChildrenList(eTransactionApprovalStatus)) {
								if (SCUtil.equals(eTransactionViolation.getAttribute("Status") ,"1100") 
										|| SCUtil.equals(eTransactionViolation.getAttribute("Status"), "1300") 
										|| SCUtil.equals(eTransactionViolation.getAttribute("Status") ,"1500")) {							
									Element eReturnPolicyViolation = SCXmlUtil.createChild(eReturnPolicyViolations, "ReturnPolicyViolation");
									SCXmlUtil.setAttributes(eTransactionViolation, eReturnPolicyViolation);
									eReturnPolicyViolations.setAttribute("HasViolations", "Y");
								}
							}
							
						}
					}
					// The approver list is removed the same way once its matches are copied.
					eReturnPolicyViolations.removeChild(eTransactionApproverList);
				}
			}
		}
		
		return eOutput;
	}
}
