/*
 * Mashup hook that trims a user-group list to the groups the current user belongs to.
 * massageOutput fetches the current user's hierarchy through currentUser_getUserHierarchy. It then
 * removes each child of outEl whose UsergroupKey matches no UserGroupLists entry there.
 */
package com.ibm.isccs.user.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Element;

public class SCCSGetUsersUserGroupList extends SCCSBaseMashup {

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eOutputUser= null;
		Element eUser= SCXmlUtil.createDocument("User").getDocumentElement();
		try{
			eOutputUser = (Element)SCUIMashupHelper.invokeMashup("currentUser_getUserHierarchy", eUser, uiContext);
		} catch (APIManager.XMLExceptionWrapper e){
			throw e;
		}
		// A void hierarchy result skips the filter and returns outEl untouched; otherwise output
		// groups G1 and G2 with the user in G1 only keep just G1.
		if(!SCUtil.isVoid(eOutputUser)){
			for(Element eOutputGroup : SCXmlUtil.getChildrenList(outEl)){
				boolean found = false;
				for( Element eUserRole : SCXmlUtil.getChildrenList(SCXmlUtil.getChildElement(eOutputUser, "UserGroupLists",true))){
					if(SCUtil.equals(eUserRole.getAttribute("UsergroupKey"), eOutputGroup.getAttribute("UsergroupKey"))){
						found = true;
					}
				}
				if(!found){
					outEl.removeChild(eOutputGroup);
				}
			}
		}
		
		return outEl;
	}

}
