/*
 * Prepares a customer payment-method request before it goes on. For the customer's own list and
 * each contact's list, a method submitted as the default causes the current default to be looked
 * up through another mashup. If that default is a different method, it is switched off in the same
 * request. Each method also has its expiration date combined, name fields equal to seven asterisks
 * removed, and OrganizationCode and SellerOrganizationCode dropped. Lookups are cached per
 * customer or customer-contact for one massageInput call.
 */
package com.ibm.isccs.customer.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.order.mashups.SCCSCapturePaymentMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.HashMap;

import org.w3c.dom.Element;

public class SCCSManageCustomerPayments extends SCCSBaseMashup  {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		// Shared by the customer pass and every contact pass so a looked-up default is reused
		// rather than fetched again.
		HashMap<String, Element> apis = new HashMap<String, Element>();
		
		Element eCustomerPaymentMethodList = SCXmlUtil.getChildElement( inputEl , 
				"CustomerPaymentMethodList");
	
		// Update the Payment Method List at the Customer Level
		updatePaymentMethodList(eCustomerPaymentMethodList, inputEl.getAttribute("CustomerKey"), 
				null, uiContext, apis);
		
		// Update the Payment Methods for Customer Contacts
		Element eCustomerContactList = SCXmlUtil.getChildElement( inputEl , "CustomerContactList");
		if (!SCUtil.isVoid(eCustomerContactList)) {
			for(Element eCustomerContact: SCXmlUtil.getChildrenList(eCustomerContactList)) {
				Element eCustomerPaymentMethodList2 = SCXmlUtil.getChildElement( eCustomerContact , 
						"CustomerPaymentMethodList");
				// Contact-level defaults are keyed and fetched with the contact ID, kept apart
				// from the customer-level default.
				updatePaymentMethodList(eCustomerPaymentMethodList2, 
					inputEl.getAttribute("CustomerKey"), eCustomerContact.getAttribute("CustomerContactID"), 
					uiContext, apis);
	
			} 
		}
		return inputEl;
	}

	/**
	 * Unlike the address handling, the old default is turned off as soon as it is found inside the
	 * loop, and there is no Operation check, so every entry is processed.
	 */
	private void updatePaymentMethodList(Element eCustomerPaymentMethodList, String sCustomerKey, 
			String sContactID, SCUIContext uiContext, HashMap<String, Element> apis) {

		if (!SCUtil.isVoid(eCustomerPaymentMethodList)) {
			
			for(Element eCustomerPaymentMethod: SCXmlUtil.getChildrenList(eCustomerPaymentMethodList)) {
				if (!SCUtil.isVoid(eCustomerPaymentMethod)) {
					// Check the default payment method flag
					boolean isDefaultPayment = SCXmlUtil.getBooleanAttribute(eCustomerPaymentMethod, 
							"IsDefaultMethod", false);
					// Example: method P2 arrives with IsDefaultMethod Y and the lookup returns P1,
					// so P1 is set to N in the list or appended as a stub; if the lookup returns
					// P2 itself or nothing, no change is made.
					if (isDefaultPayment) {
						// Get the Default Payment Method via API
						Element output = getDefaultPayment(sCustomerKey, sContactID, uiContext, apis);
						if (!SCUtil.isVoid(output) && !SCUtil.equals(output.getAttribute("CustomerPaymentMethodKey"), 
								eCustomerPaymentMethod.getAttribute("CustomerPaymentMethodKey"))) {
							turnOffDefault(eCustomerPaymentMethodList, 
									output.getAttribute("CustomerPaymentMethodKey"));
						}
					}
					
					/*
		             * Invoking a common method to prepare the expiration date in the required format
		             * from expirationMonth and expirationYear.
		             */
					SCCSCapturePaymentMashup.combineExpirationDate(eCustomerPaymentMethod, uiContext);
		
					// DOM getAttribute gives an empty string, not null, for a missing attribute,
					// so these comparisons also work when the name is absent; a value of exactly
					// seven asterisks is removed so the request carries no value for that field.
					if (eCustomerPaymentMethod.getAttribute("CreditCardName").equals("*******"))
						eCustomerPaymentMethod.removeAttribute("CreditCardName");
					if (eCustomerPaymentMethod.getAttribute("FirstName").equals("*******"))
						eCustomerPaymentMethod.removeAttribute("FirstName");
					if (eCustomerPaymentMethod.getAttribute("MiddleName").equals("*******"))
						eCustomerPaymentMethod.removeAttribute("MiddleName");
					if (eCustomerPaymentMethod.getAttribute("LastName").equals("*******"))
						eCustomerPaymentMethod.removeAttribute("LastName");
					// Both organization attributes are removed whenever present, whatever their
					// value.
					if (SCXmlUtil.hasAttribute(eCustomerPaymentMethod, "OrganizationCode"))
						eCustomerPaymentMethod.removeAttribute("OrganizationCode");
					if (SCXmlUtil.hasAttribute(eCustomerPaymentMethod, "SellerOrganizationCode"))
						eCustomerPaymentMethod.removeAttribute("SellerOrganizationCode");
				}
			}
		}
	}
	

	/**
	 * Sets IsDefaultMethod to N on the first entry with the given CustomerPaymentMethodKey; if
	 * none is listed, appends a stub CustomerPaymentMethod with only that key and the N flag.
	 */
	private void turnOffDefault(Element eCustomerPaymentMethodList, String sCustomerPaymentMethodKey) {
		
		for(Element eCustomerPaymentMethod: SCXmlUtil.getChildrenList(eCustomerPaymentMethodList)) {
			if (!SCUtil.isVoid(sCustomerPaymentMethodKey) && 
					SCUtil.equals(eCustomerPaymentMethod.getAttribute("CustomerPaymentMethodKey"),
							sCustomerPaymentMethodKey)) {
				eCustomerPaymentMethod.setAttribute("IsDefaultMethod", "N");
				sCustomerPaymentMethodKey = null;
			}
		}
		if (!SCUtil.isVoid(sCustomerPaymentMethodKey)) {
			Element eCustomerPaymentMethod = SCXmlUtil.createChild(eCustomerPaymentMethodList, 
					"CustomerPaymentMethod");
			eCustomerPaymentMethod.setAttribute("CustomerPaymentMethodKey", sCustomerPaymentMethodKey);
			eCustomerPaymentMethod.setAttribute("IsDefaultMethod", "N");
		}
	}
	
	/**
	 * Returns the first method with IsDefaultMethod Y from the customer's or contact's mashup
	 * output, cached under keys such as C1 or C1_K2; a mashup runs only on a cache miss.
	 */
	private Element getDefaultPayment(String sCustomerKey, String sCustomerContactID, 
			SCUIContext uiContext, HashMap<String, Element> apis) {
		String sKey = sCustomerKey;
		if (!SCUtil.isVoid(sCustomerContactID))
			sKey = sCustomerKey + "_" + sCustomerContactID;
		if (!apis.containsKey(sKey)) {
			// Input for the mashup
			Element eCustomer = SCXmlUtil.createDocument("Customer").getDocumentElement();
			eCustomer.setAttribute("CustomerKey", sCustomerKey);
			Element eOutput = null;
			if (SCUtil.isVoid(sCustomerContactID)) {
				Element eCustomerOutput = (Element) SCUIMashupHelper.invokeMashup(
						"mashup_getCompleteCustomerDefaultPayment", eCustomer, uiContext);
				Element eCustomerPaymentMethodList = SCXmlUtil.getChildElement(
						eCustomerOutput, "CustomerPaymentMethodList", true);
				// If no method is flagged default, nothing is cached and null is returned, which
				// updatePaymentMethodList treats as no existing default.
				for( Element eCustomerPaymentMethod : 
						SCXmlUtil.getChildrenList(eCustomerPaymentMethodList) ) {
					if (SCXmlUtil.getBooleanAttribute(eCustomerPaymentMethod, 
							"IsDefaultMethod", false)) {
						apis.put(sKey, eCustomerPaymentMethod);
						break;
					}
				}
			}
			else {
				Element eCustomerContact = SCXmlUtil.createChild(eCustomer, "CustomerContact");
				eCustomerContact.setAttribute("CustomerContactID", sCustomerContactID);
				eOutput = (Element) SCUIMashupHelper.invokeMashup("mashup_getCompleteCustomerContactDefaultPayment", 
						eCustomer, uiContext);	
				// Only the output entry whose CustomerContactID matches the requested contact is
				// searched for its default method.
				Element eCustomerContactList = SCXmlUtil.getChildElement(eOutput, "CustomerContactList", true);
				for(Element eCustomerContactOutput: SCXmlUtil.getChildrenList(eCustomerContactList)) {
					if (SCUtil.equals(eCustomerContactOutput.getAttribute("CustomerContactID"), 
							sCustomerContactID)) {
						// Isolate the default payment method of the matching contact
						Element eCustomerPaymentMethodList = SCXmlUtil.getChildElement(
								eCustomerContactOutput, "CustomerPaymentMethodList", true);
						for( Element eCustomerPaymentMethod : 
							SCXmlUtil.getChildrenList(eCustomerPaymentMethodList) ) {
							if (SCXmlUtil.getBooleanAttribute(eCustomerPaymentMethod, 
									"IsDefaultMethod", false)) {
								apis.put(sKey, eCustomerPaymentMethod);
								break;
							}
						}
					}
				}
			}
		}
		return apis.get(sKey);
	}
}
