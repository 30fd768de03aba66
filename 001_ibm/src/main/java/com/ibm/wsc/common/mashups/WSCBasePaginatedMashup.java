/*
 * Base for paginated XAPI mashups that tidies the API input after the framework's paginated
 * massaging and gives subclasses hooks. On input it finds the API element under API/Input and
 * rewrites a combined order-by name. It keeps ordering when the mashup template defines OrderBy,
 * strips person info attributes that the template lacks, and fills in a query timeout on request.
 * Then it calls massageAPIInput. On output it calls massageAPIOutput with the API output element.
 * Subclasses that override the two empty hooks receive elements these steps have already
 * processed.
 */
package com.ibm.wsc.common.mashups;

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
 * Base class of all common paginated mashup implementation
 */
public class WSCBasePaginatedMashup extends SCUIPaginatedXAPIMashup {

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext); 
        
        Element eRequestApi = SCXmlUtil.getChildElement(eInput, "API", true);
        Element eRequestApiInput = SCXmlUtil.getChildElement(eRequestApi, "Input", true);
        Element apiInput = SCXmlUtil.getFirstChildElement(eRequestApiInput);        
        Element eMashup = mashupMetaData.getMashupElement();

        // Every step below needs the API's own input element; when the first child of API/Input is
        // void, the steps are skipped but the hook is still called with that void value.
        if (!SCUIUtils.isVoid(apiInput)) {
	      //Split "Name-Desc" order-by values into the Name and Desc attributes
	    	Element eOrderBy = SCXmlUtil.getChildElement(apiInput, "OrderBy");
	    	if (!SCUtil.isVoid(eOrderBy)) {
				
				Element eAttribute = SCXmlUtil.getChildElement(eOrderBy, "Attribute");
				if (!SCUtil.isVoid(eAttribute)) {
		        	String sName = eAttribute.getAttribute("Name");
		        	if (!SCUtil.isVoid(sName)) {
		    			
		    			// "ShipDate-Y" splits into Name "ShipDate" and Desc "Y"; a name without
		    			// "-" is left as is, and any parts after the second are dropped.
		    			String[] values = sName.split("-");
		    			if(values.length>1){
		    			eAttribute.setAttribute("Name", values[0]);
		    			eAttribute.setAttribute("Desc", values[1]);
		    			
		    			}
		    			
		    			// The test uses the original name, so "ExtnFoo-Y" also matches;
		    			// appendChild moves the existing Attribute element, so it ends up only
		    			// inside the new Extn child.
		    			if (sName.contains("Extn")){
		    		        Element eExtn = SCXmlUtil.createChild(eOrderBy, "Extn");
		    		        eExtn.appendChild(eAttribute);
		    			}

		    			
					} 
				}
			}
        	
        	Element eApi = SCXmlUtil.getChildElement(eMashup, "API");
        	Element eMashupInput = SCXmlUtil.getChildElement(eApi, "Input");
        	if (!SCUIUtils.isVoid(eMashupInput)) {
        		Element eFirst = SCXmlUtil.getFirstChildElement(eMashupInput);
        		if (!SCUIUtils.isVoid(eFirst)) {    			
        			Element eMashupOrderBy = SCXmlUtil.getChildElement(eFirst, "OrderBy");
        			// Ordering is kept only when the mashup definition's own template input has an
        			// OrderBy child; an OrderBy in the request alone does not set this.
        			if(!SCUIUtils.isVoid(eMashupOrderBy)) {
        				apiInput.setAttribute("IgnoreOrdering","N");
        			}
        			
        			// Person info nodes may carry attributes that are not part of the original template; remove them.
        			cleanElementUsingTemplate(apiInput, eFirst, "PersonInfo");
        			cleanElementUsingTemplate(apiInput, eFirst, "PersonInfoBillTo");
        			cleanElementUsingTemplate(apiInput, eFirst, "PersonInfoShipTo");
        			cleanElementUsingTemplate(apiInput, eFirst, "PersonInfoSoldTo");
    			}
        	}

        	/* 
        	 * Set the query timeout input for this API call from the configured property
        	 * if ApplyQueryTimeout attribute is set to 'true' in the input
        	 */
        	if (SCXmlUtil.getBooleanAttribute(apiInput, "ApplyQueryTimeout", false) &&
        			SCUtil.isVoid(apiInput.getAttribute("QueryTimeout"))) {
        		apiInput.setAttribute("QueryTimeout", SCCSMashupUtils.getQueryTimeoutProperty(uiContext));
        	}

        	// The flag is removed after use, whether or not a timeout was set, so it never reaches
        	// the API.
        	if(apiInput.hasAttribute("ApplyQueryTimeout")) {
        		apiInput.removeAttribute("ApplyQueryTimeout");
        	}        	
        }
        massageAPIInput(apiInput, mashupMetaData, uiContext);
        return eInput;
    }    

    public void massageAPIInput(Element apiInput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
        // The API output is the first child of the page's Output.
        massageAPIOutput(SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(outEl, "Output", true)), mashupMetaData, uiContext);
        return outEl;
    }

    public void massageAPIOutput(Element apiOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
    }
    
   
    //Removes attributes that aren't part of the template from every element of inputEl (XAPI's input) matching the tag name. 
    
	private void cleanElementUsingTemplate(Element inputEl, Element eTemplate, String sElementName) {
		
		
		// getElementsByTagName matches descendants at any depth, and only the first match in the
		// template serves as the pattern for every match in the input; nothing changes when either
		// side has no match.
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
		
    	// Removing an attribute shifts the later ones down one index, so i is stepped back to
    	// check the same position again; with attributes A, B, C where only B is missing from the
    	// template, B is removed at i=1 and C is then read at i=1.
    	for (int i=0; i<eElement.getAttributes().getLength(); i++) {
    		
    		String sAttribute = eElement.getAttributes().item(i).getNodeName();
    		if (!eTemplate.hasAttribute(sAttribute)) {
    			
    			eElement.removeAttribute(sAttribute);
    			i--;
    		}
    	}
    }
}
