/*
 * Runs the base mashup's input preparation, including its permission check and cleanup, and then
 * rewrites the OrderBy/Attribute found directly under the input root.
 */
package com.ibm.isccs.common.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * 
 * Mashup that splits an OrderBy attribute name of the form "Name-Desc" into
 * separate Name and Desc attributes.
 * 
 */
public class SCCSOrderByAPIMashup extends SCCSBaseMashup {
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The parent changes inputEl in place, so its return value is not needed here; if
		// authorization fails, the exception stops this method before the OrderBy split.
		super.massageInput(inputEl, mashupMetaData, uiContext);
		Element eOrderBy = SCXmlUtil.getChildElement(inputEl, "OrderBy");

		if (!SCUtil.isVoid(eOrderBy)) {
			Element eAttribute = SCXmlUtil
					.getChildElement(eOrderBy, "Attribute");
			if (!SCUtil.isVoid(eAttribute)) {
				String sName = eAttribute.getAttribute("Name");
				if (!SCUtil.isVoid(sName)) {
					// For example, "OrderDate-Y" gives Name="OrderDate" and Desc="Y"; any parts
					// after the second '-' are dropped.
					String[] values = sName.split("-");
					if (values.length > 1) {
						eAttribute.setAttribute("Name", values[0]);
						eAttribute.setAttribute("Desc", values[1]);
					}
				}
			}

		}
		return inputEl;

	}

}
