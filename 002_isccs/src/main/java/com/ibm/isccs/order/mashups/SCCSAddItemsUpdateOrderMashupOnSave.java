package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * This class will massage the order line elements and attributes sent from
 * javascript into the Order XML input expected by the API.
 * 
 */
public class SCCSAddItemsUpdateOrderMashupOnSave extends SCCSBaseMashup{

	public SCCSAddItemsUpdateOrderMashupOnSave(){

	}


	/**
	 * Parent massaging runs first. Its return value is not used, so every edit below is made on
	 * inputEl itself. Each direct child of OrderLines is treated as an order line.
	 */
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		
		super.massageInput(inputEl, mashupMetaData, uiContext);		
		Element eOrderLines = SCXmlUtil.getChildElement(inputEl, "OrderLines");
		Iterator<Element> it_line = SCXmlUtil.getChildren(eOrderLines);
		while(it_line.hasNext()){
			Element eOrderLine = it_line.next();
			
			Element eLinePriceInfo = SCXmlUtil.getChildElement(eOrderLine,"LinePriceInfo");
			if(!(SCUtil.isVoid(eLinePriceInfo))){
				String sDisplayUnitPrice = SCXmlUtil.getAttribute(eLinePriceInfo, "DisplayUnitPrice");
				// A non-empty DisplayUnitPrice replaces any existing UnitPrice and is then
				// dropped. An empty one leaves both attributes unchanged.
				if(null != sDisplayUnitPrice && !(SCUtil.isVoid(sDisplayUnitPrice))){
					eLinePriceInfo.setAttribute("UnitPrice", sDisplayUnitPrice);
					eLinePriceInfo.removeAttribute("DisplayUnitPrice");
				}
			}
			String sOverrideMinMaxQty = eOrderLine.getAttribute("OverrideMinMaxQty");
			// Only the exact value "Y" adds the override child. A missing or any other value adds
			// nothing.
			if(null != sOverrideMinMaxQty && "Y".equals(sOverrideMinMaxQty)){
				//Set the QuantityLimitOverridden="Y" only if OverrideMinMaxQty="Y"
				Element eOrderOverride = SCXmlUtil.createChild(eOrderLine, "OrderOverride");
				eOrderOverride.setAttribute("QuantityLimitOverridden", "Y");
			}
			
			//These are javascript attributes only, so removing them before we make the API call.
			eOrderLine.removeAttribute("OverrideMinMaxQty");
			eOrderLine.removeAttribute("newLine");
			eOrderLine.removeAttribute("ShipnodeFullDescription");
			// This removes only the Errors attribute; an Errors child element is handled below.
			eOrderLine.removeAttribute("Errors");

			
			//These elements are not needed by the API call, so removing them.
    		Element eErrors = SCXmlUtil.getChildElement(eOrderLine, "Errors");
    		if(!(SCUtil.isVoid(eErrors))){
    			eOrderLine.removeChild(eErrors);
    		}

    		Element eItemDetails = SCXmlUtil.getChildElement(eOrderLine, "ItemDetails");
    		if(!(SCUtil.isVoid(eItemDetails))){
    			eOrderLine.removeChild(eItemDetails);
    		}
    		
    		Element eLineOverallTotals = SCXmlUtil.getChildElement(eOrderLine, "LineOverallTotals");
    		if(!(SCUtil.isVoid(eLineOverallTotals))){
    			eOrderLine.removeChild(eLineOverallTotals);
    		}			

		}
		return inputEl;
	}

}
