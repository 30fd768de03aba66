/*
 * Rewrites a return order input before it goes to the mashup. It sets the return document type,
 * strips nested Order copies from lines, fills missing note reason codes and note users, and
 * splits each line carrying DerivedOrderLines into one cloned line per derived line with a
 * positive ReturnableQty. While walking the lines it copies bill-to, contact and currency from a
 * nested order onto the return and tracks whether every counted line is a gift. That gift result
 * decides at the end whether customer identity is cleared or kept.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class SCCSCreateReturnMashup extends SCCSBaseMashup {
	/**
	 * @param inputEl
	 * Input element.
	 * @param mashupMetaData
	 * @param uiContext
	 * @return Return an updated return order input element.
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Looked up lazily: the rule is fetched only while this is still void, so the first note
		// without a reason triggers the lookup and later notes reuse the value.
		String sNoteReason = null;
		// Falls back to EnterpriseCode; it only gates the rule lookup, which itself is keyed on
		// the order's EnterpriseCode.
		String sOrganizationCode = null;
		
		Element eOrder = super.massageInput(inputEl, mashupMetaData, uiContext);
		eOrder.setAttribute("DocumentType", SCCSMashupUtils.getReturnOrderType(uiContext));
		
		sOrganizationCode = inputEl.getAttribute("SellerOrganizationCode");
		if (SCUtil.isVoid(sOrganizationCode)) {
			sOrganizationCode = inputEl.getAttribute("EnterpriseCode");
		}

		// The true flag creates OrderLines when absent, so the loop and the clones added after it
		// always have a parent.
		Element eOrderLines = SCXmlUtil.getChildElement(eOrder, "OrderLines", true);

		// Keys are lines detached from the document and values are their derived lines, kept so
		// clones can be built once the loop is done.
		HashMap<Element, ArrayList<Element>> map = new HashMap<Element, ArrayList<Element>>();
		// Starts true; only kept lines without GiftFlag=Y set it false, so an order with no
		// counted lines counts as all gift.
		boolean isAllGift = true;
		for (Element eOrderLine : SCXmlUtil.getChildrenList(eOrderLines)) {
			// The nested Order is detached from the line but kept in eChildOrder as the source of
			// bill-to and currency below.
			Element eChildOrder = SCXmlUtil.getChildElement(eOrderLine, "Order");
			if (!SCUtil.isVoid(eChildOrder)) {
				eOrderLine.removeChild(eChildOrder);
			}

			Element eNotes = SCXmlUtil.getChildElement(eOrderLine, "Notes");
			if (!SCUtil.isVoid(eNotes)) {
				for (Element eNote : SCXmlUtil.getChildrenList(eNotes)) {
					if (SCUtil.isVoid(eNote.getAttribute("ReasonCode"))) {
						if (SCUtil.isVoid(sNoteReason) && !SCUtil.isVoid(sOrganizationCode)) {
							Element eRule = SCCSMashupUtils.getRuleValue(uiContext, "YCD_OVERRIDE_RETURN_POLICY_NOTE_TYPE", eOrder
									.getAttribute("EnterpriseCode"), SCCSMashupUtils.getReturnOrderType(uiContext));
							sNoteReason = eRule.getAttribute("RuleSetValue");
						}
						if (!SCUtil.isVoid(sNoteReason)) {
							eNote.setAttribute("ReasonCode", sNoteReason);
						}
					}
					// Notes without a ContactUser are attributed to the logged-in user.
					if (SCUtil.isVoid(eNote.getAttribute("ContactUser"))) {
						eNote.setAttribute("ContactUser", uiContext.getSecurityContext().getLoginId());
					}
				}
			}

			Element eDerivedOrderLines = SCXmlUtil.getChildElement(eOrderLine, "DerivedOrderLines");
			if (!SCUtil.isVoid(eDerivedOrderLines)) {
				ArrayList<Element> derivedLines = new ArrayList<Element>();
				for (Element eDerivedLine : SCXmlUtil.getChildrenList(eDerivedOrderLines)) {
					derivedLines.add(eDerivedLine);
					// When the line has no nested Order, the first derived line carrying one
					// supplies it.
					if (SCUtil.isVoid(eChildOrder) && !SCUtil.isVoid(SCXmlUtil.getChildElement(eDerivedLine, "Order"))) {
						eChildOrder = SCXmlUtil.getChildElement(eDerivedLine, "Order");
					}
				}
				map.put(eOrderLine, derivedLines);
				// The line is removed and serves only as a template for the clones made after the
				// loop, so a line whose derived lines all have zero ReturnableQty disappears.
				eOrderLine.removeChild(eDerivedOrderLines);
				eOrderLines.removeChild(eOrderLine);
				
				if(!SCXmlUtil.getBooleanAttribute(eOrderLine, "GiftFlag", false)) {
					isAllGift = false;
				}
			} else if (!SCUtil.isVoid(eOrderLine.getAttribute("OrderLineKey"))
					&& SCXmlUtil.getDoubleAttribute(eOrderLine, "OrderedQty", 0) == 0) {
				// Existing lines with zero quantity stay in the request but are marked REMOVE and
				// do not affect isAllGift.
				eOrderLine.setAttribute("Action", "REMOVE");
				if (!SCUtil.isVoid(SCXmlUtil.getChildElement(eOrderLine, "DerivedFrom"))) {
					eOrderLine.removeChild(SCXmlUtil.getChildElement(eOrderLine, "DerivedFrom"));
				}
			}
			else if(!SCUtil.isVoid(eOrderLine.getAttribute("OrderLineKey")))
			{
				// For existing lines with a quantity, a DerivedFrom is dropped, and only lines
				// without one count toward the gift check.
				if (!SCUtil.isVoid(SCXmlUtil.getChildElement(eOrderLine, "DerivedFrom"))) {
					eOrderLine.removeChild(SCXmlUtil.getChildElement(eOrderLine, "DerivedFrom"));
				}
				else if(!SCXmlUtil.getBooleanAttribute(eOrderLine, "GiftFlag", false)) {
					isAllGift = false;
				}
			}
			else if (SCXmlUtil.getDoubleAttribute(eOrderLine, "OrderedQty", 0) == 0) {
				// New lines with zero quantity are dropped entirely.
				eOrderLine.getParentNode().removeChild(eOrderLine);
				}
			else if(!SCXmlUtil.getBooleanAttribute(eOrderLine, "GiftFlag", false)) {
				isAllGift = false;
			}
			
			
			// Bill-to and contact come from the first non-gift line whose order has them, since
			// later lines see BillToID already set; currency is overwritten by each line, so the
			// last one wins.
			if (!SCUtil.isVoid(eChildOrder)) {
				if (SCUtil.isVoid(eOrder.getAttribute("BillToID")) &&
						!SCXmlUtil.getBooleanAttribute(eOrderLine, "GiftFlag", false)) {
					if (!SCUtil.isVoid(eChildOrder.getAttribute("BillToID"))) {
						eOrder.setAttribute("BillToID", eChildOrder.getAttribute("BillToID"));
						eOrder.setAttribute("DefaultCustomerInformation", "Y");
					}
					if (!SCUtil.isVoid(eChildOrder.getAttribute("CustomerContactID"))) {
						eOrder.setAttribute("CustomerContactID", eChildOrder.getAttribute("CustomerContactID"));
					}
				}
				Element eChildPriceInfo = SCXmlUtil.getChildElement(eChildOrder, "PriceInfo");
				if (!SCUtil.isVoid(eChildPriceInfo) && !SCUtil.isVoid(eChildPriceInfo.getAttribute("Currency"))) {
					Element ePriceInfo = SCXmlUtil.getChildElement(eOrder, "PriceInfo", true);
					ePriceInfo.setAttribute("Currency", eChildPriceInfo.getAttribute("Currency"));
				}
			}
		}

		// One return line per returnable derived line
		if (!map.isEmpty()) {
			for (Element eOrderLine : map.keySet()) {
				for (Element eDerived : map.get(eOrderLine)) {
					if (SCXmlUtil.getDoubleAttribute(eDerived, "ReturnableQty", 0) > 0) {
						// Example: derived lines A (ReturnableQty 2) and B (0) yield one deep
						// clone with DerivedFrom OrderLineKey set to A's key and OrderedQty 2.
						Element eLine = SCXmlUtil.importElement(eOrderLines, (Element) eOrderLine.cloneNode(true));
						Element eDerivedFrom = SCXmlUtil.getChildElement(eLine, "DerivedFrom", true);
						eDerivedFrom.setAttribute("OrderLineKey", eDerived.getAttribute("OrderLineKey"));
						eLine.setAttribute("OrderedQty", eDerived.getAttribute("ReturnableQty"));
					}
				}
			}
		}
		
		// With only gift lines the return carries no customer identity.
		if(isAllGift) {
			eOrder.setAttribute("BillToID", "");
			eOrder.setAttribute("CustomerContactID", "");
			eOrder.setAttribute("DefaultCustomerInformation", "N");
		}
		else
		{
		eOrder.setAttribute("DefaultCustomerInformation", "Y");	
		}
		return eOrder;
	}
}
