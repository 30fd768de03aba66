/*
 * Adds ReasonCodeName to an element that has a non-empty ReasonCode and no name yet, reading the
 * description from a common code chosen by the element's Type. The organization and document type
 * come from the Order child of an OrderLine output root; for any other root both are null.
 */
package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

public class SCCSImportantEventDataProvider implements ISCUIAdditionalDataProvider {

	public SCCSImportantEventDataProvider() {
	}
	@Override
	public void addAdditionalData(SCUIContext context,Element apiInput, Element apiOutput,Element interestingElement) {
		if(interestingElement != null)
		{
	    	if(interestingElement.hasAttribute("ReasonCode") && !interestingElement.hasAttribute("ReasonCodeName") && !SCUtil.isVoid(interestingElement.getAttribute("ReasonCode")))
	    	{
	    		String temp="";
	    		// Cancel uses YCD_CANCEL_REASON with the order's document type. Return uses
	    		// RETURN_REASON with the return order document type from SCCSDataProviderUtils.
	    		// Any other Type leaves temp empty, so nothing is written.
	    		if(SCUtil.equals(interestingElement.getAttribute("Type"), "Cancel"))
	    			temp = SCCSDataProviderUtils.getCommonCodeDescription(context, interestingElement.getAttribute("ReasonCode"), "YCD_CANCEL_REASON",getOrganizationCode(apiOutput),getDocumentType(apiOutput));
	    		else if(SCUtil.equals(interestingElement.getAttribute("Type"), "Return"))
	    			temp = SCCSDataProviderUtils.getCommonCodeDescription(context, interestingElement.getAttribute("ReasonCode"), "RETURN_REASON",getOrganizationCode(apiOutput),SCCSDataProviderUtils.getReturnOrderType(context));
	    		
	    		if(!SCUtil.isVoid(temp))
	    			interestingElement.setAttribute("ReasonCodeName", temp);
	    	}
		}
	}

	private String getDocumentType(Element apiOutput) {
		Element order=null;
		String DocumentType = null;
		
		// Only an OrderLine root with an Order child yields a value; otherwise null is passed to
		// the lookup.
		if(apiOutput.getNodeName().equals("OrderLine"))
		{
			order = SCXmlUtil.getChildElement(apiOutput, "Order");
	    	if (!SCUtil.isVoid(order))
	    		DocumentType = order.getAttribute("DocumentType");
		}
		return DocumentType;
	}
	
	private String getOrganizationCode(Element apiOutput) {
		Element order=null;
		String callingOrg = null;
		if(apiOutput.getNodeName().equals("OrderLine"))
	    {
			order = SCXmlUtil.getChildElement(apiOutput, "Order");
			if (!SCUtil.isVoid(order))
	    		callingOrg=order.getAttribute("EnterpriseCode");
	    }
		return callingOrg;
	}

}
