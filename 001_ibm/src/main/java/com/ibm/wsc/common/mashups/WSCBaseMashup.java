package com.ibm.wsc.common.mashups;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base class of all common mashup implementation.
 * 
 */
public class WSCBaseMashup extends SCUIXAPIMashup {
	
    /**
     * Adjusts the XAPI input against the mashup's template. A void input is returned unchanged.
     */
    public Element massageInput(Element inputEl,
            SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        /*
         * keep the ordering if the mashup template defines an OrderBy
         */
    	Element eMashup = mashupMetaData.getMashupElement();
    	if (!SCUIUtils.isVoid(inputEl)) {
    		Element eApi = SCXmlUtil.getChildElement(eMashup, "API");
        	Element eInput = SCXmlUtil.getChildElement(eApi, "Input");
        	if (!SCUIUtils.isVoid(eInput)){
        		Element eFirst = SCXmlUtil.getFirstChildElement(eInput);
        		if (!SCUIUtils.isVoid(eFirst)) {    			

        			Element eOrderBy = SCXmlUtil.getChildElement(eFirst, "OrderBy");
        			if(!SCUIUtils.isVoid(eOrderBy)) {
        				// Ordering is kept only when the template's first input element defines an
        				// OrderBy.
        				inputEl.setAttribute("IgnoreOrdering","N");
        			}

        			// Person info nodes may carry attributes that are not part of the original template; remove them.
        			cleanElementUsingTemplate(inputEl, eFirst, "PersonInfo");
        			// The first matching element in the template decides which attributes are kept
        			// on every matching input element.
        			cleanElementUsingTemplate(inputEl, eFirst, "PersonInfoBillTo");
        			cleanElementUsingTemplate(inputEl, eFirst, "PersonInfoShipTo");
        			cleanElementUsingTemplate(inputEl, eFirst, "PersonInfoSoldTo");
    			}
        	}

        	/* 
        	 * Set the query timeout input for this API call from the configured property
        	 * if ApplyQueryTimeout attribute is set to 'true' in the input
        	 */
        	if (SCXmlUtil.getBooleanAttribute(inputEl, "ApplyQueryTimeout", false) &&
        			SCUtil.isVoid(inputEl.getAttribute("QueryTimeout"))) {
        		inputEl.setAttribute("QueryTimeout", WSCMashupUtils.getQueryTimeoutProperty(uiContext));        		
        	}
        	// The flag is always removed, so it is never passed on to the API.
        	if(inputEl.hasAttribute("ApplyQueryTimeout")) {
        		inputEl.removeAttribute("ApplyQueryTimeout");
        	}
        }
        return inputEl;
    }

    /**
     * Removes attributes that aren't part of the template from every element of inputEl (XAPI's input) matching the tag name. 
     */
	private void cleanElementUsingTemplate(Element inputEl, Element eTemplate, String sElementName) {
		
		
		// getElementsByTagName searches all descendants, not just direct children, and never
		// includes inputEl itself.
		NodeList eInputList = inputEl.getElementsByTagName(sElementName);
		if (!SCUtil.isVoid(eInputList) && eInputList.getLength() > 0) {
			
			NodeList eTemplateList = eTemplate.getElementsByTagName(sElementName);
			if (!SCUtil.isVoid(eTemplateList) && eTemplateList.getLength() > 0) {
				
				Element eTemplateElement = (Element)eTemplateList.item(0);
				for (int i = 0; i < eInputList.getLength(); i++) {
					
					Element eElement = (Element)eInputList.item(i);
					cleanElement(eElement, eTemplateElement);
				}
			}
		}
	}
    /**
     * Removes attributes from eElement that aren't present on eTemplate.
     * @param eElement
     * @param eTemplate
     */
    private void cleanElement(Element eElement, Element eTemplate) {
		
    	// The attribute map is live, so a removal shifts the later attributes down. For [A,B,C],
    	// removing B at index 1 moves C to index 1; the i-- makes the loop check index 1 again.
    	for (int i=0; i<eElement.getAttributes().getLength(); i++) {
    		
    		String sAttribute = eElement.getAttributes().item(i).getNodeName();
    		if (!eTemplate.hasAttribute(sAttribute)) {
    			
    			eElement.removeAttribute(sAttribute);
    			i--;
    		}
    	}
    }
}
