/*
 * Prepares an order line search for return entry and reshapes its result. On input it forces the
 * sales order document type on the nested Order and may add a reship filter from a rule. It moves
 * a gift customer's phone and e-mail into PersonInfoMarkFor or drops a false GiftFlag, and turns a
 * TrackingNo into OrderLineKey conditions taken from shipment containers. On output it defaults
 * each line's ReturnableQty and flattens the approval lists into ReturnPolicyViolation elements
 * under a HasViolations flag.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.ibm.isccs.order.mashups.SCCSGetBundleComponentOrderLinesMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.HashSet;

import org.w3c.dom.Element;

/**
 * Mashup to get order line information for a return.
 */

public class SCCSGetOrderLinesForReturn extends
SCCSGetBundleComponentOrderLinesMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eOutput = super.massageInput(inputEl, mashupMetaData, uiContext);
		// Passing true creates the nested Order when absent, so the document type is always set.
		Element eOrder = SCXmlUtil.getChildElement(eOutput,"Order", true);

		String sDocType = SCCSDataProviderUtils.getSalesOrderType(uiContext);
		eOrder.setAttribute("DocumentType", sDocType);
		
		try {
			// When the enterprise rule is true, only lines whose ReshipParentLineKey is null are
			// searched; any exception during the lookup leaves this filter off.
			Element eRule = SCCSMashupUtils.getRuleValue(uiContext, "YCD_SHOW_RESHIP_ON_RETURN_ENTRY", eOutput.getAttribute("EnterpriseCode"), null);
			if (SCXmlUtil.getBooleanAttribute(eRule, "RuleSetValue", false)) 
				eOutput.setAttribute("ReshipParentLineKeyQryType","ISNULL");
		}catch(Exception e){
			
		}
		if(!SCUtil.isVoid(eOutput)) {
			// For gift searches the customer's phone and e-mail move from the Order onto
			// PersonInfoMarkFor at the query root; a GiftFlag that is present but not true is
			// removed instead of being used as a filter.
			if(SCXmlUtil.getBooleanAttribute(eOutput, "GiftFlag",false)) {
				if(!SCUtil.isVoid(eOrder)) {
					if(!SCUtil.isVoid(eOrder.getAttribute("CustomerPhoneNo"))) {
						Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(eOutput,"PersonInfoMarkFor",true);
						ePersonInfoMarkFor.setAttribute("DayPhone", eOrder.getAttribute("CustomerPhoneNo"));
						eOrder.removeAttribute("CustomerPhoneNo");
					}
					if(!SCUtil.isVoid(eOrder.getAttribute("CustomerEMailID"))) {
						Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(eOutput,"PersonInfoMarkFor",true);
						ePersonInfoMarkFor.setAttribute("EMailID", eOrder.getAttribute("CustomerEMailID"));
						eOrder.removeAttribute("CustomerEMailID");
					}
				}
			} else if(eOutput.hasAttribute("GiftFlag")) {
				eOutput.removeAttribute("GiftFlag");
			}
			eOutput = addTrackingNumber(eOutput,uiContext);
		}
		return eOutput;
	}

	/**
	 * Narrows the search to lines shipped under the given tracking number, then removes TrackingNo
	 * so it is not sent as a plain filter.
	 */
	private Element addTrackingNumber(Element eOutput, SCUIContext uiContext) {
		if(!SCUtil.isVoid(eOutput.getAttribute("TrackingNo"))) {
			Element eContainers = getContainerLines(uiContext,eOutput.getAttribute("TrackingNo"));
			Element eComplexQuery = SCXmlUtil.getChildElement(eOutput,"ComplexQuery",true);
			// An existing Or is moved under a new And, so the new Or is combined with it by AND;
			// if an And already exists the new Or goes into it, otherwise it sits directly under
			// ComplexQuery.
			Element eExistingOr = SCXmlUtil.getChildElement(eComplexQuery,"Or");
			if(!SCUtil.isVoid(eExistingOr)) {
				eComplexQuery = SCXmlUtil.createChild(eComplexQuery,"And");
				eExistingOr.getParentNode().removeChild(eExistingOr);
				SCXmlUtil.importElement(eComplexQuery, eExistingOr);
			} else {
				if(!SCUtil.isVoid(SCXmlUtil.getChildElement(eComplexQuery,"And"))) {
					eComplexQuery = SCXmlUtil.getChildElement(eComplexQuery,"And");
				}
			}
			Element eOr = SCXmlUtil.createChild(eComplexQuery,"Or");
			boolean found = false;
			HashSet<String> existingKeys = new HashSet<String>();
			// Each container detail adds its own OrderLineKey, and its bundle parent key is added
			// once per distinct parent, tracked in existingKeys; detail keys themselves are not
			// de-duplicated.
			for(Element eContainer : SCXmlUtil.getChildrenList(eContainers)) {
				Element eContainerDetails = SCXmlUtil.getChildElement(eContainer,"ContainerDetails");
				if( !SCUtil.isVoid(eContainerDetails) ) {
					for(Element eContainerDetail : SCXmlUtil.getChildrenList(eContainerDetails)) {
						Element eExp = SCXmlUtil.createChild(eOr,"Exp");
						eExp.setAttribute("Name", "OrderLineKey");
						eExp.setAttribute("Value", eContainerDetail.getAttribute("OrderLineKey"));
						Element eOrderLine = SCXmlUtil.getChildElement(eContainerDetail,"OrderLine");
						if(!SCUtil.isVoid(eOrderLine) && !SCUtil.isVoid(eOrderLine.getAttribute("BundleParentOrderLineKey"))) {
							String sKey = eOrderLine.getAttribute("BundleParentOrderLineKey");
							if(!existingKeys.contains(sKey)){
								eExp = SCXmlUtil.createChild(eOr,"Exp");
								eExp.setAttribute("Name", "OrderLineKey");
								eExp.setAttribute("Value", eOrderLine.getAttribute("BundleParentOrderLineKey"));
								existingKeys.add(sKey);
							}
						}
						found = true;
					}
				}
			}
			// When no container detail was found, a single Exp with the literal value NONE is
			// added, so the Or is never sent empty.
			if(!found) {
				Element eExp = SCXmlUtil.createChild(eOr,"Exp");
				eExp.setAttribute("Name", "OrderLineKey");
				eExp.setAttribute("Value", "NONE");
			}
			eOutput.removeAttribute("TrackingNo");
		}
		return eOutput;
	}

	private Element getContainerLines(SCUIContext uiContext,
			String sTrackingNo) {
		Element eContainer = SCXmlUtil.createDocument("Container").getDocumentElement();
		eContainer.setAttribute("TrackingNo",sTrackingNo);
		Element eContainers;
		try {
			eContainers = (Element)SCUIMashupHelper.invokeMashup("createReturn_getShipmentContainerList",
					eContainer, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
		return eContainers;
	}

	/**
	 * Post-processes each returned line so callers can read violations from one flat list.
	 */
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		for(Element eOrderLine : SCXmlUtil.getChildrenList(eOutput)) {
			// An empty ReturnableQty falls back to the line's OrderedQty.
			if(SCUtil.isVoid(eOrderLine.getAttribute("ReturnableQty"))) {
				eOrderLine.setAttribute("ReturnableQty", eOrderLine.getAttribute("OrderedQty"));
			}
			Element eReturnPolicyViolations = SCXmlUtil.getChildElement(eOrderLine,"ReturnPolicyViolations",true);
			// HasViolations starts at N and turns Y once any entry in either source list has one
			// of the three listed Status codes. Example: a NonApprovalTransactionViolationList
			// with one entry of Status 1300 and one other yields one ReturnPolicyViolation and
			// HasViolations Y.
			eReturnPolicyViolations.setAttribute("HasViolations","N");

			if(!SCUtil.isVoid(eReturnPolicyViolations)) {
				Element eNonApproval = SCXmlUtil.getChildElement(eReturnPolicyViolations,"NonApprovalTransactionViolationList");
				if(!SCUtil.isVoid(eNonApproval)) {
					for(Element eTransactionViolation : SCXmlUtil.getChildrenList(eNonApproval)) {
						if( SCUtil.equals (eTransactionViolation.getAttribute("Status"), "1100")
								|| SCUtil.equals (eTransactionViolation.getAttribute("Status"), "1300")
								|| SCUtil.equals (eTransactionViolation.getAttribute("Status"), "1500")) {

							Element eReturnPolicyViolation = SCXmlUtil.createChild(eReturnPolicyViolations, "ReturnPolicyViolation");
							SCXmlUtil.setAttributes(eTransactionViolation, eReturnPolicyViolation);
							eReturnPolicyViolations.setAttribute("HasViolations","Y");
						}
					}
					// The source list is removed after copying, so only ReturnPolicyViolation
					// children remain.
					eReturnPolicyViolations.removeChild(eNonApproval);
				}
				Element eTransactionApproverList = SCXmlUtil.getChildElement(eReturnPolicyViolations, "TransactionApproverList");
				if(!SCUtil.isVoid(eTransactionApproverList)) {
					for(Element eTransactionApprover : SCXmlUtil.getChildrenList(eTransactionApproverList)){
						// Passing true creates an empty status list when it is missing, so an
						// approver without one adds nothing.
						for(Element eTransactionApprovalStatus : SCXmlUtil.getChildrenList
								(SCXmlUtil.getChildElement(eTransactionApprover,"TransactionApprovalStatusList",true))){
							for(Element eTransactionViolation : SCXmlUtil.getChildrenList(eTransactionApprovalStatus)) {
								if( SCUtil.equals (eTransactionViolation.getAttribute("Status"), "1100")
										|| SCUtil.equals (eTransactionViolation.getAttribute("Status"), "1300")
										|| SCUtil.equals (eTransactionViolation.getAttribute("Status"), "1500")) {

									Element eReturnPolicyViolation = SCXmlUtil.createChild(eReturnPolicyViolations, "ReturnPolicyViolation");
									SCXmlUtil.setAttributes(eTransactionViolation, eReturnPolicyViolation);
									eReturnPolicyViolations.setAttribute("HasViolations","Y");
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
