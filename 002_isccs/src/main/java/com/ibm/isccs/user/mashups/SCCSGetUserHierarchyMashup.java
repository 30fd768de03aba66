/*
 * Mashup hook that reshapes a user-hierarchy output after the base class has processed it. For
 * UserGroupLists and QueueSubscriptionList it writes the keys in the two shapes
 * SCCSCreateModifyUserHierarchyMashup.massageInput reads. One child gives a key attribute on the
 * list; several give added key elements holding each key as text.
 */
package com.ibm.isccs.user.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSGetUserHierarchyMashup extends SCCSBaseMashup {

	@Override
	public Element massageOutput(Element eOutput,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) 
	{
		eOutput = super.massageOutput(eOutput,mashupMetaData,uiContext);
		Element eUserGroupLists = SCXmlUtil.getChildElement(eOutput, "UserGroupLists");
		if (!SCUtil.isVoid(eUserGroupLists)) {
			// With several children the original UserGroupList elements stay; for keys A and B the
			// list gains <UsergroupKey>A</UsergroupKey> and <UsergroupKey>B</UsergroupKey> beside
			// them, while an empty list is left as is.
			if(SCXmlUtil.getChildrenList(eUserGroupLists).size()>1) {
				for(Element eUserGroupList:SCXmlUtil.getChildrenList(eUserGroupLists)) {
					Element eUsergroupKey=SCXmlUtil.createChild(eUserGroupLists, "UsergroupKey");
					eUsergroupKey.setTextContent(eUserGroupList.getAttribute("UsergroupKey"));
				}
			}else if(SCXmlUtil.getChildrenList(eUserGroupLists).size()==1) {
				Element eUserGroupList = SCXmlUtil.getChildElement(eUserGroupLists, "UserGroupList");
				eUserGroupLists.setAttribute("UsergroupKey", eUserGroupList.getAttribute("UsergroupKey"));
			}
		}
		
		Element eQueueSubList = SCXmlUtil.getChildElement(eOutput, "QueueSubscriptionList");
		if (!SCUtil.isVoid(eQueueSubList)) {
			if(SCXmlUtil.getChildrenList(eQueueSubList).size()>1) {
				for(Element eQueueSub:SCXmlUtil.getChildrenList(eQueueSubList)) {
					Element eQueueKey=SCXmlUtil.createChild(eQueueSubList, "QueueKey");
					eQueueKey.setTextContent(eQueueSub.getAttribute("QueueKey"));
				}
			}else if(SCXmlUtil.getChildrenList(eQueueSubList).size()==1) {
				Element eQueueSub = SCXmlUtil.getChildElement(eQueueSubList, "QueueSubscription");
				eQueueSubList.setAttribute("QueueKey", eQueueSub.getAttribute("QueueKey"));
			}
		}
		return eOutput;
	}

}
