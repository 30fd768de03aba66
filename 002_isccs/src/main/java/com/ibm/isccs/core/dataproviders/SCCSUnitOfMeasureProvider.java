/*
 * Adds DistanceUOMDesc from a non-empty DistanceUOM, using the UOM description lookup for type
 * DIMENSION. An existing DistanceUOMDesc is left untouched.
 */
package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

public class SCCSUnitOfMeasureProvider implements ISCUIAdditionalDataProvider {

	@Override
	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput,
			Element interestingElement) {
		if(interestingElement.hasAttribute("DistanceUOM") && !interestingElement.hasAttribute("DistanceUOMDesc")){
			String uom = interestingElement.getAttribute("DistanceUOM");
			if(!SCUtil.isVoid(uom)){
				interestingElement.setAttribute("DistanceUOMDesc", 
						SCCSDataProviderUtils.getUomDescription(context, uom, "DIMENSION"));
			}
		}
	}
}
