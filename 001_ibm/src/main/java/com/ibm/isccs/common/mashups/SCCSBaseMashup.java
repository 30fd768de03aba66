/*
 * Prepares the XML input of an API mashup before it is sent. It checks the user's permissions
 * against the xpath-to-resource rules registered for the mashup id. It then strips attributes from
 * PersonInfo-style elements that the mashup's own input template does not declare, and sets the
 * ordering and query-timeout attributes. massageInput drives the flow: authorizeMashupInput runs
 * first and uses inputContainsXpath to pick which rules apply, then cleanElementUsingTemplate
 * calls cleanElement for each matching input element. The input element is changed in place and
 * also returned.
 */
package com.ibm.isccs.common.mashups;

import com.ibm.isccs.core.mashups.SCCSMashupInputXPathResourcePermissionMapMetadata;
import com.ibm.isccs.core.servlets.SCCSMashupInputXPathResourcePermissionMapRegistry;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.SCUIAuthorizationException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIXAPIMashupSecurityHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIXAPIMashup;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * This base mashup has implementation to cleanup input elements if they are coming for person info if these element are don't have any attribute set
 * this will avoid modifying existing data.
 *
 */
public class SCCSBaseMashup extends SCUIXAPIMashup {
	Logger logger = SCUILoggerHelper.getLogger(SCCSBaseMashup.class.getName());
	
	
	/**
	 * Works only on a non-void input. The authorization and cleanup steps also need the mashup
	 * definition to have an API/Input template, while the query-timeout handling runs whenever the
	 * input is non-void.
	 */
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		Element eMashup=mashupMetaData.getMashupElement();
		if(!SCUIUtils.isVoid(inputEl)){
			Element eApi = SCXmlUtil.getChildElement(eMashup, "API");
			Element eInput = SCXmlUtil.getChildElement(eApi, "Input");
			// Authorization runs before the cleanup, so the permission rules see the attributes
			// exactly as the caller sent them, including ones the template would strip.
			if (!SCUIUtils.isVoid(eInput)) {
				//Authorize of mashup input is as per the metadata added for mashup.
				authorizeMashupInput(uiContext, mashupMetaData.getMashupId(), inputEl);
				Element eFirst= SCXmlUtil.getFirstChildElement(eInput);
				if (!SCUIUtils.isVoid(eFirst)) {
					Element eOrderBy = SCXmlUtil.getChildElement(eFirst, "OrderBy");
					// If the template's first input element has an OrderBy child, IgnoreOrdering
					// is forced to N on the input root.
					if (!SCUIUtils.isVoid(eOrderBy)) {
						inputEl.setAttribute("IgnoreOrdering", "N");
					}
					// Each person-info element is cleaned against the first element of the same
					// name in the template; names missing from either side are left alone.
					cleanElementUsingTemplate(inputEl, eFirst, "PersonInfo");
					cleanElementUsingTemplate(inputEl, eFirst, "PersonInfoBillTo");
					cleanElementUsingTemplate(inputEl, eFirst, "PersonInfoShipTo");
					cleanElementUsingTemplate(inputEl, eFirst, "PersonInfoSoldTo");
				}
			}
			
			// A QueryTimeout already set by the caller wins; the configured value is only filled
			// in when ApplyQueryTimeout is true and QueryTimeout is void.
			if (SCXmlUtil.getBooleanAttribute(inputEl, "ApplyQueryTimeout", false) && SCUtil.isVoid(inputEl.getAttribute("QueryTimeout"))) {
				inputEl.setAttribute("QueryTimeout", SCCSMashupUtils.getQueryTimeoutProperty(uiContext));
			}
			// ApplyQueryTimeout is always removed, whatever its value, so this flag never stays on
			// the input passed on.
			if(inputEl.hasAttribute("ApplyQueryTimeout")){
				inputEl.removeAttribute("ApplyQueryTimeout");
			}
		}
		return inputEl;
		
	}
	
	/**
	 * Does nothing when no metadata is registered for the mashup id. Otherwise each non-void xpath
	 * present in the input must be backed by permission for at least one of its listed resources.
	 */
	public void authorizeMashupInput(SCUIContext uiContext, String mashupId, Element eInput){
		SCCSMashupInputXPathResourcePermissionMapMetadata mashupMetadata = SCCSMashupInputXPathResourcePermissionMapRegistry.getMashupMetadata(mashupId);
		if (mashupMetadata != null){
			Map xpathMaps = mashupMetadata.getXpathMaps();
			Map xpathNotAllowedList = mashupMetadata.getXpathNotAllowedValueListMaps();
			Set keySetforMap = xpathMaps.keySet();
			Iterator<String> itrForMap = keySetforMap.iterator();
			while(itrForMap.hasNext()){
				String xpath = itrForMap.next();
				if(!SCUIUtils.isVoid(xpath)){
					if(inputContainsXpath(eInput, xpath, xpathNotAllowedList)){
						List<String> resourceStrings = (List<String>)xpathMaps.get(xpath);
						boolean hasPermission = false;
						//You should have permission to at least one of the resource, for this input.
						//if you are authorized, then no exception is thrown, otherwise exception is thrown.
						for(int i=0;i<resourceStrings.size();i++){
							String resourceId = resourceStrings.get(i);
							if(SCUIAuthorizationHelper.hasPermission(uiContext, resourceId)){
								hasPermission = true;
								break;
							}
						}
						if (!hasPermission){
							if (logger.isDebugEnabled()){
								logger.debug("Mashup Input : " + SCXmlUtil.getString(eInput) + " for mashupId : " + mashupId + " has inputs, for which the current user does not have permission based on permission for Resource : " + resourceStrings);
							}
							String mashupSecurityMode = SCUIXAPIMashupSecurityHelper.getMashupSecurityMode(uiContext);
							// In security mode NONE or DEBUG (case-insensitive) a missing
							// permission is only logged as a warning and the next xpath is
							// checked; in any other mode, including null, the exception is thrown.
							if (mashupSecurityMode != null && (mashupSecurityMode.equalsIgnoreCase("NONE") || mashupSecurityMode.equalsIgnoreCase("DEBUG"))){
								logger.warn("Mashup Input : " + SCXmlUtil.getString(eInput) + " for mashupId : " + mashupId + " has inputs, for which the current user does not have permission based on permission for Resource : " + resourceStrings);
								continue;
							}
							SCUIAuthorizationException authEx = new SCUIAuthorizationException();
							// The exception carries the whole resource list of the failing xpath,
							// e.g. "[R1, R2]".
							authEx.setAttribute("ResourceIds", resourceStrings.toString());
							throw authEx;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Decides whether a rule applies to this input.
	 */
	private boolean inputContainsXpath(Element eInput, String xpath, Map xpathNotAllowedList){
		if(!SCUIUtils.isVoid(xpath)){
			// An xpath containing '@' is treated as an attribute path. It matches when the
			// attribute value is non-void and there is either no not-allowed list or the value is
			// in that list. For example, with list [B], value B matches and value C does not.
			if(xpath.indexOf('@') != -1) {
				String xpathAttribute = SCXmlUtil.getXpathAttribute(eInput,
						xpath);
				if (!SCUIUtils.isVoid(xpathAttribute)) {
					List<String> xpathNotAllowedValues = (List) xpathNotAllowedList
							.get(xpath);
					if (!(xpathNotAllowedValues != null && xpathNotAllowedValues
							.size() > 0)) {
						return true;
					} else {
						if (xpathNotAllowedValues.contains(xpathAttribute)) {
							return true;
						} else {
							return false;
						}
					}
				}
			}
			else{
				// An element path matches only if the element has a non-element child, such as
				// text, with a non-void value; an element holding just child elements or nothing
				// does not match.
				Element xpathElem = SCXmlUtil.getXpathElement(eInput, xpath);
				if (xpathElem == null) {
					return false;
				}
				NodeList nodeList = xpathElem.getChildNodes();
				for(int i=0; i<nodeList.getLength();i++){
					Node node = nodeList.item(i);
					if(node.getNodeType() != Node.ELEMENT_NODE && !SCUIUtils.isVoid(node.getNodeValue())){
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Only the first template element of the name is used, but every element of that name anywhere
	 * under inputEl is cleaned against it.
	 */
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

	/**
	 * Removes every attribute of eElement that the template element does not have.
	 */
	private void cleanElement(Element eElement, Element eTemplate) {
		for (int i = 0; i < eElement.getAttributes().getLength(); i++) {
			String sAttribute = eElement.getAttributes().item(i).getNodeName();
			if (!eTemplate.hasAttribute(sAttribute)) {
				eElement.removeAttribute(sAttribute);
				// Removing an attribute shifts the later ones down one index, so i is stepped
				// back. With attributes [A, B, C] and only C in the template, A and then B are
				// removed at index 0, and C is kept.
				i--;
			}
		}
	}
}
