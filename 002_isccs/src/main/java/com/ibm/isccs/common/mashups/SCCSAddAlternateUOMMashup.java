package com.ibm.isccs.common.mashups;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * This mashup will add the Unit and Display unit information to the AlternateUOMList of each item element of the output
 * 
 */
public class SCCSAddAlternateUOMMashup extends SCCSBaseMashup {

	/**
	 * For each item, adds the item's own UnitOfMeasure and DisplayUnitOfMeasure to its
	 * AlternateUOMList. The lookups with true create the list and its first AlternateUOM when
	 * absent.
	 */
	@Override
	public Element massageOutput(Element eOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		ArrayList<Element> eItems = SCXmlUtil.getChildrenList(eOutput);
		Element eAltUOM = null;
		Element eAlternateUOM = null;
		Element eAlternateUOMList = null;
		for(Element eItem:eItems){
			//get the AlternateList element
			eAlternateUOMList = SCXmlUtil.getChildElement(eItem,"AlternateUOMList",true);
			//get the alternateUOM
			eAlternateUOM = SCXmlUtil.getChildElement(eAlternateUOMList, "AlternateUOM", true);
			//check if the first AlternateUOM child is still empty
			if(!SCXmlUtil.hasAttribute(eAlternateUOM, "UnitOfMeasure")){
				// An AlternateUOM with no UnitOfMeasure is filled in, so no blank entry is left
				// beside a new one.
				eAlternateUOM.setAttribute("UnitOfMeasure", eItem.getAttribute("UnitOfMeasure"));
				eAlternateUOM.setAttribute("DisplayUnitOfMeasure", eItem.getAttribute("DisplayUnitOfMeasure"));				
			} else{
				//only add additional AlternateUOM when first one is not empty
				eAltUOM = SCXmlUtil.createChild(eAlternateUOMList, "AlternateUOM");
				eAltUOM.setAttribute("UnitOfMeasure", eItem.getAttribute("UnitOfMeasure"));
				eAltUOM.setAttribute("DisplayUnitOfMeasure", eItem.getAttribute("DisplayUnitOfMeasure"));
			}
		}
		return eOutput;
	}
}
