/*
 * Prunes create order input according to two configuration rules fetched through mashups for the
 * order's enterprise: the show customer search rule and the display tax options rule. Each
 * massageInput call makes both lookups, and an N result for either one removes its related
 * attributes before the input is returned.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSCreateOrderMashup extends SCCSBaseMashup {
    
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // Only an exact N removes BillToID and CustomerContactID; any other value, including an
        // empty one, keeps them.
        String showCustomerSearch = getShowCustomerSearchRuleValue(inputEl,uiContext);
        if("N".equals(showCustomerSearch) ) {
            inputEl.removeAttribute("BillToID");
            inputEl.removeAttribute("CustomerContactID");
        }
        
        String sDisplayTaxOptions = getDisplayTaxOptionsRuleValue(inputEl,uiContext);
        if("N".equals(sDisplayTaxOptions)) {
            inputEl.removeAttribute("TaxExemptFlag");
            inputEl.removeAttribute("TaxExemptionCertificate");
        }
        
        return inputEl;
    }
    
    private String getShowCustomerSearchRuleValue(Element inputEl, SCUIContext  uiContext) {
        Element eRuleInput = SCXmlUtil.createDocument("Rules").getDocumentElement();
        eRuleInput.setAttribute("CallingOrganizationCode", inputEl.getAttribute("EnterpriseCode"));
        Element showCustomerSearchRuleOutput = (Element)SCUIMashupHelper.invokeMashup("orderEntry_getShowCustSearchRuleDetails",eRuleInput,uiContext);
        return SCXmlUtil.getAttribute(showCustomerSearchRuleOutput, "RuleSetValue");
    }
    
    
    /**
     * Maps the rule value to Y or N: A and Y give Y, N gives N, and any other value or an empty
     * rule output falls back to N, so the tax exemption attributes are removed unless the rule
     * turns them on.
     */
    private String getDisplayTaxOptionsRuleValue(Element inputEl, SCUIContext  uiContext) {
        String returnValue="N";
        Element eRuleInput = SCXmlUtil.createDocument("Rules").getDocumentElement();
        // This lookup is scoped by the input's DocumentType as well as its EnterpriseCode, unlike
        // the customer search rule.
        eRuleInput.setAttribute("DocumentType", inputEl.getAttribute("DocumentType"));
        eRuleInput.setAttribute("CallingOrganizationCode", inputEl.getAttribute("EnterpriseCode"));
        Element displayTaxOptionRuleOutput = (Element)SCUIMashupHelper.invokeMashup("customerIdentification_displayTaxOptions",eRuleInput,uiContext);
        if(!SCUtil.isVoid(displayTaxOptionRuleOutput))
        {
            String sRuleValue = displayTaxOptionRuleOutput.getAttribute("RuleSetValue");
            if( "A".equals(sRuleValue)|| "Y".equals(sRuleValue) )
                return "Y";
            else if("N".equals(sRuleValue))
                return "N";
            else
                return returnValue;
        }
        return returnValue;
    }
    
    
}
