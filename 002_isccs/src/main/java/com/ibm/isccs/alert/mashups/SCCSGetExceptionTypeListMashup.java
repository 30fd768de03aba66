/*
 * Builds the exception-type list query so that it excludes the exception type named by the
 * WCC_ANNOUNCEMENT_EXCEPTION_TYPE rule for the logged-in user's organization. If the parent
 * returns no input, an empty ExceptionType root is created first.
 */
package com.ibm.isccs.alert.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.core.SCCSConstants;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCElement;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

public class SCCSGetExceptionTypeListMashup  extends SCCSBaseMashup {
	
	
	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		if(SCUIUtils.isVoid(inputEl))
		{
			inputEl=SCXmlUtil.createDocument("ExceptionType").getDocumentElement();
		}
		
		// One ComplexQuery, And, Exp chain on ExceptionType is added next to whatever the parent
		// produced. With QryType NE, the rule's value is filtered out.
		Element cmplQryElem = SCXmlUtil.createChild(inputEl, "ComplexQuery");
		Element andElem = SCXmlUtil.createChild(cmplQryElem, "And");
		Element expElem =  SCXmlUtil.createChild(andElem, "Exp");
		expElem.setAttribute("Name", "ExceptionType");
		
		HttpSession session = uiContext.getSession();
		// The current user is read from the HTTP session under SCCSConstants.SESSION_CURRENT_USER.
		// Its OrganizationKey chooses which organization's rule value is used.
		YFCElement el = (YFCElement)session.getAttribute(SCCSConstants.SESSION_CURRENT_USER);
		
		Element rule = SCCSMashupUtils.getRuleValue(uiContext, "WCC_ANNOUNCEMENT_EXCEPTION_TYPE", el.getAttribute("OrganizationKey"), null); 
		expElem.setAttribute("Value", rule.getAttribute("RuleSetValue"));
		expElem.setAttribute("QryType", "NE");
		
		return inputEl;
	}
	
}
