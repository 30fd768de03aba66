/*
 * Adds StatusDescription to a competitor element by looking up its Status as a short description
 * in the YCD_COMPETITOR_STS common code. The organization comes from the API output, and only a
 * CompetitorList root supplies one.
 */
package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

public class SCCSCompetitorDataProvider implements ISCUIAdditionalDataProvider {

	public SCCSCompetitorDataProvider() {
	}

	@Override
	public void addAdditionalData(SCUIContext context,Element apiInput, Element apiOutput,Element interestingElement) {
		
		if(interestingElement != null)
		{
	    	String callingOrg = getOrganizationCode(apiOutput,interestingElement);
		    	
	    	// The lookup is skipped when StatusDescription is already present, so an existing
	    	// description is never overwritten.
	    	if(interestingElement.hasAttribute("Status") && !interestingElement.hasAttribute(getOutputAttributeName()))
	    	{
	    		String status = interestingElement.getAttribute("Status");
	    		Element statusInp = SCXmlUtil.createDocument("Status").getDocumentElement();
	    		statusInp.setAttribute("Status", status);
	    		String temp =  SCCSDataProviderUtils.getCommonCodeShortDescription(context, status, "YCD_COMPETITOR_STS", callingOrg, null);
	    		interestingElement.setAttribute("StatusDescription", temp);
	    	}
	
		}
	}

	private String getOutputAttributeName() {
		return "StatusDescription";
	}

	private String getOrganizationCode(Element apiOutput, Element interestingElement) {
		String callingOrg = null;
    	// Only the first Competitor child's EnterpriseCode is used, even for later competitors.
    	// For any other root the organization stays null and the lookup runs without one.
    	if(apiOutput.getNodeName().equals("CompetitorList"))
	    	callingOrg = SCXmlUtil.getChildElement(apiOutput, "Competitor").getAttribute("EnterpriseCode");

		return callingOrg;
	}

}
