/*
 * Prepares alert-creation input before the inherited order-based massaging. A FollowupDate is
 * moved to the last second of its day, or removed when it is empty. An Order child that has no
 * EnterpriseCode takes the alert's EnterpriseKey.
 */
package com.ibm.isccs.alert.mashups;

import com.ibm.isccs.common.mashups.SCCSOrderByAPIMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class SCCSCreateAlertMashup extends SCCSOrderByAPIMashup{
	
	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		String followupDate = SCXmlUtil.getAttribute(inputEl, "FollowupDate");
		if(!SCUIUtils.isVoid(followupDate)){
			// Everything after the first T, such as a time of day, is dropped and replaced with
			// T23:59:59. A value without a T gets the suffix added to the whole string.
			String[] tmpDate = followupDate.split("T");
			tmpDate[0] =tmpDate[0] + "T23:59:59";
			inputEl.setAttribute("FollowupDate", tmpDate[0]);
		}else{
			inputEl.removeAttribute("FollowupDate");
		}
		Element orderElem = SCXmlUtil.getChildElement(inputEl,"Order");
		// The EnterpriseKey is copied only when an Order child is present and its own
		// EnterpriseCode is empty.
		if(!SCUIUtils.isVoid(orderElem)){
			if(SCUtil.isVoid(orderElem.getAttribute("EnterpriseCode"))){
				orderElem.setAttribute("EnterpriseCode",inputEl.getAttribute("EnterpriseKey"));
			}
		}
		
		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}

}
