/*
 * Changes how a bundle's order lines are looked up on the way in, and trims bundle parent lines on
 * the way out. massageInput turns a BundleParentOrderLineKey attribute into an Or query, so that
 * both the parent line and its components match. massageOutput then keeps and relabels, or drops,
 * each returned bundle parent line according to its item's BundlePricingStrategy.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.util.List;

import org.w3c.dom.Element;

public class SCCSAddItemsGetBundleComponentLinesMashup extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
	        SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		// Runs only when the key is present and non-empty; otherwise the element passes through
		// with only the base class processing.
		if (!SCUtil.isVoid(inputEl) && !SCUtil.isVoid(inputEl.getAttribute("BundleParentOrderLineKey"))) {
			// replace BundleParentOrderLineKey with a ComplexQuery/Or matching either the
			// bundle parent key or the order line key
			Element eOr = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(inputEl, 
					"ComplexQuery", true),
					"Or", true);
			// The two Exp children carry the same value. A line matches if it is the parent itself
			// (OrderLineKey) or one of its components (BundleParentOrderLineKey); for example, key
			// K1 yields Name=BundleParentOrderLineKey Value=K1 and Name=OrderLineKey Value=K1.
			Element eExp = SCXmlUtil.createChild(eOr, "Exp");
			eExp.setAttribute("Name", "BundleParentOrderLineKey");
			eExp.setAttribute("Value", inputEl.getAttribute("BundleParentOrderLineKey"));
			eExp = SCXmlUtil.createChild(eOr, "Exp");
			eExp.setAttribute("Name", "OrderLineKey");
			eExp.setAttribute("Value", inputEl.getAttribute("BundleParentOrderLineKey"));
			// Removing the plain attribute leaves the Or query as the only filter on this key.
			inputEl.removeAttribute("BundleParentOrderLineKey");
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// The loop walks this list rather than the live child nodes, so removing a parent line
		// inside the loop does not disturb the iteration.
		List<Element> orderLines=SCXmlUtil.getChildrenList(outEl);
		if(orderLines.size()>0){
			for(Element orderLine:orderLines){
				String isBundleParent=SCXmlUtil.getAttribute(orderLine,"IsBundleParent");
				// Lines that are not bundle parents, or that lack ItemDetails or
				// PrimaryInformation, are returned unchanged.
				if(isBundleParent.compareTo("Y")==0) {
					Element itemDetails=SCXmlUtil.getChildElement(orderLine,"ItemDetails");
					if(!SCUtil.isVoid(itemDetails)) {
						Element primaryInformation=SCXmlUtil.getChildElement(itemDetails,"PrimaryInformation");
						if(!SCUtil.isVoid(primaryInformation)) {
							String bundlePricingStrategy=SCXmlUtil.getAttribute(primaryInformation,"BundlePricingStrategy");
							
							if(bundlePricingStrategy.compareTo("ALL")==0) {
								// For strategy ALL the parent line stays, and its
								// ExtendedDisplayDescription becomes the Bundle Parent text looked
								// up for the user's locale. Strategies other than ALL, PARENT and
								// COMP leave the line untouched.
								String bundleParent=YFCI18NUtils.getString("Bundle Parent", 
										YFCLocale.getYFCLocale(uiContext.getUserPreferences().getLocale().getLocaleCode()));
								//set the information if the pricing strategy is ALL!
								SCXmlUtil.setAttribute(primaryInformation,"ExtendedDisplayDescription",bundleParent);
					        }else if(bundlePricingStrategy.compareTo("PARENT")==0 || 
									bundlePricingStrategy.compareTo("COMP")==0 ) {
								//remove the parent line if pricing strategy is PARENT or COMP
								SCXmlUtil.removeNode(orderLine);
							}
						}
					}
				}
				}
			}return outEl;
		
		}

	}
