/*
 * Does the same input preparation for paginated API mashups, but works on the first child of
 * API/Input inside the element returned by the parent's massageInput. It also splits an OrderBy
 * attribute Name of the form "Name-Desc" into separate Name and Desc attributes. No permission
 * check is done here, and the cleanup helpers repeat the base mashup's private ones.
 */
package com.ibm.isccs.common.mashups;

import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIPaginatedXAPIMashup;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * This base mashup has implementation to cleanup input elements if they are coming for person info if these element are don't have any attribute set
 * this will avoid modifying existing data.
 *
 */
public class SCCSBasePaginatedMashup extends SCUIPaginatedXAPIMashup {
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		Element eInput=super.massageInput(inputEl,mashupMetaData,uiContext);
		// The real API input sits under API/Input of the wrapped input, so every later step reads
		// and writes apiInput, not eInput.
		Element apiInput = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(eInput, "API", true), "Input", true));

		Element eMashup=mashupMetaData.getMashupElement();
		if(!SCUIUtils.isVoid(apiInput)){
			Element eOrderBy = SCXmlUtil.getChildElement(apiInput, "OrderBy");
			if(!SCUtil.isVoid(eOrderBy)){
				Element eAttribute = SCXmlUtil.getChildElement(eOrderBy, "Attribute");
				if(!SCUtil.isVoid(eAttribute)){
					String sName=eAttribute.getAttribute("Name");
					if(!SCUtil.isVoid(sName)){
						// Only the first two parts are kept. For example, "OrderDate-Y" becomes
						// Name="OrderDate" and Desc="Y", and a name without '-' is left unchanged.
						String[] values = sName.split("-");
						if(values.length > 1){
							eAttribute.setAttribute("Name", values[0]);
							eAttribute.setAttribute("Desc", values[1]);
						}
					}
				}
			}
			// The template still comes from the mashup definition's API/Input, with its first
			// child compared against apiInput.
			Element eApi = SCXmlUtil.getChildElement(eMashup, "API");
			Element eMashupInput = SCXmlUtil.getChildElement(eApi, "Input");
			if (!SCUIUtils.isVoid(eMashupInput)) {
				Element eFirst= SCXmlUtil.getFirstChildElement(eMashupInput);
				if (!SCUIUtils.isVoid(eFirst)) {
					Element eMashupOrderBy = SCXmlUtil.getChildElement(eFirst, "OrderBy");
					if (!SCUIUtils.isVoid(eMashupOrderBy)) {
						apiInput.setAttribute("IgnoreOrdering", "N");
					}
					cleanElementUsingTemplate(apiInput, eFirst, "PersonInfo");
					cleanElementUsingTemplate(apiInput, eFirst, "PersonInfoBillTo");
					cleanElementUsingTemplate(apiInput, eFirst, "PersonInfoShipTo");
					cleanElementUsingTemplate(apiInput, eFirst, "PersonInfoSoldTo");
				}
			}
			
			// A caller-set QueryTimeout is kept; the configured value is only added when
			// ApplyQueryTimeout is true and QueryTimeout is void, and the flag itself is removed
			// whatever its value.
			if (SCXmlUtil.getBooleanAttribute(apiInput, "ApplyQueryTimeout", false) && SCUtil.isVoid(apiInput.getAttribute("QueryTimeout"))) {
				apiInput.setAttribute("QueryTimeout", SCCSMashupUtils.getQueryTimeoutProperty(uiContext));
			}
			if(apiInput.hasAttribute("ApplyQueryTimeout")){
				apiInput.removeAttribute("ApplyQueryTimeout");
			}
		}
		// The wrapped element is returned, with apiInput changed inside it.
		return eInput;
		
	}
	
	private void cleanElementUsingTemplate(Element inputEl, Element eTemplate, String sElementName) {
		NodeList eInputList = inputEl.getElementsByTagName(sElementName);
		if (!SCUtil.isVoid(eInputList) && eInputList.getLength() > 0) {
			NodeList eTemplateList = eTemplate.getElementsByTagName(sElementName);
			if (!SCUtil.isVoid(eTemplateList) && eTemplateList.getLength() > 0) {
				Element eTemplateElement = (Element) eTemplateList.item(0);
				for (int i = 0; i < eInputList.getLength(); i++) {
					Element eElement = (Element) eInputList.item(i);
					cleanElement(eElement, eTemplateElement);
				}
			}
		}
	}

	private void cleanElement(Element eElement, Element eTemplate) {
		for (int i = 0; i < eElement.getAttributes().getLength(); i++) {
			String sAttribute = eElement.getAttributes().item(i).getNodeName();
			if (!eTemplate.hasAttribute(sAttribute)) {
				eElement.removeAttribute(sAttribute);
				i--;
			}
		}
	}
	
	
}
