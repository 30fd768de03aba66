package com.ibm.isccs.common.mashups;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * 
 * SCCSGetOrganizationSearchListMashup counts the distinct customer master
 * organizations in the output and stores the count in
 * uniqueMasterOrganizationCount. If there is only one, the output is
 * reduced to a single organization.
 * 
 */

public class SCCSGetOrganizationSearchListMashup extends SCCSBaseMashup {

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// Keyed by master organization code, so repeated codes count once. Organizations without
		// the attribute all share the empty-string key.
		HashMap<String,Element> masterOrgs = new HashMap<String,Element>();
		for (Element eOrg : SCXmlUtil.getChildrenList(outEl)) {
			masterOrgs.put(eOrg.getAttribute("CustomerMasterOrganizationCode"),eOrg);
		}
		SCXmlUtil.setAttribute(outEl, "uniqueMasterOrganizationCount", masterOrgs.keySet().size());
		
		// For example, three organizations with the same master code give a count of 1 and only
		// the first is kept. An empty output gives 0 and is left unchanged.
		if(masterOrgs.keySet().size() == 1) {
			while(SCXmlUtil.getChildren(outEl,"Organization").size() > 1) {
				outEl.removeChild(SCXmlUtil.getLastChildElement(outEl));
			}
		}
		
		return outEl;
	}
}
