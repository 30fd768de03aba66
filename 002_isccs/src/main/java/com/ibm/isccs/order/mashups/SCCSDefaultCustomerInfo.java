/*
 * Makes sure a customer's currency list has a default currency. massageInput notes the enterprise
 * code in the UI context under order_EnterpriseCode, taking it from the input or else from the
 * request input. massageOutput reads it back when no listed currency is flagged IsDefaultCurrency,
 * and marks the enterprise's currency as the default, adding it to the list if absent. The two
 * methods share state only through that context attribute, so massageInput must run first in the
 * same context.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSDefaultCustomerInfo extends SCCSBaseMashup {
  
      @Override
      public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
             // The base class massages the input first. The enterprise lookup below reads the raw
             // inputEl, and the massaged element is what is returned.
             Element inEl = super.massageInput(inputEl, mashupMetaData, uiContext);
             
             String sEnterpriseCode = null;
             // The input's own EnterpriseCode wins. The request input is read only when that is
             // empty, and nothing is stored when both are empty.
             if (!SCUtil.isVoid(inputEl)
                          && !SCUtil.isVoid(inputEl.getAttribute("EnterpriseCode"))) {
                    sEnterpriseCode = inputEl.getAttribute("EnterpriseCode");
             }
             if (SCUtil.isVoid(sEnterpriseCode)) {
                    Element eInput = SCCSMashupUtils.getRequestInput(uiContext);
                    if (!SCUtil.isVoid(eInput)
                                 && !SCUtil.isVoid(eInput.getAttribute("EnterpriseCode"))) {
                          sEnterpriseCode = eInput.getAttribute("EnterpriseCode");
                    }

             }
             if (!SCUtil.isVoid(sEnterpriseCode)) {
                    uiContext.setAttribute("order_EnterpriseCode", sEnterpriseCode);
             }
             return inEl;
      }
      
      @Override
      public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
             Element output = super.massageOutput(outEl, mashupMetaData, uiContext);
             
             /*
              * Check if one of the currency is marked as default, if not we have to
              * default the enterprise currency
              */
             Element eCurrencyList = SCXmlUtil.getChildElement(output, "CustomerCurrencyList", true);
             String sDefault = null;
             // A missing IsDefaultCurrency counts as false, and the first currency flagged true is
             // taken as the default.
             for (Element eCurrency :SCXmlUtil.getChildrenList(eCurrencyList)) {
                    if(SCXmlUtil.getBooleanAttribute(eCurrency, "IsDefaultCurrency", false)) {
                          sDefault = eCurrency.getAttribute("Currency");
                          break;
                    }
             }
             
             if(SCUtil.isVoid(sDefault)) {
                    // The stored enterprise code is read and removed only on this path; when a
                    // default already exists it stays in the context.
                    String sEnterprise =  (String)uiContext.getAttribute("order_EnterpriseCode");
                    uiContext.removeAttribute("order_EnterpriseCode");
                    if (!SCUtil.isVoid(sEnterprise)) {
                          String sCurrency = SCCSDataProviderUtils.getCurrencyForOrg(uiContext, sEnterprise);
                          boolean found = false;
                          for (Element eCurrency :SCXmlUtil.getChildrenList(eCurrencyList)) {
                                 if(SCUtil.equals(eCurrency.getAttribute("Currency"), sCurrency)) {
                                        SCXmlUtil.setAttribute(eCurrency, "IsDefaultCurrency", true);
                                        found = true;
                                        break;
                                 }
                          }
                          // When the enterprise currency is not in the list, a new
                          // CustomerCurrency is appended and flagged as default. The list then has
                          // a default even if the customer had no entry for that currency.
                          if(!found) {
                                 Element eNewCurrency = SCXmlUtil.createChild(eCurrencyList, "CustomerCurrency");
                                 eNewCurrency.setAttribute("Currency", sCurrency);
                                 SCXmlUtil.setAttribute(eNewCurrency, "IsDefaultCurrency", true);
                          }
                    }
                    
             }
             
             return output;
             
      }
}
