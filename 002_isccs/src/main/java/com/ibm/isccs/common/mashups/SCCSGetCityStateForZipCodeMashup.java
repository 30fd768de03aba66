/*
 * Copies city and state names from the regions of the RegionSchema under a region list onto the
 * region list root, as City and State attributes.
 */
package com.ibm.isccs.common.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * This mashup sets the City and State attributes of the region list from the regions of its region schema.
 *
 */
public class SCCSGetCityStateForZipCodeMashup extends SCCSBaseMashup {
	
	@Override
	public Element massageOutput(Element eRegionList, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		
		// A void output is returned unchanged, and so is a list without a RegionSchema.
		if(!SCUtil.isVoid(eRegionList)){
			Element eRegionSchema = SCXmlUtil.getChildElement(eRegionList, "RegionSchema");
				
				if(!SCUtil.isVoid(eRegionSchema)){
					ArrayList<Element> aRegions = SCXmlUtil.getChildrenList(eRegionSchema);
					// Example: a region with RegionLevelName City and RegionName Springfield sets
					// City to Springfield. If two regions have the same level, the later one wins.
					for(Element eRegion:aRegions){
						if(SCUtil.equals(eRegion.getAttribute("RegionLevelName"),"City")){
							eRegionList.setAttribute("City", eRegion.getAttribute("RegionName"));
						}else if(SCUtil.equals(eRegion.getAttribute("RegionLevelName"),"State")){
							eRegionList.setAttribute("State", eRegion.getAttribute("RegionName"));
						}
					}
				}
			
			
		}
		
		return eRegionList;
	}
}
