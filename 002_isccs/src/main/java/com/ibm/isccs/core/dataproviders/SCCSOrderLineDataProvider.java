/*
 * Fills in display text on an order-line-style XML element for the codes it carries: delivery
 * method, return reason, carrier service, SCAC and unit of measure. Each lookup runs only when the
 * code attribute exists and its display attribute is still absent, so values a caller already
 * supplied are kept. The organization code is resolved once per call and reused by every
 * org-scoped lookup. For the two UOM attributes, the organization's UOM display rule decides what
 * is written, and the result is then copied onto the output's LineTracking breakups and exceptions
 * through copyUOMDisplayInfoToTrackingData.
 */
package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSOrderLineDataProvider implements ISCUIAdditionalDataProvider {
	
	/**
	 * Used only to log UOM descriptions that could not be resolved.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(SCCSOrderLineDataProvider.class.getName());

	@Override
	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {
		
		if (interestingElement != null) {
			// The organization code is derived from the input, the output and the element
			// together, and it scopes the return reason, carrier, SCAC and UOM lookups; the
			// delivery method lookup passes null instead.
			String callingOrg = SCCSDataProviderUtils.getOrganizationCode(apiInput, apiOutput, interestingElement);
			String temp;
			if(interestingElement.hasAttribute("DeliveryMethod") &&
					!interestingElement.hasAttribute("DeliveryMethodName")){
				// An empty lookup result leaves DeliveryMethodName unset rather than writing an
				// empty value.
				temp = SCCSDataProviderUtils.getCommonCodeShortDescription(context, interestingElement.getAttribute("DeliveryMethod"), "DELIVERY_METHOD", null, null);
				if(!SCUtil.isVoid(temp))
					interestingElement.setAttribute("DeliveryMethodName", temp);
			}
			if(interestingElement.hasAttribute("ReturnReason") &&
					!interestingElement.hasAttribute("ReturnReasonDesc")){
				temp = SCCSDataProviderUtils.getCommonCodeShortDescription(context, interestingElement.getAttribute("ReturnReason"), "RETURN_REASON", callingOrg, null);
				if(!SCUtil.isVoid(temp))
					interestingElement.setAttribute("ReturnReasonDesc", temp);
			}
			// Unlike the common-code lookups, carrier and SCAC names are written with whatever the
			// lookup returns, but only when the code itself is non-empty.
			if(interestingElement.hasAttribute("CarrierServiceCode") &&
					!interestingElement.hasAttribute("CarrierServiceName") && !SCUtil.isVoid(interestingElement.getAttribute("CarrierServiceCode"))){
				interestingElement.setAttribute("CarrierServiceName", 
						SCCSDataProviderUtils.getCarrierServiceDescription(context, callingOrg, interestingElement.getAttribute("CarrierServiceCode")));
			}
			
			if(interestingElement.hasAttribute("SCAC") &&
					!interestingElement.hasAttribute("SCACName") && !SCUtil.isVoid(interestingElement.getAttribute("SCAC"))){
				interestingElement.setAttribute("SCACName", 
						SCCSDataProviderUtils.getSCACName(context, callingOrg, interestingElement.getAttribute("SCAC")));
			}

			if(interestingElement.hasAttribute("TransactionalUOM") && !interestingElement.hasAttribute("DisplayTransactionalUOM")){
				// Rule "Y" resolves a UOM description and rule "H" only marks the quantity to be
				// shown without a UOM. Any other value adds nothing to the element, but the
				// tracking copy below still runs.
				String sHideUOMRule = SCCSDataProviderUtils.getUOMDisplayRuleValue(context, callingOrg);
				if(SCUtil.equals("Y", sHideUOMRule)){
					// The ItemGroupCode comes from the parent when the parent is an OrderLine;
					// otherwise it comes from an OrderLine child of that parent, that is, a
					// sibling of the element.
					Element elemOrderLine = (Element) interestingElement.getParentNode();
					if(!elemOrderLine.getNodeName().equals("OrderLine"))
						elemOrderLine = SCXmlUtil.getChildElement((Element) interestingElement.getParentNode(), "OrderLine");
					String itemGroupCode = null;
					String uom = interestingElement.getAttribute("TransactionalUOM");
			        // When no OrderLine is found, itemGroupCode stays null and a non-empty UOM
			        // falls through to the error branch.
			        if(elemOrderLine !=null)
					  itemGroupCode = elemOrderLine.getAttribute("ItemGroupCode");
			        // An empty UOM still gets an empty display attribute, so the hasAttribute
			        // guard skips this element on a later pass.
			        if(SCUtil.isVoid(uom)){
						interestingElement.setAttribute("DisplayTransactionalUOM", "");
			        }else if(!SCUtil.isVoid(callingOrg) && !SCUtil.isVoid(itemGroupCode)){
			        	String desc = SCCSDataProviderUtils.getUnitOfMeasureDescription(context, uom , callingOrg, itemGroupCode);
			        	interestingElement.setAttribute("DisplayTransactionalUOM", desc);
			        	interestingElement.setAttribute("UOMDisplayFormat", "formattedQty");
			        }else{
			        	// Both DisplayTransactionalUOM and UOMDisplayFormat stay unset here.
			        	cat.error("Could not resolve UOM Display Name because either UnitOfMeasure, ItemGroupCode, or OrgCode was not available");
			        }
				}else if(SCUtil.equals("H", sHideUOMRule)){
					interestingElement.setAttribute("UOMDisplayFormat", "qtyOnly");
				}
				// Propagate the UOM display info to the line tracking data.
				Element trackingData = 	SCXmlUtil.getChildElement(apiOutput, "LineTracking");
				if(!SCUtil.isVoid(trackingData)){
					copyUOMDisplayInfoToTrackingData(trackingData, interestingElement, "DisplayTransactionalUOM");
				}
			}
			if(interestingElement.hasAttribute("UnitOfMeasure") && !interestingElement.hasAttribute("DisplayUnitOfMeasure")){
				String sHideUOMRule = SCCSDataProviderUtils.getUOMDisplayRuleValue(context, callingOrg);
				if(SCUtil.equals("Y", sHideUOMRule)){
					String itemGroupCode = null;
					String uom = interestingElement.getAttribute("UnitOfMeasure");
					// The item group is resolved in this order: the fixed value "PROD" for an
					// AlternateStores output, then a parent OrderLine, then the OrderLine under a
					// ShipmentLine element, then ShipmentLine/OrderLine under a ContainerDetail
					// element, and finally the element's own ItemGroupCode.
					if(apiOutput.getNodeName().equals("AlternateStores"))
						itemGroupCode = "PROD";
					else if(interestingElement.getParentNode().getNodeName().equals("OrderLine"))
						itemGroupCode = ((Element) interestingElement.getParentNode()).getAttribute("ItemGroupCode");
					else if(interestingElement.getNodeName().equals("ShipmentLine")){
						Element oLine = SCXmlUtil.getChildElement(interestingElement, "OrderLine");
						if(!SCUIUtils.isVoid(oLine))
							itemGroupCode = oLine.getAttribute("ItemGroupCode");
					}else if(interestingElement.getNodeName().equals("ContainerDetail")){
						Element shipLine = SCXmlUtil.getChildElement(interestingElement, "ShipmentLine");
						if(!SCUIUtils.isVoid(shipLine)){
							Element oLine = SCXmlUtil.getChildElement(shipLine, "OrderLine");
							if(!SCUIUtils.isVoid(oLine))
								itemGroupCode = oLine.getAttribute("ItemGroupCode");
						}
					}else
						itemGroupCode = interestingElement.getAttribute("ItemGroupCode");
					// This mirrors the transactional UOM branch, writing DisplayUnitOfMeasure
					// instead.
					if(SCUtil.isVoid(uom)){
						interestingElement.setAttribute("DisplayUnitOfMeasure", "");
					}else if(!SCUtil.isVoid(callingOrg) && !SCUtil.isVoid(itemGroupCode)){
						String desc = SCCSDataProviderUtils.getUnitOfMeasureDescription(context, uom , callingOrg, itemGroupCode);
						interestingElement.setAttribute("DisplayUnitOfMeasure", desc);
						interestingElement.setAttribute("UOMDisplayFormat", "formattedQty");
					}else{
						cat.error("Could not resolve UOM Display Name because either UnitOfMeasure, ItemGroupCode, or OrgCode was not available");
					}
				}else if(SCUtil.equals("H", sHideUOMRule)){
					interestingElement.setAttribute("UOMDisplayFormat", "qtyOnly");
				}
				// Propagate the UOM display info to the line tracking data.
				Element trackingData = 	SCXmlUtil.getChildElement(apiOutput, "LineTracking");
				if(!SCUtil.isVoid(trackingData)){
					copyUOMDisplayInfoToTrackingData(trackingData, interestingElement, "DisplayUnitOfMeasure");
				}
			}
		}
	}

	/**
	 * Copies the UOM display attributes of the interesting element onto the
	 * line breakups and line exceptions of the tracking data.
	 */
	private void copyUOMDisplayInfoToTrackingData(Element trackingData, Element interestingElement, String interestingAttribute) {
		// These read the values the caller has just written. The attribute name is either
		// DisplayTransactionalUOM or DisplayUnitOfMeasure, so each tracking child receives the
		// same name as its source.
		String uomDisplay = interestingElement.getAttribute(interestingAttribute);
		String format = interestingElement.getAttribute("UOMDisplayFormat");
		Element breakups =SCXmlUtil.getChildElement(trackingData, "LineBreakups");
        Iterator<Element> childIter = SCXmlUtil.getChildren(breakups);
        while(childIter.hasNext()){
            Element breakup = childIter.next();
            // On breakups, the format and the display name are copied only when they are
            // non-empty, so existing values are not blanked.
            if(!SCUtil.isVoid(format))
            	breakup.setAttribute("UOMDisplayFormat", format);
            if(!SCUtil.isVoid(uomDisplay))
            	breakup.setAttribute(interestingAttribute, uomDisplay);
        }
        Element exceptions =SCXmlUtil.getChildElement(trackingData, "LineExceptions");
        Iterator<Element> childIter1 = SCXmlUtil.getChildren(exceptions);
        while(childIter1.hasNext()){
            Element exception = childIter1.next();
            // Unlike breakups, exceptions get UOMDisplayFormat set even when it is empty.
            exception.setAttribute("UOMDisplayFormat", format);
            if(!SCUtil.isVoid(uomDisplay))
            	exception.setAttribute(interestingAttribute, uomDisplay);
        }
	}

}
