/*
 * Prepares a business customer save request after the base massageInput. It marks requests with no
 * CustomerKey as creates and maps the display value N for OptimizationType back to blank. It also
 * fills defaults for the buyer organization, status and parent customer, and rebuilds the
 * CustomerCurrency entries from Currency elements entered on screen. A null result from the base
 * class is returned untouched.
 */
package com.ibm.isccs.customer.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SCCSManageBusinessCustomerMashup extends SCCSBaseMashup {

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
        if (!SCUtil.isVoid(eInput)) {
            // Only a blank CustomerKey sets Operation to Create; with a key, whatever Operation
            // the input carries is left as is.
            if (SCUtil.isVoid(eInput.getAttribute("CustomerKey"))) {
                eInput.setAttribute("Operation", "Create");
            }
            
            Element eCustomerSchedulingPreferences = SCXmlUtil.getChildElement(eInput, "CustomerSchedulingPreferences", true);
            // N is how SCCSGetCustomerDetailsForManagement shows a blank OptimizationType, so it
            // is turned back into blank before saving.
            if(SCUtil.equals(eCustomerSchedulingPreferences.getAttribute("OptimizationType"), "N")){
            	eCustomerSchedulingPreferences.setAttribute("OptimizationType", "");
            }
            
            // BuyerOrganization. PrimaryEnterpriseKey defaults to the input's OrganizationCode.
            Element eBuyerOrganization = SCXmlUtil.getChildElement(eInput, "BuyerOrganization", true);
            eBuyerOrganization.setAttribute("PrimaryEnterpriseKey", eInput.getAttribute("OrganizationCode"));
            // TaxExemptFlag defaults to true when absent, so the certificate is cleared only when
            // the flag is explicitly false.
            if (!SCUtil.isVoid(eBuyerOrganization) && !SCXmlUtil.getBooleanAttribute(eBuyerOrganization, "TaxExemptFlag", true)) {
                eBuyerOrganization.setAttribute("TaxExemptionCertificate", "");
            }
            
            // Set status to 10 as default.
            if (SCUtil.isVoid(eInput.getAttribute("Status"))) {
                eInput.setAttribute("Status", "10");
            }
            Element eParentCustomer = SCXmlUtil.getChildElement(eInput, "ParentCustomer");
            
            // The ParentCustomer is kept only when it has a CustomerID and no OrganizationCode, in
            // which case the input's OrganizationCode is copied in. A ParentCustomer with no
            // CustomerID, or one that already has an OrganizationCode, is removed.
            if (!SCUtil.isVoid(eParentCustomer) && !SCUtil.isVoid(eParentCustomer.getAttribute("CustomerID")) && SCUtil.isVoid(eParentCustomer.getAttribute("OrganizationCode"))) {
                eParentCustomer.setAttribute("OrganizationCode", eInput.getAttribute("OrganizationCode"));
            } else if (!SCUtil.isVoid(eParentCustomer)) {
                // otherwise remove the ParentCustomer element from the input xml
                eInput.removeChild(eParentCustomer);
            }
            
            Element eCustomerCurrencyList = SCXmlUtil.getChildElement(eInput , "CustomerCurrencyList");
            // Only the first CustomerCurrency child is read. Its IsDefaultCurrency attribute value
            // is taken as the default currency code, and its Currency descendants hold the codes
            // chosen on screen.
            Element eCustomerCurrency = SCXmlUtil.getChildElement(eCustomerCurrencyList, "CustomerCurrency");
            
            if(!SCUtil.isVoid(eCustomerCurrencyList) && !SCUtil.isVoid(eCustomerCurrency)){
                String sDefaultCurrency = null;
            	
                //Get Default currency
                if(!SCUtil.isVoid(eCustomerCurrency) && !SCUtil.isVoid(eCustomerCurrency.getAttribute("IsDefaultCurrency")))
                {
                	sDefaultCurrency = eCustomerCurrency.getAttribute("IsDefaultCurrency");
                }
                
                NodeList currencyList = eCustomerCurrency.getElementsByTagName("Currency");
                // With no Currency descendants, that first entry is replaced by a new one for the
                // default code, flagged Y.
                if(currencyList.getLength() == 0 && !SCUtil.isVoid(sDefaultCurrency))
                {
                	// No currencies given: keep only the default currency
                	Element eNewCurrency = SCXmlUtil.createChild(eCustomerCurrencyList, "CustomerCurrency");
                	eNewCurrency.setAttribute("IsDefaultCurrency", "Y");
                	eNewCurrency.setAttribute("Currency",sDefaultCurrency );
                	eCustomerCurrencyList.removeChild(eCustomerCurrency);
                }
                else
                {
                	// We will Remove input XML Customer Currency List 
                	// If there is Input for the CustomerCurrencyList we will overwrite with the new CustomerCurrencyList Node 
                	boolean found = false; 
                	eCustomerCurrencyList.removeChild(eCustomerCurrency);
                	// Each non-blank Currency becomes a CustomerCurrency, flagged Y when it equals
                	// the default code and N otherwise. For Currency values USD and EUR with
                	// default EUR, the result is USD N, EUR Y. With default GBP none matches, so
                	// the step below appends GBP Y after USD N and EUR N.
                	for(int i = 0 ; i < currencyList.getLength() ;i++){
                		Element eCurrency = (Element)currencyList.item(i);
                		if(!SCUtil.isVoid(eCurrency.getTextContent()))
                		{
                			Element eNewCurrency = SCXmlUtil.createChild(eCustomerCurrencyList, "CustomerCurrency");
                			eNewCurrency.setAttribute("Currency", eCurrency.getTextContent());
                			//Set the default currency
                			if(!SCUtil.isVoid(sDefaultCurrency) && SCUtil.equals(eCurrency.getTextContent(), sDefaultCurrency))
                			{
                				eNewCurrency.setAttribute("IsDefaultCurrency", "Y");
                				found = true;
                				
                			}
                			else 
                			{
                				eNewCurrency.setAttribute("IsDefaultCurrency", "N");
                			}
                		}	
                	}
                	
                	if(!found && !SCUtil.isVoid(sDefaultCurrency))
            		{
                		Element eNewCurrency = SCXmlUtil.createChild(eCustomerCurrencyList, "CustomerCurrency");
            			eNewCurrency.setAttribute("Currency", sDefaultCurrency);
            			eNewCurrency.setAttribute("IsDefaultCurrency", "Y");
            		}
                }
            }
        }
        return eInput;
    }

}
