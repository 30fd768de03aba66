/*
 * Mashup hook pair for creating or modifying a user hierarchy. massageInput rewrites
 * QueueSubscriptionList and UserGroupLists into QueueSubscription and UserGroupList children
 * carrying a key attribute, then stores the rewritten input in the UI context. massageOutput reads
 * that stored input back, so massageInput must have run first in the same context.
 */
package com.ibm.isccs.user.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SCCSCreateModifyUserHierarchyMashup extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		

		Element eQueueSubscriptionList = SCXmlUtil.getChildElement(inputEl, "QueueSubscriptionList");
		
 if (null != eQueueSubscriptionList) {
			
			// No children means a single key held as an attribute on the list itself: it becomes
			// one QueueSubscription child and the list's attribute is removed.
			if(SCXmlUtil.getChildrenList(eQueueSubscriptionList).size()==0)
			{
				String elemValue = SCXmlUtil.getAttribute(eQueueSubscriptionList, "QueueKey");
				Element queueSubscription = SCXmlUtil.createChild(eQueueSubscriptionList, "QueueSubscription");	
				SCXmlUtil.setAttribute(queueSubscription, "QueueKey", elemValue);
				eQueueSubscriptionList.removeAttribute("QueueKey");
			}
			else {
			Iterator<Element> iterator = SCXmlUtil.getChildren(eQueueSubscriptionList);
			while(iterator.hasNext())
			{
				Element childElem = iterator.next();
				// Each existing child holds its key as its first text node, e.g.
				// <QueueKey>Q1</QueueKey> becomes QueueSubscription with QueueKey="Q1" and the
				// original child is removed; a child with no child nodes or a blank value is left
				// in place.
				Node firstNode = childElem.getChildNodes().item(0);
				String elemValue = null == firstNode ? null : firstNode.getNodeValue();
				if(!SCUtil.isVoid(elemValue))
				{
					Element queSubElem = SCXmlUtil.createChild(eQueueSubscriptionList, "QueueSubscription");	
					SCXmlUtil.setAttribute(queSubElem, "QueueKey", elemValue);
					eQueueSubscriptionList.removeChild(childElem);
				}
			}
			}
		}
 
 Element eUserGroupLists = SCXmlUtil.getChildElement(inputEl, "UserGroupLists");
 
if (null != eUserGroupLists) {
			
			// Same two shapes as the queue list: a lone UsergroupKey attribute, or children whose
			// text is the key, each turned into a UserGroupList element.
			if(SCXmlUtil.getChildrenList(eUserGroupLists).size()==0)
			{
				String elemValue = SCXmlUtil.getAttribute(eUserGroupLists, "UsergroupKey");
				Element userGroupList = SCXmlUtil.createChild(eUserGroupLists, "UserGroupList");	
				SCXmlUtil.setAttribute(userGroupList, "UsergroupKey", elemValue);
				eUserGroupLists.removeAttribute("UsergroupKey");
			}
			else {
			Iterator<Element> iterator = SCXmlUtil.getChildren(eUserGroupLists);
			while(iterator.hasNext())
			{
				Element childElem = iterator.next();
				Node firstNode = childElem.getChildNodes().item(0);
				String elemValue = null == firstNode ? null : firstNode.getNodeValue();
				if(!SCUtil.isVoid(elemValue))
				{
					Element userGroupList = SCXmlUtil.createChild(eUserGroupLists, "UserGroupList");	
					SCXmlUtil.setAttribute(userGroupList, "UsergroupKey", elemValue);
					eUserGroupLists.removeChild(childElem);
				}
			}
			}
		}

uiContext.setAttribute("sccs_createModifyUserHierarchy_finalInput", inputEl);

return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Only createUserHierarchy has its output replaced: DisplayUserID and EnterpriseCode from
		// the saved input feed createUser_getUserHierarchy, whose result is returned instead of
		// outEl.
		if (SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "API").getAttribute("Name").equals("createUserHierarchy")){
			
			Element originalFinalInput = (Element)uiContext.getAttribute("sccs_createModifyUserHierarchy_finalInput");
			Element inputforgetUserHierarchy = SCXmlUtil.createDocument("User").getDocumentElement();
			inputforgetUserHierarchy.setAttribute("DisplayUserID", originalFinalInput.getAttribute("DisplayUserID"));
			inputforgetUserHierarchy.setAttribute("EnterpriseCode", originalFinalInput.getAttribute("EnterpriseCode"));
			
			return (Element)SCUIMashupHelper.invokeMashup("createUser_getUserHierarchy", inputforgetUserHierarchy, uiContext);
		}
		else
		return super.massageOutput(outEl, mashupMetaData, uiContext);
		
	}
}
