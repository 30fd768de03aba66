/*
 * Sets the record limit for a related items request before it is sent. It uses the incoming
 * element, or the request's scControllerInput attribute when none is passed. It reads the limit
 * from the relatedItems_getRuleDetails mashup for the calling organisation, defaulting to 20, and
 * writes it onto the existing ItemAssociationTypeList. The element is kept in the inputElem field
 * and returned changed in place.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class SCCSRelatedItemsSetMaxRecsAssociationList extends SCCSBaseMashup {
	Element inputElem = null;

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		inputElem = inputEl;
		if(inputEl==null){
			inputElem = (Element)uiContext.getRequest().getAttribute("scControllerInput");
		}
		String sCallingOrgCode = inputElem.getAttribute("CallingOrganizationCode");

		Element ruleInput = SCXmlUtil.createDocument("Rules").getDocumentElement();
		ruleInput.setAttribute("CallingOrganizationCode", sCallingOrgCode);
		
		Element ruleOutput = (Element) SCUIMashupHelper.invokeMashup("relatedItems_getRuleDetails", ruleInput, uiContext);
		String maxRecord = "20";
		if (!SCUIUtils.isVoid(ruleOutput)) {
			maxRecord = ruleOutput.getAttribute("RuleSetValue");
		}
		
		// Unlike the association list mashup, no list is created here; an input without one is
		// returned with no limit set.
		Element itemAssociationTypeList = SCXmlUtil.getChildElement(inputElem, "ItemAssociationTypeList");
		if(!(SCUIUtils.isVoid(itemAssociationTypeList))){
			itemAssociationTypeList.setAttribute("MaximumRecords", maxRecord);
		}
		return inputElem;
	}
}
