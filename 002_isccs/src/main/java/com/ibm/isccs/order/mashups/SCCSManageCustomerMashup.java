/*
 * Prepares a customer save request. The seller organization code is swapped for a resolved
 * OrganizationCode. The first payment method's expiration date is combined. Each submitted payment
 * method then gets the CustomerPaymentMethodKey of a matching stored method. For a type "01"
 * customer with a contact ID, the payment list is moved under a new CustomerContact and matched
 * against that contact's stored methods; otherwise matching runs at customer level.
 * addCustomerPaymentMethodKey fetches the stored methods through a mashup, and getMatchPayment
 * picks the match.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.List;

import org.w3c.dom.Element;

public class SCCSManageCustomerMashup extends SCCSBaseMashup {

	
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
	
		super.massageInput(inputEl, mashupMetaData, uiContext);
		mashupMetaData.getMashupElement();
		
		/* Update CustomerMasterOrganizationCode*/
		
		String sCustomerMasterOrganizationCode = inputEl.getAttribute("SellerOrganizationCode");
		
		if(!SCUtil.isVoid(sCustomerMasterOrganizationCode)){
			
			// The seller code is removed from the input and replaced by the customer master
			// organization code resolved for it through the UI context.
			inputEl.removeAttribute("SellerOrganizationCode");
			
			sCustomerMasterOrganizationCode = SCCSMashupUtils.getCustomerMasterOrganizationCode(uiContext, sCustomerMasterOrganizationCode);
		}
		// OrganizationCode is set even when no seller code was given; it then carries the empty
		// value read above.
		inputEl.setAttribute("OrganizationCode", sCustomerMasterOrganizationCode);

		/*
		 *  Update Customer Payment Methods
		 */
		
		//process at customer level 
		
		Element customerPaymentMethodList = SCXmlUtil.getChildElement(inputEl, "CustomerPaymentMethodList");
		
		List<Element> customerPaymentMethods = SCXmlUtil.getChildrenList(customerPaymentMethodList);
		
		// Only the first payment method in the list has its expiration date combined.
		if(customerPaymentMethods.size() > 0){
			
			Element customerPaymentMethod = customerPaymentMethods.get(0);
			
			SCCSCapturePaymentMashup.combineExpirationDate(customerPaymentMethod, uiContext);
		} 
		
		//process at customer contact level

		boolean updated = false;

		String sCustomerID = inputEl.getAttribute("CustomerID");
		
		// Contact-level handling needs both the organization code and the customer ID, since both
		// are used to look up the customer type.
		if(!SCUtil.isVoid(sCustomerMasterOrganizationCode)&& !SCUtil.isVoid(sCustomerID)){
			String sCustomerType = SCCSMashupUtils.getCustomerType(uiContext, sCustomerMasterOrganizationCode, sCustomerID);
			String sCustomerContactID = inputEl.getAttribute("CustomerContactID") ;
			if(!SCUtil.isVoid(sCustomerContactID)){
			
			// The contact ID is taken off the root so that it appears only on the nested
			// CustomerContact built below.
			inputEl.removeAttribute("CustomerContactID");
			
					if (sCustomerType.equals("01")) {

						if (!SCUtil.isVoid(customerPaymentMethodList)) {

							Element customerContactList = SCXmlUtil
									.createChild(inputEl, "CustomerContactList");
							Element customerContact = SCXmlUtil
									.createChild(customerContactList,
											"CustomerContact");
							SCXmlUtil.setAttribute(customerContact,
									"CustomerContactID", sCustomerContactID);

							// Marks that contact-level matching happened, so the customer-level
							// fallback after this block is skipped.
							updated = true;
							
							// Keys are matched while the list still holds the submitted methods,
							// before it is moved under the contact.
							addCustomerPaymentMethodKey(customerPaymentMethodList,  sCustomerID,  sCustomerContactID,  sCustomerMasterOrganizationCode,  uiContext);
							
							// appendChild moves the existing list node out of the Customer root,
							// so the list ends up only under CustomerContact.
							customerContact.appendChild(customerPaymentMethodList);
						}
					}
			}
		}
		// With a null contact ID the stored methods are fetched at customer level; this covers
		// other customer types, missing IDs and a missing payment list.
		if (!updated){
			addCustomerPaymentMethodKey(customerPaymentMethodList,  sCustomerID,  null,  sCustomerMasterOrganizationCode,  uiContext);
		}
		
		return inputEl;
	}
	

	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		
		return outEl;
	}
	
	/**
	 * Builds a Customer query with CustomerID, OrganizationCode and, when a contact ID is given, a
	 * CustomerContact child, then fetches the stored payment methods. Each submitted method with a
	 * match gets that stored method's key; unmatched methods keep whatever key they already had.
	 */
	private void addCustomerPaymentMethodKey(Element eCustomerPaymentMethodList, String sCustomerID, String sCustomerContactID, String sOrganizationCode, SCUIContext uiContext) {
		
		Element eCustomer =SCXmlUtil.createDocument("Customer").getDocumentElement();
		
		eCustomer.setAttribute("CustomerID", sCustomerID);
								
		eCustomer.setAttribute("OrganizationCode", sOrganizationCode);
		
		if(!SCUtil.isVoid(sCustomerContactID)){
		
			Element eContact = SCXmlUtil.createChild(eCustomer, "CustomerContact");
	        
			eContact.setAttribute("CustomerContactID", sCustomerContactID);
		}
		
		try {
			Element output  = (Element)SCUIMashupHelper.invokeMashup("paymentConfirmation_getExistingPaymentMethods", eCustomer, uiContext);
			
			for(Element ePaymentMethod : SCXmlUtil.getChildrenList(eCustomerPaymentMethodList)) {
				
				Element eCustomerPaymentMethod = getMatchPayment(output, ePaymentMethod);
				
				if(!SCUtil.isVoid(eCustomerPaymentMethod)){
				
					ePaymentMethod.setAttribute("CustomerPaymentMethodKey", eCustomerPaymentMethod.getAttribute("CustomerPaymentMethodKey"));
				}
			}
		} catch(APIManager.XMLExceptionWrapper Ex) {
			// Mashup failures are rethrown unchanged, so they reach the caller.
			throw Ex;
			
		}
	}	

	
	/**
	 * Returns the first stored method whose PaymentType equals the submitted non-empty PaymentType
	 * and whose identifier matches. The identifiers are tried in order: credit card number, then
	 * debit card number, then customer account number, then PaymentReference1. Returns null when
	 * nothing matches.
	 */
	private Element getMatchPayment(Element eCustomerPaymentMethodList,
			Element ePaymentMethod) {
		
		for(Element eCustomerPaymentMethod : SCXmlUtil.getChildrenList(eCustomerPaymentMethodList)) {
			
			if(!SCUtil.isVoid(ePaymentMethod.getAttribute("PaymentType"))
					&& SCUtil.equals(ePaymentMethod.getAttribute("PaymentType"), eCustomerPaymentMethod.getAttribute("PaymentType"))){
				
				if(!SCUtil.isVoid(ePaymentMethod.getAttribute("CreditCardNo")) && 
						
						SCUtil.equals(ePaymentMethod.getAttribute("CreditCardNo"), eCustomerPaymentMethod.getAttribute("CreditCardNo"))){
					
					// If the card numbers match but the card types differ or are empty, this
					// candidate is rejected and the loop moves on; the debit, account and
					// reference checks are not tried for it.
					if(!SCUtil.isVoid(ePaymentMethod.getAttribute("CreditCardType")) && 
							
							SCUtil.equals(ePaymentMethod.getAttribute("CreditCardType"), eCustomerPaymentMethod.getAttribute("CreditCardType"))){
								
										
						return eCustomerPaymentMethod;
					}			
				} else if(!SCUtil.isVoid(ePaymentMethod.getAttribute("DebitCardNo")) && 
						
						SCUtil.equals(ePaymentMethod.getAttribute("DebitCardNo"), eCustomerPaymentMethod.getAttribute("DebitCardNo"))){
							
										
						return eCustomerPaymentMethod;
					
				} 
				else if(!SCUtil.isVoid(ePaymentMethod.getAttribute("CustomerAccountNo")) && 
						
						SCUtil.equals(ePaymentMethod.getAttribute("CustomerAccountNo"), eCustomerPaymentMethod.getAttribute("CustomerAccountNo"))){
							
										
						return eCustomerPaymentMethod;
					
				}
				else if(!SCUtil.isVoid(ePaymentMethod.getAttribute("PaymentReference1")) && 
						
						SCUtil.equals(ePaymentMethod.getAttribute("PaymentReference1"), eCustomerPaymentMethod.getAttribute("PaymentReference1"))){
							
										
						return eCustomerPaymentMethod;
					
				}
				
				
			}
		}
		
		return null;
		
	}
	
	
	
}
