/*
 * Enriches the allocation-rule response with optimization settings. If the response names a rule
 * in RuleSetValue, that rule is fetched for the enterprise from the controller input, and its
 * Description and OptimizationType are copied onto the response. When the controller input has a
 * BillToID, the customer's scheduling preference is then fetched and its OptimizationType is added
 * as CustomerOptimizationType. Without a rule value, the SYSTEM rule is looked up instead, and its
 * OptimizationType becomes EnterpriseOptimizationType. A second SYSTEM lookup runs if the first
 * finds nothing.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SCCSGetAllocationRuleMashup  extends SCCSBaseMashup {
	
	public Element massageInput(Element inputEl , SCUIMashupMetaData mashupMetaData , SCUIContext uiContext){
		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}
	
	public Element massageOutput(Element outEl , SCUIMashupMetaData mashupMetaData , SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);
		String ruleSetValue = "N";
		ruleSetValue=  outEl.getAttribute("RuleSetValue");
		
		// The controller input, if present, supplies EnterpriseCode and BillToID. Each use below
		// is guarded against it being void.
		Element elemControllerInput = (Element) uiContext.getRequest().getAttribute("scControllerInput");
		
		if (!SCUIUtils.isVoid(ruleSetValue)) {
			
			Element elem = SCXmlUtil.createDocument("AllocationRule").getDocumentElement();
			elem.setAttribute("AllocationRuleId",ruleSetValue);
			if (!SCUIUtils.isVoid(elemControllerInput)) {
			elem.setAttribute("CallingOrganizationCode",(elemControllerInput.getAttribute("EnterpriseCode")));
			}
			Element elemAllocationRuleList = (Element)
					SCUIMashupHelper.invokeMashup("fulfillmentSummary_defaultShippingPreference_getAllocationRuleList", elem, uiContext);
			// Only the first AllocationRule in the returned list is used. An empty list leaves the
			// response without these attributes.
			NodeList nl = elemAllocationRuleList.getElementsByTagName("AllocationRule");		
			if (nl.getLength() > 0) {
				Element elemAllocationRule = (Element) nl.item(0);
				outEl.setAttribute("RuleSetValueDescription", elemAllocationRule.getAttribute("Description"));
				outEl.setAttribute("EnterpriseOptimizationType", elemAllocationRule.getAttribute("OptimizationType"));
				
				// The customer lookup runs only after a rule was found and a BillToID exists.
				// CustomerOptimizationType is set only when CustomerSchedulingPreferences comes
				// back.
				if(!SCUIUtils.isVoid(elemControllerInput) && !SCUIUtils.isVoid(elemControllerInput.getAttribute("BillToID"))){
					
					Element elem2 = SCXmlUtil.createDocument("Customer").getDocumentElement();
					if (!SCUIUtils.isVoid(elemControllerInput)) {
					elem2.setAttribute("OrganizationCode",(elemControllerInput.getAttribute("EnterpriseCode")));
					elem2.setAttribute("CustomerID",(elemControllerInput.getAttribute("BillToID")));
					}
					Element elem1getCustomerShippingPref = (Element)
							SCUIMashupHelper.invokeMashup("fulfillmentSummary_customer_defaultShippingPreference", elem2, uiContext);
					Element customerSchdulingPref = SCXmlUtil.getChildElement(elem1getCustomerShippingPref, "CustomerSchedulingPreferences");
					if (!SCUIUtils.isVoid(customerSchdulingPref)) {
					outEl.setAttribute("CustomerOptimizationType", customerSchdulingPref.getAttribute("OptimizationType"));
					}
				}
			
			}
			
		}
	
		else {
			
			// With no RuleSetValue, the SYSTEM rule for the calling enterprise is queried.
			Element elem1 = SCXmlUtil.createDocument("AllocationRule").getDocumentElement();
			elem1.setAttribute("AllocationRuleId", "SYSTEM");
			if (!SCUIUtils.isVoid(elemControllerInput)) {
			elem1.setAttribute("CallingOrganizationCode",(elemControllerInput.getAttribute("EnterpriseCode")));
			}
			Element elem1AllocationRuleList = (Element)
					SCUIMashupHelper.invokeMashup("fulfillmentSummary_defaultShippingPreference_getAllocationRuleList", elem1, uiContext);
			NodeList n2 = elem1AllocationRuleList.getElementsByTagName("AllocationRule");		
			if (n2.getLength() > 0) {
				Element elemAllocationRule1 = (Element) n2.item(0);					
				outEl.setAttribute("EnterpriseOptimizationType", elemAllocationRule1.getAttribute("OptimizationType"));				
			}
			
			else {
				Element elem2 = SCXmlUtil.createDocument("AllocationRule").getDocumentElement();
				elem2.setAttribute("AllocationRuleId", "SYSTEM");
				// The repeat query reuses the SYSTEM request with CallingOrganizationCode set to
				// DEFAULT. The attribute is changed only when controller input exists.
				if (!SCUIUtils.isVoid(elemControllerInput)) {
				elem1.setAttribute("CallingOrganizationCode","DEFAULT");
				}
				Element elem2AllocationRuleList = (Element)
						SCUIMashupHelper.invokeMashup("fulfillmentSummary_defaultShippingPreference_getAllocationRuleList", elem1, uiContext);
				NodeList n3 = elem2AllocationRuleList.getElementsByTagName("AllocationRule");		
				if (n3.getLength() > 0) {
					Element elemAllocationRule1 = (Element) n3.item(0);					
					outEl.setAttribute("EnterpriseOptimizationType", elemAllocationRule1.getAttribute("OptimizationType"));
					
				}
				
				}
			
			}
		return outEl;
	}
	
}
