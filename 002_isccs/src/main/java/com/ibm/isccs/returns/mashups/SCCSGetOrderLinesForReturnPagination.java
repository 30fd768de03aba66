/*
 * Adjusts the order line search for return entry before the API call, and reshapes each returned
 * line afterward. On input, after the parent class's changes, it sets the sales document type on
 * the Order child and may add a reship filter from a rule. It also moves gift contact fields and
 * turns a TrackingNo into OrderLineKey conditions using a container list mashup. On output it
 * fills a missing ReturnableQty and flattens selected violation records into ReturnPolicyViolation
 * children with a HasViolations flag.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.ibm.isccs.order.mashups.SCCSGetBundleComponentOrderLinesPaginationMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.HashSet;

import org.w3c.dom.Element;

/**
 * Entry Lines Pagination Mashup
 * 
 *
 */
public class SCCSGetOrderLinesForReturnPagination extends
		SCCSGetBundleComponentOrderLinesPaginationMashup {

	@Override
	public void massageAPIInput(Element apiInput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The parent's changes run first, and every step below edits the element they leave
		// behind.
		super.massageAPIInput(apiInput, mashupMetaData, uiContext);

		// The true argument asks for the Order child to be created when it is absent, so the steps
		// below can set and read attributes on it.
		Element eOrder = SCXmlUtil.getChildElement(apiInput, "Order", true);

		String sDocType = SCCSDataProviderUtils.getSalesOrderType(uiContext);
		eOrder.setAttribute("DocumentType", sDocType);

		try {
			// Any exception from the rule lookup or its read is caught and ignored, so the reship
			// filter is added only when the rule reads as true; a failed lookup leaves the query
			// unchanged.
			Element eRule = SCCSMashupUtils.getRuleValue(uiContext, "YCD_SHOW_RESHIP_ON_RETURN_ENTRY", apiInput.getAttribute("EnterpriseCode"), null);
			if (SCXmlUtil.getBooleanAttribute(eRule, "RuleSetValue", false)) {
				apiInput.setAttribute("ReshipParentLineKeyQryType", "ISNULL"); 
			} 
		} catch (Exception e) {
		}
		
		if (SCUtil.isVoid(apiInput)) {
			return;
		}

		// When GiftFlag is true, a customer phone or email given on Order is moved to
		// PersonInfoMarkFor as DayPhone or EMailID and removed from Order. Each is moved only when
		// it is non-empty.
		if (SCXmlUtil.getBooleanAttribute(apiInput, "GiftFlag", false)) {
			if (!SCUtil.isVoid(eOrder)) {
				if (!SCUtil.isVoid(eOrder.getAttribute("CustomerPhoneNo"))) {
					Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(apiInput, "PersonInfoMarkFor", true);
					ePersonInfoMarkFor.setAttribute("DayPhone", eOrder.getAttribute("CustomerPhoneNo"));
					eOrder.removeAttribute("CustomerPhoneNo");						
				}	
				
				if (!SCUtil.isVoid(eOrder.getAttribute("CustomerEMailID"))) {
					Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(apiInput, "PersonInfoMarkFor", true);
					ePersonInfoMarkFor.setAttribute("EMailID", eOrder.getAttribute("CustomerEMailID"));
					eOrder.removeAttribute("CustomerEMailID");						
				}	
			}			
		} else {
			// only pass GiftFlag when it is set to Y
			if (apiInput.hasAttribute("GiftFlag")) {
				apiInput.removeAttribute("GiftFlag");
			}
		}	

		// addTrackingNumber edits apiInput in place and returns the same element.
		apiInput = addTrackingNumber(apiInput, uiContext);
	}

	private Element addTrackingNumber(Element eOutput, SCUIContext uiContext) {
		// Without a TrackingNo nothing changes. With one, the line keys from the matching
		// containers become an Or of OrderLineKey conditions inside ComplexQuery.
		if (!SCUtil.isVoid(eOutput.getAttribute("TrackingNo"))) {
			Element eContainers = getContainerLines(uiContext, eOutput.getAttribute("TrackingNo"));
			
			Element eComplexQuery = SCXmlUtil.getChildElement(eOutput, "ComplexQuery", true);
			Element eExistingOr = SCXmlUtil.getChildElement(eComplexQuery, "Or");
			
			// An existing Or is moved under a new And, so that both it and the tracking Or must
			// hold. An existing And gets the new Or appended, and otherwise the Or sits directly
			// under ComplexQuery.
			if (!SCUtil.isVoid(eExistingOr)) {
				eComplexQuery = SCXmlUtil.createChild(eComplexQuery, "And");
				eExistingOr.getParentNode().removeChild(eExistingOr);
				SCXmlUtil.importElement(eComplexQuery, eExistingOr);
			} else if (!SCUtil.isVoid(SCXmlUtil.getChildElement(eComplexQuery, "And"))) {
				eComplexQuery = SCXmlUtil.getChildElement(eComplexQuery, "And");
			}
			
			Element eOr = SCXmlUtil.createChild(eComplexQuery, "Or");
			
			boolean found = false;
          
           // Holds the bundle parent keys already added. Only parent keys are deduplicated, and
           // each container detail always adds its own line key; for example, details A and B with
           // parent P give Exps A, P, B.
           HashSet<String> existingKeys = new HashSet<String>();
			
			for (Element eContainer : SCXmlUtil.getChildrenList(eContainers)) {
				Element eContainerDetails = SCXmlUtil.getChildElement(eContainer, "ContainerDetails");
				if (!SCUtil.isVoid(eContainerDetails)) {
					for (Element eContainerDetail : SCXmlUtil.getChildrenList(eContainerDetails)) {
						Element eExp = SCXmlUtil.createChild(eOr, "Exp");
						eExp.setAttribute("Name", "OrderLineKey");
						eExp.setAttribute("Value", eContainerDetail.getAttribute("OrderLineKey"));
						
						// also include the bundle parent line, once per parent
						Element eOrderLine =  SCXmlUtil.getChildElement(eContainerDetail, "OrderLine");
						if (!SCUtil.isVoid(eOrderLine) && !SCUtil.isVoid(eOrderLine.getAttribute("BundleParentOrderLineKey"))){

							String sKey = eOrderLine.getAttribute("BundleParentOrderLineKey");

							if (!existingKeys.contains(sKey)) {
								eExp = SCXmlUtil.createChild(eOr, "Exp");
								eExp.setAttribute("Name", "OrderLineKey");
								eExp.setAttribute("Value", eOrderLine.getAttribute("BundleParentOrderLineKey"));
								existingKeys.add(sKey);
							}
						}

						found = true;
					}
				}
			}
			
			// With no container details, a single OrderLineKey condition with value NONE keeps the
			// Or from being empty.
			if (!found) {
				Element eExp = SCXmlUtil.createChild(eOr, "Exp");
				eExp.setAttribute("Name", "OrderLineKey");
				eExp.setAttribute("Value", "NONE");
			}
			
			// TrackingNo is dropped from the input once it has been turned into key conditions.
			eOutput.removeAttribute("TrackingNo");
		}

		return eOutput;
	}

	private Element getContainerLines(SCUIContext uiContext, String sTrackingNo) {
		Element eContainer = SCXmlUtil.createDocument("Container").getDocumentElement();
		eContainer.setAttribute("TrackingNo", sTrackingNo);
		try {
			// Looks up the shipment containers for the tracking number; an XMLExceptionWrapper
			// from the call is rethrown unchanged.
			return (Element) SCUIMashupHelper.invokeMashup("createReturn_getShipmentContainerList", eContainer, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}				
	}	
	
	@Override
	public void massageAPIOutput(Element apiOutput,	SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIOutput(apiOutput, mashupMetaData, uiContext);
		
		for (Element eOrderLine : SCXmlUtil.getChildrenList(apiOutput)) {
			// An empty ReturnableQty falls back to OrderedQty.
			if (SCUtil.isVoid(eOrderLine.getAttribute("ReturnableQty"))) {
				eOrderLine.setAttribute("ReturnableQty", eOrderLine.getAttribute("OrderedQty"));
			}
			
			// Creates ReturnPolicyViolations when it is absent and starts HasViolations at N. The
			// flag becomes Y once any violation is copied.
			Element eReturnPolicyViolations = SCXmlUtil.getChildElement(eOrderLine, "ReturnPolicyViolations", true);
			eReturnPolicyViolations.setAttribute("HasViolations", "N");
			
			if (!SCUtil.isVoid(eReturnPolicyViolations)) {
				Element eNonApproval = SCXmlUtil.getChildElement(eReturnPolicyViolations, "NonApprovalTransactionViolationList");

				if (!SCUtil.isVoid(eNonApproval)) {
					for (Element eTransactionViolation : SCXmlUtil.getChildrenList(eNonApproval)) {
						// Only statuses 1100, 1300 and 1500 are copied, each as a
						// ReturnPolicyViolation child carrying all attributes of the source. For
						// example, violations with 1100 and 1200 yield one child and HasViolations
						// Y.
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
						// Walks each approver, then each entry in its status list, then that
						// entry's violations, applying the same status filter as above.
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
					// Removed like the non-approval list once its matches are copied.
					eReturnPolicyViolations.removeChild(eTransactionApproverList);
				}
			}
		}
	}
}
