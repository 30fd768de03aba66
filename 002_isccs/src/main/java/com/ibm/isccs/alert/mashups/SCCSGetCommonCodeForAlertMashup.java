/*
 * Builds input for a common-code lookup on the alert screens. After the inherited massaging, if
 * neither the massaged input nor the screen's request input has an EnterpriseKey,
 * CallingOrganizationCode is set to DEFAULT.
 */
package com.ibm.isccs.alert.mashups;

import com.ibm.isccs.common.mashups.SCCSOrderByAPIMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class SCCSGetCommonCodeForAlertMashup extends SCCSOrderByAPIMashup {
	
	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element outputEl = super.massageInput(inputEl, mashupMetaData, uiContext);	
		if(SCUIUtils.isVoid(SCXmlUtil.getAttribute(outputEl,"EnterpriseKey"))){
			Element screenInput = SCCSMashupUtils.getRequestInput(uiContext);
			if(SCUIUtils.isVoid(SCXmlUtil.getAttribute(screenInput,"EnterpriseKey"))){
				// The parent may return no element, so an empty CommonCode root is created to
				// carry the default organization.
				if(SCUIUtils.isVoid(outputEl)){
					outputEl = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
				}
				outputEl.setAttribute("CallingOrganizationCode", "DEFAULT");
			}
		}
		
		return outputEl;
	}
}
