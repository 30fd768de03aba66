/*
 * Mashup hook that narrows a queue-list query to queues owned by DEFAULT plus either the calling
 * organization or, failing that, each enterprise from the getEnterpriseList mashup. It builds a
 * ComplexQuery with an Or of OwnerKey EQ expressions on the input. A Queue root is created when no
 * input is given, and the result goes on to the base class.
 */
package com.ibm.isccs.user.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This mashup class is used to add DEFAULT and enterprise owner conditions to the queue list query
 */
public class SCCSGetQueueListCombineMashup extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
								SCUIMashupMetaData mashupMetaData, 
								SCUIContext uiContext) {

	
		if(SCUIUtils.isVoid(inputEl)) {
			Document docInput = SCXmlUtil.createDocument("Queue");
			inputEl = docInput.getDocumentElement();
		}
		Element eComplexQrury = SCXmlUtil.createChild(inputEl, "ComplexQuery");
		Element eOr = SCXmlUtil.createChild(eComplexQrury, "Or");
		
		Element expElement = SCXmlUtil.createChild(eOr, "Exp");
		expElement.setAttribute("Name", "OwnerKey");
		expElement.setAttribute("QryType", "EQ");
		expElement.setAttribute("Value", "DEFAULT");
		// add the calling org to the query
		String sOrgCode = SCXmlUtil.getAttribute(inputEl,"CallingOrganizationCode");
		// CallingOrganizationCode is removed once read, so it reaches the API only as an Or
		// expression; for example ORG1 yields OwnerKey=DEFAULT or OwnerKey=ORG1.
		inputEl.removeAttribute("CallingOrganizationCode");
		
		
		if(!SCUIUtils.isVoid(sOrgCode) && !"DEFAULT".equals(sOrgCode)){
			expElement = SCXmlUtil.createChild(eOr, "Exp");
			expElement.setAttribute("Name", "OwnerKey");
			expElement.setAttribute("QryType", "EQ");
			expElement.setAttribute("Value", sOrgCode);
		}
		else{
			
			// A void or DEFAULT calling org falls back to the enterprise list; enterprises with a
			// void OrganizationCode add no expression, and a list with no children leaves DEFAULT
			// as the only condition.
			Element eOrganizationList= getEnterpriseList(uiContext);
			
			
			String orgCode = "";
			 Iterator<Element> orgIterator = SCXmlUtil.getChildren(eOrganizationList);
		        while (orgIterator.hasNext()) {
		        	Element eElement = orgIterator.next();
		        	orgCode = eElement.getAttribute("OrganizationCode");
		        	
		        	if(!SCUIUtils.isVoid(orgCode)){
		        		expElement = SCXmlUtil.createChild(eOr, "Exp");
		        		expElement.setAttribute("Name", "OwnerKey");
		        		expElement.setAttribute("QryType", "EQ");
		        		expElement.setAttribute("Value", orgCode);
		        	}
		        }	
		}	

		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}

		/**
		 * Queries with an empty Organization element; an XMLExceptionWrapper from the mashup is
		 * passed on unchanged.
		 */
		private Element getEnterpriseList(SCUIContext uiContext) { 
			Document docInput = SCXmlUtil.createDocument("Organization");
			Element elemOrg = docInput.getDocumentElement();
			try { 
				return (Element) SCUIMashupHelper.invokeMashup("getEnterpriseList", elemOrg, uiContext);
			} catch (APIManager.XMLExceptionWrapper e){
				throw e;
			}
		}

}
