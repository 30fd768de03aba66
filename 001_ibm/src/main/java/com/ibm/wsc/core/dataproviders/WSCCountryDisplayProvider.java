/*
 * Adds display descriptions for country and title codes to the element the framework passes, and
 * leaves any description that is already present untouched. Countries are looked up in the COUNTRY
 * common codes without an organization, and titles in YCD_TITLE for the organization derived from
 * the API documents. When a lookup returns nothing, the raw code itself becomes the description.
 */
package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

/**
 * This class update Country and Title display description for address class elements
 * 
 *  
 */
public class WSCCountryDisplayProvider implements ISCUIAdditionalDataProvider {

	/* (non-Javadoc)
	 * @see com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider#addAdditionalData(com.sterlingcommerce.ui.web.framework.context.SCUIContext, org.w3c.dom.Element, org.w3c.dom.Element, org.w3c.dom.Element)
	 */
	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput,
			Element interestingElement) {

		// A null element leaves everything unchanged.
		if (interestingElement != null) {
			// A description is added only when the code is present and non-void and no description
			// exists yet, so a second call changes nothing. For example, Country="US" with no
			// usable lookup result gives CountryDesc="US".
			if (interestingElement.hasAttribute("Country") 
					&& !interestingElement.hasAttribute("CountryDesc")
					&& !SCUtil.isVoid(interestingElement.getAttribute("Country"))) {
				String sCodeValue = interestingElement.getAttribute("Country");
				String description = WSCDataProviderUtils.getCommonCodeShortDescription(context, sCodeValue, 
						"COUNTRY",null,null);
				if (!SCUtil.isVoid(description)) {
					interestingElement.setAttribute("CountryDesc", description);
				} else {
					interestingElement.setAttribute("CountryDesc", sCodeValue);
				}				
			}
			
			if (interestingElement.hasAttribute("Title")
					&& !interestingElement.hasAttribute("TitleDesc")
					&& !SCUtil.isVoid(interestingElement.getAttribute("Title"))) {
				
				// The title lookup needs an organization code; without one it is skipped.
				String callingOrg = WSCDataProviderUtils.getOrganizationCode(apiInput,apiOutput,interestingElement);
				
				if (!SCUtil.isVoid(callingOrg)) {
					String sCodeValue = interestingElement.getAttribute("Title");
					String description = WSCDataProviderUtils.getCommonCodeShortDescription(context, sCodeValue, 
							"YCD_TITLE", callingOrg, null);
					if (!SCUtil.isVoid(description)) {
						interestingElement.setAttribute("TitleDesc", description);
					} 
				} 
				// This covers both a missing organization and a void lookup result, so TitleDesc
				// always ends up filled from Title.
				if (SCUtil.isVoid(interestingElement.getAttribute("TitleDesc"))) {
					interestingElement.setAttribute("TitleDesc", interestingElement.getAttribute("Title"));	
				}				
			}
		}
	}

}
