/*
 * Adapts the bundle component order line pagination mashup for return entry. On input it sets the
 * sales order document type on the nested Order. Depending on a rule, it limits the query to lines
 * with no reship parent. For gift queries it moves the recipient phone and email from the Order to
 * PersonInfoMarkFor. It also turns a TrackingNo into an OR of OrderLineKey expressions found
 * through the shipment container list mashup. On output it defaults ReturnableQty to OrderedQty
 * and flattens transaction violations with statuses 1100, 1300 or 1500 into ReturnPolicyViolation
 * children, setting a HasViolations flag.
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
 * 
 * This Mashup class handles pagination of the order lines for return order
 * creation. Inherited from the
 * SCCSGetBundleComponentOrderLinesPaginationMashup class this class implements a massageInput and
 * massageOutput method of its own.
 * 
 *
 */
public class SCCSGetOrderLinesForReturnPagination extends SCCSGetBundleComponentOrderLinesPaginationMashup {

	/**
	 * @param inputEl
	 *            Input element.
	 * @param mashupMetaData
	 * @param uiContext
	 * @return Return an updated input document element.
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eOutput;

		// Call the parent massage input and add the return specific criteria.
		eOutput = super.massageInput(inputEl, mashupMetaData, uiContext);

		// The true flag creates Order when absent so DocumentType can always be set.
		Element eOrder = SCXmlUtil.getChildElement(eOutput, "Order", true);
		String sDocType = SCCSDataProviderUtils.getSalesOrderType(uiContext);
		eOrder.setAttribute("DocumentType", sDocType);
		
		try {
			// When the rule value is true the query gets ReshipParentLineKeyQryType ISNULL, so
			// only lines with a null ReshipParentLineKey match; any exception from the lookup
			// leaves the input unchanged.
			Element eRule = SCCSMashupUtils.getRuleValue(uiContext, "YCD_SHOW_RESHIP_ON_RETURN_ENTRY",
					eOutput.getAttribute("EnterpriseCode"), null);
			if (SCXmlUtil.getBooleanAttribute(eRule, "RuleSetValue", false)) {
				eOutput.setAttribute("ReshipParentLineKeyQryType", "ISNULL");
			}
		} catch (Exception e) {
		}

		if (!SCUtil.isVoid(eOutput)) {

			// Gift searches identify the recipient by mark-for phone and email instead of the
			// Order's customer fields, which are removed once moved.
			if (SCXmlUtil.getBooleanAttribute(eOutput, "GiftFlag", false)) {
				if (!SCUtil.isVoid(eOrder)) {
					if (!SCUtil.isVoid(eOrder.getAttribute("CustomerPhoneNo"))) {
						Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(eOutput, "PersonInfoMarkFor", true);
						ePersonInfoMarkFor.setAttribute("DayPhone", eOrder.getAttribute("CustomerPhoneNo"));
						eOrder.removeAttribute("CustomerPhoneNo");
					}
					
					if (!SCUtil.isVoid(eOrder.getAttribute("CustomerEMailID"))) {
						Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(eOutput, "PersonInfoMarkFor", true);
						ePersonInfoMarkFor.setAttribute("EMailID", eOrder.getAttribute("CustomerEMailID"));
						eOrder.removeAttribute("CustomerEMailID");
					}
				}
			} else if (eOutput.hasAttribute("GiftFlag")) {
				// A GiftFlag that is not true is dropped rather than passed on.
				eOutput.removeAttribute("GiftFlag");
			}

			eOutput = addTrackingNumber(eOutput, uiContext);
		}

		return eOutput;
	}

	/**
	 * Does nothing unless TrackingNo is set, and removes TrackingNo after translating it into line
	 * keys.
	 */
	private Element addTrackingNumber(Element eOutput, SCUIContext uiContext) {

		if (!SCUtil.isVoid(eOutput.getAttribute("TrackingNo"))) {
			Element eContainers = getContainerLines(uiContext, eOutput.getAttribute("TrackingNo"));
			Element eComplexQuery = SCXmlUtil.getChildElement(eOutput, "ComplexQuery", true);
			Element eExistingOr = SCXmlUtil.getChildElement(eComplexQuery, "Or");

			// An existing Or is moved under a new And so both it and the tracking Or apply;
			// otherwise an existing And is reused, else the new Or goes directly under
			// ComplexQuery.
			if (!SCUtil.isVoid(eExistingOr)) {
				eComplexQuery = SCXmlUtil.createChild(eComplexQuery, "And");
				eExistingOr.getParentNode().removeChild(eExistingOr);
				SCXmlUtil.importElement(eComplexQuery, eExistingOr);
			} else if (!SCUtil.isVoid(SCXmlUtil.getChildElement(eComplexQuery, "And"))) {
				eComplexQuery = SCXmlUtil.getChildElement(eComplexQuery, "And");
			}

			Element eOr = SCXmlUtil.createChild(eComplexQuery, "Or");
			boolean found = false;
			// Deduplicates only bundle parent keys. Example: components c1 and c2 of bundle P give
			// Exps c1, P, c2.
			HashSet<String> existingKeys = new HashSet<String>();
			for (Element eContainer : SCXmlUtil.getChildrenList(eContainers)) {
				Element eContainerDetails = SCXmlUtil.getChildElement(eContainer, "ContainerDetails");
				if (!SCUtil.isVoid(eContainerDetails)) {
					for (Element eContainerDetail : SCXmlUtil.getChildrenList(eContainerDetails)) {
						Element eExp = SCXmlUtil.createChild(eOr, "Exp");
						eExp.setAttribute("Name", "OrderLineKey");
						eExp.setAttribute("Value", eContainerDetail.getAttribute("OrderLineKey"));
						// For bundle components, also include the bundle parent line once
						Element eOrderLine = SCXmlUtil.getChildElement(eContainerDetail, "OrderLine");
						if (!SCUtil.isVoid(eOrderLine)
								&& !SCUtil.isVoid(eOrderLine.getAttribute("BundleParentOrderLineKey"))) {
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
			// With no container details the Or gets a single NONE key rather than staying empty.
			if (!found) {
				Element eExp = SCXmlUtil.createChild(eOr, "Exp");
				eExp.setAttribute("Name", "OrderLineKey");
				eExp.setAttribute("Value", "NONE");
			}
			// Remove tracking number as we using that only to populate order
			// line key
			eOutput.removeAttribute("TrackingNo");

		}
		return eOutput;
	}

	/**
	 * Builds a Container input holding only the tracking number and returns the container list
	 * with its details.
	 */
	private Element getContainerLines(SCUIContext uiContext, String sTrackingNo) {
		Element eInput = SCXmlUtil.createDocument("Container").getDocumentElement();
		eInput.setAttribute("TrackingNo", sTrackingNo);
		Element eOutput;

		try {
			eOutput = (Element) SCUIMashupHelper.invokeMashup("createReturn_getShipmentContainerList", eInput, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}

		return eOutput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		for (Element eOrderLine : SCXmlUtil.getChildrenList(eOutput)) {

			// Lines with no ReturnableQty are treated as fully returnable at their ordered
			// quantity.
			if (SCUtil.isVoid(eOrderLine.getAttribute("ReturnableQty"))) {
				eOrderLine.setAttribute("ReturnableQty", eOrderLine.getAttribute("OrderedQty"));
			}

			// HasViolations starts at N and turns Y as soon as one violation with a listed status
			// is copied.
			Element eReturnPolicyViolations = SCXmlUtil.getChildElement(eOrderLine, "ReturnPolicyViolations", true);
			eReturnPolicyViolations.setAttribute("HasViolations", "N");
			if (!SCUtil.isVoid(eReturnPolicyViolations)) {
				Element eNonApproval = SCXmlUtil.getChildElement(eReturnPolicyViolations, "NonApprovalTransactionViolationList");
				if (!SCUtil.isVoid(eNonApproval)) {
					for (Element eTransactionViolation : SCXmlUtil.getChildrenList(eNonApproval)) {
						if (SCUtil.equals(eTransactionViolation.getAttribute("Status"),
								"1100")
								|| SCUtil.equals(eTransactionViolation.getAttribute("Status"),
										"1300")
								|| SCUtil.equals(eTransactionViolation.getAttribute("Status"),
										"1500")) {
							Element eReturnPolicyViolation = SCXmlUtil.createChild(eReturnPolicyViolations, "ReturnPolicyViolation");
							SCXmlUtil.setAttributes(eTransactionViolation, eReturnPolicyViolation);
							eReturnPolicyViolations.setAttribute("HasViolations", "Y");
						}
					}
					// The source list is removed after copying, so only the flattened
					// ReturnPolicyViolation children remain.
					eReturnPolicyViolations.removeChild(eNonApproval);
				}
				
				// Violations nested under approver and approval status lists are filtered with the
				// same statuses and flattened into the same parent.
				Element eTransactionApproverList = SCXmlUtil.getChildElement(eReturnPolicyViolations, "TransactionApproverList");
				if (!SCUtil.isVoid(eTransactionApproverList)) {
					for(Element eTransactionApprover : SCXmlUtil.getChildrenList(eTransactionApproverList)) {
						Element eTransactionApprovalStatusList = SCXmlUtil.getChildElement(eTransactionApprover, "TransactionApprovalStatusList", true);
						for(Element eTransactionApprovalStatus : SCXmlUtil.getChildrenList(eTransactionApprovalStatusList)) {
							for (Element eTransactionViolation : SCXmlUtil.getChildrenList(eTransactionApprovalStatus)) {
								if (SCUtil.equals(eTransactionViolation.getAttribute("Status"),
										"1100")
										|| SCUtil.equals(eTransactionViolation.getAttribute("Status"),
												"1300")
										|| SCUtil.equals(eTransactionViolation.getAttribute("Status"),
												"1500")) {
									Element eReturnPolicyViolation = SCXmlUtil.createChild(eReturnPolicyViolations, "ReturnPolicyViolation");
									SCXmlUtil.setAttributes(eTransactionViolation, eReturnPolicyViolation);
									eReturnPolicyViolations.setAttribute("HasViolations", "Y");
								}
							}
						}
					}
					eReturnPolicyViolations.removeChild(eTransactionApproverList);
				}
			}
		}
		return eOutput;
	}

}
