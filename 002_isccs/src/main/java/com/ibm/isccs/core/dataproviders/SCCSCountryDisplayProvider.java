/*
 * Adds readable descriptions for Country and Title from common code lookups, writing CountryDesc
 * and TitleDesc only when they are not already present. Country uses the COUNTRY code with no
 * organization. Title uses YCD_TITLE scoped to the organization that SCCSDataProviderUtils derives
 * from the API input and output.
 */
package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

public class SCCSCountryDisplayProvider implements ISCUIAdditionalDataProvider {

	public SCCSCountryDisplayProvider() {
		
	}

	@Override
	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {
	
			if(interestingElement != null)
			{
				if(interestingElement.hasAttribute("Country") && !interestingElement.hasAttribute("CountryDesc") && !SCUtil.isVoid(interestingElement.getAttribute("Country")))
		    	{
		    		String sCodeValue = interestingElement.getAttribute("Country");
		    		// When no description comes back, the raw code is written instead. For
		    		// example, Country US with no entry yields CountryDesc US, so CountryDesc is
		    		// set whenever Country is non-empty.
		    		String sDesc = SCCSDataProviderUtils.getCommonCodeShortDescription(context,sCodeValue, "COUNTRY", null, null);
		    		if(!SCUtil.isVoid(sDesc))
		    		{
		    			interestingElement.setAttribute("CountryDesc", sDesc);
		    		}
		    		else{
		    			interestingElement.setAttribute("CountryDesc", sCodeValue);
		    		}
		    	}
				if(interestingElement.hasAttribute("Title") && !interestingElement.hasAttribute("TitleDesc") && !SCUtil.isVoid(interestingElement.getAttribute("Title")))
		    	{
					String callingOrg = SCCSDataProviderUtils.getOrganizationCode(apiInput, apiOutput, interestingElement);
					// Without an organization the title lookup is skipped, and the check below
					// falls back to the raw title.
					if(!SCUtil.isVoid(callingOrg))
					{
						String sCodeValue = interestingElement.getAttribute("Title");
			    		String sDesc = SCCSDataProviderUtils.getCommonCodeShortDescription(context,sCodeValue, "YCD_TITLE", callingOrg, null);
			    		
			    		if(!SCUtil.isVoid(sDesc))
			    		{
			    			interestingElement.setAttribute("TitleDesc", sDesc);
			    		}
					}
					// This covers both a missing organization and an empty lookup result, so in
					// this branch TitleDesc always ends up non-empty because Title is non-empty.
					if(SCUtil.isVoid(interestingElement.getAttribute("TitleDesc")))
					{
			    		interestingElement.setAttribute("TitleDesc", interestingElement.getAttribute("Title"));
					}
		    	}
			}
	    	
	    
	}

	

}
