/*
 * Builds a queue list query limited by queue owner. massageInput adds a ComplexQuery with an Or
 * group of OwnerKey EQ expressions. The group always holds DEFAULT, plus either the
 * CallingOrganizationCode given in the input or each enterprise code returned by the
 * getEnterpriseList mashup. The finished input then goes through the base mashup processing.
 */
package com.ibm.isccs.alert.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSgetQueueListMashup extends SCCSBaseMashup {

	/**
	 * scui getQueueListMashup overridden, the extra input attribute CallingOrganizationCode is used to restrict the queue owners
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// With no input, an empty Queue root is created so the complex query has a parent.
		if(SCUIUtils.isVoid(inputEl))
			inputEl = SCXmlUtil.createDocument("Queue").getDocumentElement();
		
		Element complexQuery = SCXmlUtil.createChild(inputEl, "ComplexQuery");
		Element orElement = SCXmlUtil.createChild(complexQuery, "Or");
		Element expElement = SCXmlUtil.createChild(orElement, "Exp");
		expElement.setAttribute("Name", "OwnerKey");
		expElement.setAttribute("QryType", "EQ");
		expElement.setAttribute("Value", "DEFAULT");
	
		// The code is read and then removed, so it steers the owner filter but is not sent as a
		// queue attribute.
		String orgCode = SCXmlUtil.getAttribute(inputEl, "CallingOrganizationCode");
		inputEl.removeAttribute("CallingOrganizationCode");
		
		// Example: CallingOrganizationCode ORG1 gives an Or of OwnerKey DEFAULT and OwnerKey ORG1.
		// A void code or DEFAULT instead adds every enterprise from the enterprise list.
		if(!SCUIUtils.isVoid(orgCode) && !"DEFAULT".equals(orgCode)){
			 expElement = SCXmlUtil.createChild(orElement, "Exp");
			 expElement.setAttribute("Name", "OwnerKey");
			 expElement.setAttribute("QryType", "EQ");
			 expElement.setAttribute("Value", orgCode);
		}
		else{
			Element orgList = getEnterpriseList(uiContext);
			String enterpriseCode="";
			
			Iterator<Element> orgListIterator = SCXmlUtil.getChildren(orgList);
			while(orgListIterator.hasNext())
			{
				enterpriseCode = orgListIterator.next().getAttribute("OrganizationCode");
				// Entries with a void OrganizationCode add no expression.
				if(!SCUIUtils.isVoid(enterpriseCode)){
					expElement = SCXmlUtil.createChild(orElement, "Exp");
					expElement.setAttribute("Name", "OwnerKey");
					expElement.setAttribute("QryType", "EQ");
					expElement.setAttribute("Value", enterpriseCode);
				}
			}
		}
		// Base processing runs last, on the input that already holds the owner filter.
		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}
	
	/**
	 * Get the enterprise organization list
	 */
	private Element getEnterpriseList(SCUIContext uiContext)	{
		
		// Calls getEnterpriseList with an empty Organization input; an XMLExceptionWrapper from
		// the call is rethrown as is.
		Element elemOrg = SCXmlUtil.createDocument("Organization").getDocumentElement();
		try	{
				return (Element) SCUIMashupHelper.invokeMashup("getEnterpriseList", elemOrg, uiContext);	
		}
		catch (APIManager.XMLExceptionWrapper e){
			throw e;
		}
	}
}
