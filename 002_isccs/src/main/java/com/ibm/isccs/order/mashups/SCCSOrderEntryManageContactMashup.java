/*
 * Defaults the Status of a customer being saved and returns the full customer record afterward. A
 * type "02" customer takes its first contact's Status, after that contact is given "10" if it had
 * none. Other customers default to "10". An existing customer Status is never overwritten. After
 * the save, the customer is reloaded by ID, key and organization code, and the raw output is used
 * only when that lookup returns nothing.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSOrderEntryManageContactMashup extends SCCSBaseMashup{
	
	
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		// Defaults are applied only when the base processing returned an element.
		if(!SCUtil.isVoid(eInput)) {
			
			String sStatus="10";
			
			//For customer type 02 the contact status defaults to 10 and otherwise carries over to the customer
			if(SCUtil.equals("02", inputEl.getAttribute("CustomerType")))
			{
								
				Element eCustomerContact = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(inputEl, "CustomerContactList", true), "CustomerContact");
				
				if(!SCUtil.isVoid(eCustomerContact)) {
					
					if(SCUtil.isVoid(eCustomerContact.getAttribute("Status"))) {
						
						eCustomerContact.setAttribute("Status", "10");
						
					} else {
						
						sStatus = eCustomerContact.getAttribute("Status");
					}
				}
				
			}
			
			// A Status already present on the customer is kept as given.
			if(SCUtil.isVoid(eInput.getAttribute("Status"))) {
				
				eInput.setAttribute("Status", sStatus);
				
			}
			
		}
		
		return eInput;
		
	}
	
	
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		
		
		Element inputEl =SCXmlUtil.createDocument("Customer").getDocumentElement();
		
		inputEl.setAttribute("CustomerID", outEl.getAttribute("CustomerID"));
		
		inputEl.setAttribute("CustomerKey", outEl.getAttribute("CustomerKey"));
							
		inputEl.setAttribute("OrganizationCode", outEl.getAttribute("OrganizationCode"));
	    
		Element completeCustomerDetails = (Element)SCUIMashupHelper.invokeMashup("customerIdentification_getCompleteCustomerDetails", inputEl, uiContext);
				
		
		// Returns the complete customer details when the lookup yields them, so the caller sees
		// the saved customer with all its data.
		if(!SCUtil.isVoid(completeCustomerDetails)) {
			
			return completeCustomerDetails;
		}
		
		return outEl;
	}

}
