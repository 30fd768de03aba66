/*
 * Adds a display unit of measure to elements that carry a UnitOfMeasure attribute. The
 * organization comes from the API documents, or from the session user's EnterpriseCode when none
 * is found there. The organization's display rule decides the result: "H" marks the element as
 * quantity only, and any other rule value resolves a description from the unit and the item group.
 * Elements that already have a DisplayUnitOfMeasure are left untouched.
 */
package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.IASConstants;
import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

/**
 * This class update UOM description for elements with UOM attribute
 * 
 *  
 */
public class WSCUnitOfMeasureDisplayProvider implements ISCUIAdditionalDataProvider {
    /**
     * One static logger is shared by all instances; it is used only when the description cannot be
     * resolved.
     */
    private static YFCLogCategory cat = YFCLogCategory
            .instance(WSCUnitOfMeasureDisplayProvider.class.getName());
	/* (non-Javadoc)
	 * @see com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider#addAdditionalData(com.sterlingcommerce.ui.web.framework.context.SCUIContext, org.w3c.dom.Element, org.w3c.dom.Element, org.w3c.dom.Element)
	 */
	public void addAdditionalData(SCUIContext context, 
			Element apiInput, Element apiOutput,Element interestingElement) {

		String sHideUOMRule;
		if (interestingElement != null) {
			String callingOrgCode = WSCDataProviderUtils.getOrganizationCode(apiInput, apiOutput, interestingElement);
			if(SCUtil.isVoid(callingOrgCode)){
				YFCElement userElement = (YFCElement) context.getSession().getAttribute(IASConstants.SESSION_CURRENT_USER);
				callingOrgCode = userElement.getAttribute("EnterpriseCode");
			}			
			if (interestingElement.hasAttribute("UnitOfMeasure") &&	
					!interestingElement.hasAttribute("DisplayUnitOfMeasure")) {
				// The rule is compared only against "H"; any other value, including a void one,
				// leads to the description lookup.
				sHideUOMRule = WSCDataProviderUtils.getUOMDisplayRuleValue(context, callingOrgCode);
				if (!SCUtil.equals("H", sHideUOMRule)) {
					String uom = interestingElement.getAttribute("UnitOfMeasure");
					String itemGroupCode = interestingElement.getAttribute("ItemGroupCode");
					// When the element has no item group of its own, the group is taken from a
					// parent OrderLine.
					if(SCUtil.isVoid(itemGroupCode) && interestingElement.getParentNode().getNodeName().equals("OrderLine"))
					    itemGroupCode = ((Element) interestingElement.getParentNode()).getAttribute("ItemGroupCode");
					// An empty unit gives an empty display value, and UOMDisplayFormat is not set.
					if(SCUtil.isVoid(uom)){
						interestingElement.setAttribute("DisplayUnitOfMeasure", "");
					} else if(!SCUtil.isVoid(callingOrgCode) && !SCUtil.isVoid(itemGroupCode)) {
						String desc = WSCDataProviderUtils.getUnitOfMeasureDescription(context, uom, callingOrgCode, itemGroupCode);
						interestingElement.setAttribute("DisplayUnitOfMeasure", desc);
						interestingElement.setAttribute("UOMDisplayFormat", "formattedQty");
					} else{
					    // Only an error is logged here; the element gets neither attribute.
					    cat.error("Could not resolve UOM Display Name because either UnitOfMeasure, ItemGroupCode, or OrgCode was not available");
					}		
				}else{
					interestingElement.setAttribute("UOMDisplayFormat", "qtyOnly");
				}
			}
		}
	
	}

}
