/*
 * Prepares a customer address request before it goes on. For the customer's own address list and
 * each contact's list, every address not being deleted is marked usable as bill-to, ship-to and
 * sold-to. Any address being made a default triggers a lookup of the current default through
 * another mashup. When that current default is a different address, it is switched off in the same
 * request, either by flagging its entry or by appending a stub entry. Lookups are cached per
 * customer or customer-contact for one massageInput call.
 */
package com.ibm.isccs.customer.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.HashMap;

import org.w3c.dom.Element;

public class SCCSManageCustomerAddresses extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		// Lookup cache shared by the customer pass and every contact pass, so a customer or
		// contact already looked up is not fetched again.
		HashMap<String, Element> apis = new HashMap<String, Element>();
		
		Element eCustomerAdditionalAddressList = SCXmlUtil.getChildElement( inputEl , 
				"CustomerAdditionalAddressList");
	
		// Update the Address List at the Customer Level
		updateAddressList(eCustomerAdditionalAddressList, inputEl.getAttribute("CustomerKey"), 
				null, uiContext, apis);
		
		// Update the Addresses for Customer Contacts
		Element eCustomerContactList = SCXmlUtil.getChildElement( inputEl , "CustomerContactList");
		if (!SCUtil.isVoid(eCustomerContactList)) {
			for(Element eCustomerContact: SCXmlUtil.getChildrenList(eCustomerContactList)) {
				Element eCustomerAdditionalAddressList2 = SCXmlUtil.getChildElement( eCustomerContact , 
						"CustomerAdditionalAddressList");
				// Each contact's lookup uses the customer key plus the contact ID, so a contact's
				// addresses are compared with that contact's own defaults, not the customer's.
				updateAddressList(eCustomerAdditionalAddressList2, 
					inputEl.getAttribute("CustomerKey"), eCustomerContact.getAttribute("CustomerContactID"), 
					uiContext, apis);
	
			} 
		}
		return inputEl;
	}
	
	/**
	 * Works in two passes: first it finds, per default type, the ID of the existing default that a
	 * submitted address replaces; then it clears that old default. A null contact ID selects the
	 * customer-level defaults.
	 */
	private void updateAddressList(Element eCustomerAdditionalAddressList, String sCustomerKey, 
			String sContactID, SCUIContext uiContext, HashMap<String, Element> apis) {

		if (!SCUtil.isVoid(eCustomerAdditionalAddressList)) {
			
			// Each holds the ID of a current default to switch off; if several submitted addresses
			// claim the same default type, the last one whose lookup differs overwrites the
			// earlier value.
			String sDefaultBillTo = null;
			String sDefaultShipTo = null;
			String sDefaultSoldTo = null;
			for(Element eCustomerAdditionalAddress: SCXmlUtil.getChildrenList(eCustomerAdditionalAddressList)) {
				// Addresses marked for deletion are neither checked for defaults nor given the
				// usage flags.
				if (!SCUtil.equals(eCustomerAdditionalAddress.getAttribute("Operation"), "delete")) {
					// Check the BillTo/ShipTo/SoldTo
					boolean isDefaultBillTo = SCXmlUtil.getBooleanAttribute(eCustomerAdditionalAddress, 
							"IsDefaultBillTo", false);
					boolean isDefaultShipTo = SCXmlUtil.getBooleanAttribute(eCustomerAdditionalAddress, 
							"IsDefaultShipTo", false);
					boolean isDefaultSoldTo = SCXmlUtil.getBooleanAttribute(eCustomerAdditionalAddress, 
							"IsDefaultSoldTo", false);
					// The lookup runs only when at least one default flag is set, so addresses
					// with no default change cause no mashup call.
					if (isDefaultBillTo || isDefaultShipTo || isDefaultSoldTo) {
						// Get the Default Address via API
						Element output = getDefaultAddresses(sCustomerKey, sContactID, uiContext, apis);
						if (isDefaultBillTo) {
							Element eDefaultBillTo = SCXmlUtil.getChildElement( output , "DefaultBillToAddress");
							// Example: submitted address A1 has IsDefaultBillTo Y and the lookup
							// reports A0 as DefaultBillToAddress, so A0 is recorded; if the lookup
							// reports A1 itself, or has no bill-to default, nothing is recorded.
							if (!SCUtil.isVoid(eDefaultBillTo) && !SCUtil.equals(
									eCustomerAdditionalAddress.getAttribute("CustomerAdditionalAddressID"), 
									eDefaultBillTo.getAttribute("CustomerAdditionalAddressID"))) {
								sDefaultBillTo = eDefaultBillTo.getAttribute("CustomerAdditionalAddressID");
							}
						}
						if (isDefaultShipTo) {
							Element eDefaultShipTo = SCXmlUtil.getChildElement( output , "DefaultShipToAddress");
							if (!SCUtil.isVoid(eDefaultShipTo) && !SCUtil.equals(
									eCustomerAdditionalAddress.getAttribute("CustomerAdditionalAddressID"), 
									eDefaultShipTo.getAttribute("CustomerAdditionalAddressID"))) {
								sDefaultShipTo = eDefaultShipTo.getAttribute("CustomerAdditionalAddressID");
							}
						}
						if (isDefaultSoldTo) {
							Element eDefaultSoldTo = SCXmlUtil.getChildElement( output , "DefaultSoldToAddress");
							if (!SCUtil.isVoid(eDefaultSoldTo) && !SCUtil.equals(
									eCustomerAdditionalAddress.getAttribute("CustomerAdditionalAddressID"), 
									eDefaultSoldTo.getAttribute("CustomerAdditionalAddressID"))) {
								sDefaultSoldTo = eDefaultSoldTo.getAttribute("CustomerAdditionalAddressID");
							}
						}
					}
					// Set on every non-deleted address regardless of its default flags.
					eCustomerAdditionalAddress.setAttribute("IsBillTo", "Y");
					eCustomerAdditionalAddress.setAttribute("IsShipTo", "Y");
					eCustomerAdditionalAddress.setAttribute("IsSoldTo", "Y");
				}
			}
			// If have anything that we need to update in the API, do it
			if (!SCUtil.isVoid(sDefaultBillTo) || !SCUtil.isVoid(sDefaultShipTo) || !SCUtil.isVoid(sDefaultSoldTo)) {
				// Second pass: an old default already in the submitted list gets its flag set to N
				// there, and its variable is cleared so it is not handled again below.
				for(Element eCustomerAdditionalAddress: SCXmlUtil.getChildrenList(eCustomerAdditionalAddressList)) {
					if (!SCUtil.isVoid(sDefaultBillTo) && 
							SCUtil.equals(eCustomerAdditionalAddress.getAttribute("CustomerAdditionalAddressID"),
									sDefaultBillTo)) {
						eCustomerAdditionalAddress.setAttribute("IsDefaultBillTo", "N");
						sDefaultBillTo = null;
					}
					if (!SCUtil.isVoid(sDefaultShipTo) && 
							SCUtil.equals(eCustomerAdditionalAddress.getAttribute("CustomerAdditionalAddressID"),
									sDefaultShipTo)) {
						eCustomerAdditionalAddress.setAttribute("IsDefaultShipTo", "N");
						sDefaultShipTo = null;
					}
					if (!SCUtil.isVoid(sDefaultSoldTo) && 
							SCUtil.equals(eCustomerAdditionalAddress.getAttribute("CustomerAdditionalAddressID"),
									sDefaultSoldTo)) {
						eCustomerAdditionalAddress.setAttribute("IsDefaultSoldTo", "N");
						sDefaultSoldTo = null;
					}
				}
				// Any ID still set was not in the submitted list, so turnOffDefault ends up
				// appending a stub entry for it.
				if (!SCUtil.isVoid(sDefaultBillTo)) {
					turnOffDefault(eCustomerAdditionalAddressList, "IsDefaultBillTo", sDefaultBillTo);
				}
				if (!SCUtil.isVoid(sDefaultShipTo)) {
					turnOffDefault(eCustomerAdditionalAddressList, "IsDefaultShipTo", sDefaultShipTo);
				}
				if (!SCUtil.isVoid(sDefaultSoldTo)) {
					turnOffDefault(eCustomerAdditionalAddressList, "IsDefaultSoldTo", sDefaultSoldTo);
				}
			}
		}
	}
	
	/**
	 * Sets sAttribute to N on the first entry whose CustomerAdditionalAddressID matches; if none
	 * matches, appends a CustomerAdditionalAddress holding only that ID and the N flag, so the
	 * request still clears the old default.
	 */
	private void turnOffDefault(Element eCustomerAdditionalAddressList, String sAttribute,
			String sAddressID) {
	
		for(Element eCustomerAdditionalAddress: SCXmlUtil.getChildrenList(eCustomerAdditionalAddressList)) {
			if (!SCUtil.isVoid(sAddressID) && 
					SCUtil.equals(eCustomerAdditionalAddress.getAttribute("CustomerAdditionalAddressID"),
							sAddressID)) {
				eCustomerAdditionalAddress.setAttribute(sAttribute, "N");
				sAddressID = null;
			}
		}
		if (!SCUtil.isVoid(sAddressID)) {
			Element eCustomerAdditionalAddress = SCXmlUtil.createChild(eCustomerAdditionalAddressList, 
					"CustomerAdditionalAddress");
			eCustomerAdditionalAddress.setAttribute("CustomerAdditionalAddressID", sAddressID);
			eCustomerAdditionalAddress.setAttribute(sAttribute, "N");
		}
	}
	
	/**
	 * Returns the element whose DefaultBillToAddress, DefaultShipToAddress and
	 * DefaultSoldToAddress children describe the current defaults. The cache key is the customer
	 * key, or customer C1 with contact K2 gives C1_K2, and a mashup runs only on a cache miss.
	 */
	private Element getDefaultAddresses(String sCustomerKey, String sCustomerContactID, 
			SCUIContext uiContext, HashMap<String, Element> apis) {
		String sKey = sCustomerKey;
		if (!SCUtil.isVoid(sCustomerContactID))
			sKey = sCustomerKey + "_" + sCustomerContactID;
		if (!apis.containsKey(sKey)) {
			// Input for the mashup
			Element eCustomer = SCXmlUtil.createDocument("Customer").getDocumentElement();
			eCustomer.setAttribute("CustomerKey", sCustomerKey);
			Element eOutput = null;
			if (!SCUtil.isVoid(sCustomerContactID)) {
				Element eCustomerContact = SCXmlUtil.createChild(eCustomer, "CustomerContact");
				eCustomerContact.setAttribute("CustomerContactID", sCustomerContactID);
				eOutput = (Element) SCUIMashupHelper.invokeMashup("mashup_getCompleteCustomerContactDefaultAddress", 
						eCustomer, uiContext);	
				// The contact mashup returns a list; only the entry whose CustomerContactID
				// matches is cached, and if none matches nothing is stored and null is returned.
				Element eCustomerContactList = SCXmlUtil.getChildElement(eOutput, "CustomerContactList", true);
				for(Element eCustomerContactOutput: SCXmlUtil.getChildrenList(eCustomerContactList)) {
					if (SCUtil.equals(eCustomerContactOutput.getAttribute("CustomerContactID"), 
							sCustomerContactID)) {
						// Isolate the Complete CustomerAddress that has info
						// that we need
						apis.put(sKey, eCustomerContactOutput);
						break;
					}
				}
			}
			else {
				// At customer level the whole mashup output is cached as it is.
				apis.put(sKey, (Element) SCUIMashupHelper.invokeMashup("mashup_getCompleteCustomerDefaultAddress", 
					eCustomer, uiContext));
			}
		}
		return apis.get(sKey);
	}
}
