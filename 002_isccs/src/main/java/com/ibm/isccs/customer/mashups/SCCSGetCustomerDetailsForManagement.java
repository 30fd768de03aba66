/*
 * Reshapes customer details for the management screen after the base mashup runs. The currency
 * list gains flat Currency values and a DefaultCurrency attribute, and a blank scheduling
 * OptimizationType becomes N, which SCCSManageBusinessCustomerMashup turns back into blank on
 * save.
 */
package com.ibm.isccs.customer.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSGetCustomerDetailsForManagement extends SCCSBaseMashup {

    @Override
    public Element massageOutput(Element eOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        eOutput = super.massageOutput(eOutput, mashupMetaData, uiContext);
        
        Element eCustomerCurrencyList = SCXmlUtil.getChildElement(eOutput, "CustomerCurrencyList");
        if (!SCUtil.isVoid(eCustomerCurrencyList)) {
            // With two or more CustomerCurrency children, each one adds a Currency child holding
            // its code as text, and the one flagged IsDefaultCurrency names the list's
            // DefaultCurrency. If none is flagged, no DefaultCurrency is set.
            if (SCXmlUtil.getChildrenList(eCustomerCurrencyList).size() > 1) {
                for (Element eCustomerCurrency : SCXmlUtil.getChildrenList(eCustomerCurrencyList)) {
                    Element eCurrency = SCXmlUtil.createChild(eCustomerCurrencyList, "Currency");
                    eCurrency.setTextContent(eCustomerCurrency.getAttribute("Currency"));
                    
                    if (SCXmlUtil.getBooleanAttribute(eCustomerCurrency, "IsDefaultCurrency", false)) {
                        eCustomerCurrencyList.setAttribute("DefaultCurrency", eCustomerCurrency.getAttribute("Currency"));
                    }

                }
            } else if (SCXmlUtil.getChildrenList(eCustomerCurrencyList).size() == 1) {
                // A lone currency is treated as the default whatever its IsDefaultCurrency flag
                // says, so its code is copied to both Currency and DefaultCurrency on the list.
                Element eCustomerCurrency = SCXmlUtil.getChildElement(eCustomerCurrencyList, "CustomerCurrency");
                eCustomerCurrencyList.setAttribute("Currency", eCustomerCurrency.getAttribute("Currency"));
                eCustomerCurrencyList.setAttribute("DefaultCurrency", eCustomerCurrency.getAttribute("Currency"));
            }
        }
        
        // A blank optimization type is shown as 'N'.
        Element eCustomerSchedulingPreferences = SCXmlUtil.getChildElement(eOutput, "CustomerSchedulingPreferences", true);
        if(SCUtil.isVoid(eCustomerSchedulingPreferences.getAttribute("OptimizationType"))){
        	eCustomerSchedulingPreferences.setAttribute("OptimizationType", "N");
        }
        
        return eOutput;
    }
}
