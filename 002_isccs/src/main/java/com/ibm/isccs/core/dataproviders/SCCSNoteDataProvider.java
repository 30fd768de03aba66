package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

/***
 *   This additional data provider will compute contact type, reason code and customer satisfaction
 *   descriptions and set them as attributes on the interesting element.
 *
 */
public class SCCSNoteDataProvider implements ISCUIAdditionalDataProvider {

	
	//Input		==	Element representing input xml sent to be sent use for reference
	//Output 	==  Element representing output xml received to be use for reference
	//Element 	==   Is the XML element that is executed querying, searching etc in a pagable modes
	//			==   for example element of OrderList will be passed here rather than just the complete output element
	
	public void addAdditionalData(SCUIContext context, Element apiInput,  Element apiOutput, Element interestingElement) {
		
		// Contact type is resolved with null org and document type, so no enterprise or document
		// context applies to it.
		if(interestingElement.hasAttribute("ContactType") && 
				!interestingElement.hasAttribute("ContactTypeName") &&
				(!SCUtil.isVoid(interestingElement.getAttribute("ContactType")))) {
			
			String sCodeValue = interestingElement.getAttribute("ContactType");
			String description = SCCSDataProviderUtils.getCommonCodeShortDescription(context, sCodeValue, "CONTACT_TYPE", null, null);
			//If description is null then don't set description
			if(!SCUtil.isVoid(description)){
			interestingElement.setAttribute("ContactTypeName", description);
			}
		}
		// Org and document type are worked out once and shared by the reason code and customer
		// satisfaction lookups. EnterpriseCode is preferred over EnterpriseKey.
		if((interestingElement.hasAttribute("ReasonCode") && 
				!interestingElement.hasAttribute("ReasonName") &&
				(!SCUtil.isVoid(interestingElement.getAttribute("ReasonCode"))))
				||(interestingElement.hasAttribute("CustomerSatIndicator") && 
				!interestingElement.hasAttribute("CustomerSatName") &&
				(!SCUtil.isVoid(interestingElement.getAttribute("CustomerSatIndicator"))))) {
			
			String sOrgCode = null;
			String sDocumentType = null;
			
			if(apiOutput.hasAttribute("EnterpriseCode")) {
				sOrgCode = apiOutput.getAttribute("EnterpriseCode");
				}
				else if(apiOutput.hasAttribute("EnterpriseKey")){
					sOrgCode = apiOutput.getAttribute("EnterpriseKey");
				}
			
			// Reason names are resolved, and document type is read, only when the interesting
			// element is a Note.
			if(interestingElement.getNodeName().equals("Note")){
				if(apiOutput.hasAttribute("DocumentType")){
					sDocumentType = apiOutput.getAttribute("DocumentType");
				}
				
				// The order fallback applies only when the API input is a Note on the Order table
				// with a TableKey, which is then used as the order header key. Both values are
				// replaced from that order.
				if((SCUtil.isVoid(sOrgCode)) || (SCUtil.isVoid(sDocumentType))){
					if(apiInput.getNodeName().equals("Note")){
						if(!SCUtil.isVoid(apiInput.getAttribute("TableName")) 
								&& apiInput.getAttribute("TableName").equals("Order")){
						if (!SCUtil.isVoid(apiInput.getAttribute("TableKey"))){
							Element eOrder = SCCSDataProviderUtils.
									getOrgAndDocTypeForOrderHeaderKey(context,apiInput.getAttribute("TableKey"));
							sOrgCode = eOrder.getAttribute("EnterpriseCode");
							sDocumentType = eOrder.getAttribute("DocumentType");
						}
						}
					}
				}
				
				if((interestingElement.hasAttribute("ReasonCode") && 
						!interestingElement.hasAttribute("ReasonName") &&
						(!SCUtil.isVoid(interestingElement.getAttribute("ReasonCode"))))){
					
					String sCodeValue = interestingElement.getAttribute("ReasonCode");
					String description = SCCSDataProviderUtils.getCommonCodeShortDescription(context, sCodeValue, "NOTES_REASON", 
							sOrgCode, sDocumentType);

					//If description is null then don't set description
					if(!SCUtil.isVoid(description)){
					interestingElement.setAttribute("ReasonName", description);
					}
				}
			}
							
			//Code for setting the customer satisfaction description.
			if(interestingElement.hasAttribute("CustomerSatIndicator") && 
					!interestingElement.hasAttribute("CustomerSatName") &&
					(!SCUtil.isVoid(interestingElement.getAttribute("CustomerSatIndicator")))){

				String sCodeValue = interestingElement.getAttribute("CustomerSatIndicator");
				// Customer satisfaction is looked up by org only, with no document type, whatever
				// the element type.
				String description = SCCSDataProviderUtils.getCommonCodeShortDescription(context, sCodeValue, 
										"SAA_CUST_SAT", 
										sOrgCode, null);
				//If description is null then don't set description

				if(!SCUtil.isVoid(description)){
				interestingElement.setAttribute("CustomerSatName", description);
				}
			}
		}
	}

}
