/*
 * Turns a return request built from a sales order into the input for creating a return order, and
 * the order of steps matters. It sets the return document type and fills missing note reason codes
 * and note contact users. It replaces each line that carries DerivedOrderLines with one return
 * line per derived line that still has a returnable quantity. It copies bill-to, contact and
 * currency from any embedded Order, and uses the isAllGift flag built during the line loop to keep
 * or clear customer information. Last, it may stop the request when return policy violations are
 * found, and it restores archived source orders before returning the document.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIAuthorizationException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * This is the mashup, which is used to create a return for existing sales order.
 */
@SuppressWarnings("unused")
public class SCCSCreateReturnMashup extends SCCSBaseMashup{

	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Holds the override note reason once found, so the rule is read on the first reason-less
		// note and read again only while the value stays empty.
		String sNoteReason = null;
		String sOrganizationCode = null;
		Element eOrder = super.massageInput(inputEl, mashupMetaData, uiContext);
		eOrder.setAttribute("DocumentType", SCCSMashupUtils.getReturnOrderType(uiContext));

		// This organization code only decides whether the rule lookup runs; the lookup itself uses
		// the order's EnterpriseCode.
		sOrganizationCode = inputEl.getAttribute("SellerOrganizationCode");
		if (SCUtil.isVoid(sOrganizationCode)) {
			sOrganizationCode = inputEl.getAttribute("EnterpriseCode");
		}
		// Passing true creates OrderLines when it is absent, so the loop below simply does nothing
		// on an input without lines.
		Element eOrderLines = SCXmlUtil.getChildElement(eOrder, "OrderLines", true);

		HashMap<Element, ArrayList<Element>> map = new HashMap<Element, ArrayList<Element>>();
		// Starts true and becomes false as soon as a kept line is found that is not a gift; lines
		// dropped entirely never change it.
		boolean isAllGift = true;
		for (Element eOrderLine : SCXmlUtil.getChildrenList(eOrderLines)) {
			// The embedded Order is taken out of the line sent to the API, but the reference is
			// kept so customer and currency data can be copied from it below.
			Element eChildOrder = SCXmlUtil.getChildElement(eOrderLine, "Order");
			if(!SCUtil.isVoid(eChildOrder)) { 
				eOrderLine.removeChild(eChildOrder);
			}
			Element eNotes = SCXmlUtil.getChildElement(eOrderLine, "Notes");
			if (!SCUtil.isVoid(eNotes)) {
				for (Element eNote : SCXmlUtil.getChildrenList(eNotes)) {
					if (SCUtil.isVoid(eNote.getAttribute("ReasonCode"))) {
						if ((SCUtil.isVoid(sNoteReason))
								&& !SCUtil.isVoid(sOrganizationCode)) {
							Element eRule = SCCSMashupUtils.getRuleValue(uiContext,
									"YCD_OVERRIDE_RETURN_POLICY_NOTE_TYPE",
									eOrder.getAttribute("EnterpriseCode"),
									SCCSMashupUtils.getReturnOrderType(uiContext));
							sNoteReason = eRule.getAttribute("RuleSetValue");
						}
						if(!SCUtil.isVoid(sNoteReason)) {
							eNote.setAttribute("ReasonCode", sNoteReason);
						}
					}
					// Notes without a ContactUser are stamped with the login id of the current
					// user.
					if (SCUtil.isVoid(eNote.getAttribute("ContactUser"))) {
						eNote.setAttribute("ContactUser", uiContext.getSecurityContext().getLoginId());
					}
				}
			}

			// A line with DerivedOrderLines serves only as a template: it is remembered in the map
			// with its derived lines and removed from the document, and clones are added back
			// after the loop.
			Element eDerivedOrderLines = SCXmlUtil.getChildElement(eOrderLine, "DerivedOrderLines");
			if (!SCUtil.isVoid(eDerivedOrderLines)) {
				ArrayList<Element> derivedLines = new ArrayList<Element>();
				for (Element eDerivedLine : SCXmlUtil.getChildrenList(eDerivedOrderLines)) {
					derivedLines.add(eDerivedLine);
					// When the line had no Order of its own, the first derived line that carries
					// one supplies it.
					if(SCUtil.isVoid(eChildOrder) && !SCUtil.isVoid(SCXmlUtil.getChildElement(eDerivedLine, "Order"))) {
						eChildOrder = SCXmlUtil.getChildElement(eDerivedLine, "Order");
					}
				}
				map.put(eOrderLine, derivedLines);
				eOrderLine.removeChild(eDerivedOrderLines);
				eOrderLines.removeChild(eOrderLine);
				if (!SCXmlUtil.getBooleanAttribute(eOrderLine, "GiftFlag", false)) {
					isAllGift = false;
				}
			} else if (!SCUtil.isVoid(eOrderLine.getAttribute("OrderLineKey")) && SCXmlUtil.getDoubleAttribute(eOrderLine, "OrderedQty", 0) == 0.0){
				eOrderLine.setAttribute("Action", "REMOVE");
				if (!SCUtil.isVoid(SCXmlUtil.getChildElement(eOrderLine, "DerivedFrom"))) {
					eOrderLine.removeChild(SCXmlUtil.getChildElement(eOrderLine, "DerivedFrom"));
				}
			} else if (!SCUtil.isVoid(eOrderLine.getAttribute("OrderLineKey"))) {
				if (!SCUtil.isVoid(SCXmlUtil.getChildElement(eOrderLine, "DerivedFrom"))) {
					eOrderLine.removeChild(SCXmlUtil.getChildElement(eOrderLine, "DerivedFrom"));
				}
				else if (!SCXmlUtil.getBooleanAttribute(eOrderLine, "GiftFlag", false)) {
					isAllGift = false;
				}
			} else if (SCXmlUtil.getDoubleAttribute(eOrderLine, "OrderedQty", 0) == 0.0){
				eOrderLine.getParentNode().removeChild(eOrderLine);
			} else if (!SCXmlUtil.getBooleanAttribute(eOrderLine, "GiftFlag", false)) {
				isAllGift = false;
			}
			// BillToID is copied only while the order has none, so the first non-gift line with an
			// Order decides it, while Currency is overwritten per line and the last one wins.
			if(!SCUtil.isVoid(eChildOrder)) {
				if (SCUtil.isVoid(eOrder.getAttribute("BillToID")) && !SCXmlUtil.getBooleanAttribute(eOrderLine, "GiftFlag", false)) {
					if (!SCUtil.isVoid(eChildOrder.getAttribute("BillToID"))) {
						eOrder.setAttribute("BillToID", eChildOrder.getAttribute("BillToID"));
						eOrder.setAttribute("DefaultCustomerInformation", "Y");
					}
					if (!SCUtil.isVoid(eChildOrder.getAttribute("CustomerContactID"))) {
						eOrder.setAttribute("CustomerContactID", eChildOrder.getAttribute("CustomerContactID"));
					}
				}
				Element eChildPriceInfo = SCXmlUtil.getChildElement(eChildOrder, "PriceInfo");
				if(!SCUtil.isVoid(eChildPriceInfo) && !SCUtil.isVoid(eChildPriceInfo.getAttribute("Currency"))) {
					Element ePriceInfo = SCXmlUtil.getChildElement(eOrder, "PriceInfo",true);
					ePriceInfo.setAttribute("Currency", eChildPriceInfo.getAttribute("Currency"));
				}
			}
		}
		// add one return line for each derived order line that still has a returnable quantity
		if (!map.isEmpty()) {
			// Example: a template whose derived lines have ReturnableQty 2 and 0 yields one clone
			// with OrderedQty 2 and a DerivedFrom pointing at the first derived line's
			// OrderLineKey; the clones carry no DerivedOrderLines because that child was removed
			// before cloning.
			for (Element eOrderLine : map.keySet()) {
				for (Element eDerived : map.get(eOrderLine)) {
					if (SCXmlUtil.getDoubleAttribute(eDerived, "ReturnableQty", 0) > 0) {
						Element eLine = SCXmlUtil.importElement(eOrderLines, (Element)eOrderLine.cloneNode(true));
						Element eDerivedFrom = SCXmlUtil.getChildElement(eLine, "DerivedFrom", true);
						eDerivedFrom.setAttribute("OrderLineKey", eDerived.getAttribute("OrderLineKey"));
						eLine.setAttribute("OrderedQty", eDerived.getAttribute("ReturnableQty"));
					}
				}
			}
		}
		//if return contains only gift then create order with no customer information
		if (isAllGift) {
			eOrder.setAttribute("BillToID", "");
			eOrder.setAttribute("CustomerContactID", "");
			eOrder.setAttribute("DefaultCustomerInformation", "N");
		} else {
			eOrder.setAttribute("DefaultCustomerInformation", "Y");
		}
		// The violation check runs first, so when it throws, no archived order is restored.
		checkForReturnViolation(eOrder, uiContext);
		checkIfArchivedOrder(eOrder, uiContext);
		return eOrder;
	}

	/**
	 * Without the override permission, fails the return when any of the original
	 * sales order lines has a return policy violation.
	 */
	private void checkForReturnViolation(Element eOrder, SCUIContext uiContext){
		if(!SCUIAuthorizationHelper.hasPermission(uiContext, "ISCRET0003")){
			// Builds one OrderLine query whose ComplexQuery Or holds an Exp for each original line
			// key.
			Element orderLineInElem = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
			Element orElem = SCXmlUtil.createChild(SCXmlUtil.createChild(orderLineInElem, "ComplexQuery"), "Or");
			Element eOrderLines = SCXmlUtil.getChildElement(eOrder, "OrderLines");
			int validLines = 0;
			for(Element eOrderLine: SCXmlUtil.getChildrenList(eOrderLines)) {
				String originalOrderLineKey = SCXmlUtil.getAttribute(eOrderLine,"OrderLineKey");
				boolean isGiftItem = SCXmlUtil.getBooleanAttribute(eOrderLine,"GiftFlag",false);
				String oAction = SCXmlUtil.getAttribute(eOrderLine, "Action");
				// Only new return lines count here: lines without their own OrderLineKey that are
				// not marked REMOVE, and only when they hold a non-empty DerivedFrom key.
				if(SCUtil.isVoid(originalOrderLineKey) && !SCUtil.equals(oAction,"REMOVE")) {
					Element derivedFrom = SCXmlUtil.getChildElement(eOrderLine,"DerivedFrom");
					if(!SCUtil.isVoid(derivedFrom)) {
						originalOrderLineKey = SCXmlUtil.getAttribute(derivedFrom,"OrderLineKey");
						if(!SCUtil.isVoid(originalOrderLineKey)) {
							Element expElem = SCXmlUtil.createChild(orElem, "Exp");
							SCXmlUtil.setAttribute(expElem, "Name", "OrderLineKey");
							SCXmlUtil.setAttribute(expElem, "Value", originalOrderLineKey);
							validLines++;
						}
					}
				}
			}
			// The line list mashup is called only when at least one key was collected, and the
			// scan stops at the first line reporting HasViolations Y.
			if(validLines>0) {
				Element orderLineListOutput = (Element)SCUIMashupHelper.invokeMashup("createReturn_getCompleteOrderLineList",orderLineInElem, uiContext);
				boolean returnViolationFound = false;
				for(Element eOrderLine: SCXmlUtil.getChildrenList(orderLineListOutput)) {
					// Passing true creates an empty ReturnPolicyViolations element when it is
					// missing, so such a line reads as having no violation.
					Element eReturnPolicyViolations = SCXmlUtil.getChildElement(eOrderLine, "ReturnPolicyViolations", true);
					String hasViolation = SCXmlUtil.getAttribute(eReturnPolicyViolations,"HasViolations");
					if(SCUtil.equals("Y", hasViolation)) {
						returnViolationFound=true;
						break;
					}
				}
				if(returnViolationFound) {
					SCUIAuthorizationException authEx = new SCUIAuthorizationException();
					// The exception names the same resource id as the permission checked above.
					authEx.setAttribute("ResourceIds", "ISCRET0003");
					throw authEx;
				}
			}
		}
	}
	
	/**
	 * Makes one history lookup per return line that has a DerivedFrom key, and restores the order
	 * of every archived line it returns before the return is created; API errors are rethrown
	 * unchanged.
	 */
	private void checkIfArchivedOrder(Element eOrder,SCUIContext uiContext){
		Element eOrderLines = SCXmlUtil.getChildElement(eOrder, "OrderLines");
		if(!SCUtil.isVoid(eOrderLines)){
			for(Element eOrderLine : SCXmlUtil.getChildrenList(eOrderLines)){
				Element eDerivedFrom = SCXmlUtil.getChildElement(eOrderLine, "DerivedFrom");
				if(!SCUtil.isVoid(eDerivedFrom) && !SCUtil.isVoid(eDerivedFrom.getAttribute("OrderLineKey"))){

					Element OrderLineInput = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
					OrderLineInput.setAttribute("ReadFromHistory","Y");
					OrderLineInput.setAttribute("OrderLineKey", eDerivedFrom.getAttribute("OrderLineKey"));
					Element eArchivedOutput;
					try {
						eArchivedOutput = (Element)SCUIMashupHelper.invokeMashup("checkOrderLine_archive",OrderLineInput, uiContext);
						for(Element eArchivedOrderLine : SCXmlUtil.getChildrenList(eArchivedOutput)){
							restoreOrder(eArchivedOrderLine, uiContext);
						}
					}catch (APIManager.XMLExceptionWrapper e) {
						throw e;
					}
				}
			}
		}
	}


	/**
	 * Restores a whole order from archive, identified only by the OrderHeaderKey of the archived
	 * line.
	 */
	private void restoreOrder(Element eArchivedOrderLine, SCUIContext uiContext) {
		Element OrderInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		OrderInput.setAttribute("OrderHeaderKey", eArchivedOrderLine.getAttribute("OrderHeaderKey"));
		SCUIMashupHelper.invokeMashup("mashup_restoreOrder",OrderInput, uiContext);
	}
}
