package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.core.SCCSConstants;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCElement;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

/**
 * Narrows the hold type list to the hold types the current user's groups may use.
 */
public class SCCSGetOrderHoldTypeListMashup extends SCCSBaseMashup {

	/**
	 * Method to massage the output document to include Hold Types for which
	 * logged in user has permission.
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// Step 1: Create a unique list of User Group Ids for resolution
		HashSet userGroupIdSet = new HashSet();
		HttpSession session = uiContext.getSession();
		YFCElement userElement = (YFCElement) session.getAttribute(SCCSConstants.SESSION_CURRENT_USER);
		// Reads from the root of the document that holds the session's CurrentUser element.
		Element userElem = userElement.getOwnerDocument().getDocument().getDocumentElement();
		Element userGroupLists = SCXmlUtil.getChildElement(userElem, "UserGroupLists");
		Iterator userGroupListIterator = SCXmlUtil.getChildren(userGroupLists);
		while (userGroupListIterator.hasNext()) {
			Element userGroupList = (Element) userGroupListIterator.next();
			Element userGroupElem = SCXmlUtil.getChildElement(userGroupList, "UserGroup");
			// The set drops duplicate group ids when a user belongs to the same group through
			// several lists.
			userGroupIdSet.add(userGroupElem.getAttribute("UsergroupId"));
		}

		// Step 2: Filter the HoldTypes
		Element holdTypeList = SCXmlUtil.createDocument("HoldTypeList").getDocumentElement();
		Iterator holdTypes = SCXmlUtil.getChildren(outEl);
		while (holdTypes.hasNext()) {

			// If all the usergroup permissions masked out, import to output
			// doc.
			// If only single usergroup whose permission is resolve, import to
			// output doc
			// If permission is apply and usergroup id is present in the list of
			// user group id, then import to output doc
			Element currentHoldTypeElement = (Element) holdTypes.next();
			Element holdTypeUserGroupList = SCXmlUtil.getChildElement(currentHoldTypeElement, "HoldTypeUserGroupList");
			// A hold type with no user group entries is unrestricted and is always kept.
			if (SCUIUtils.isVoid(SCXmlUtil.getFirstChildElement(holdTypeUserGroupList))) {
				SCXmlUtil.importElement(holdTypeList, currentHoldTypeElement);
			} else {
				List holdTypeUserGroupItr = SCXmlUtil.getChildren(holdTypeUserGroupList, "HoldTypeUserGroup");
				int size = holdTypeUserGroupItr.size();
				for (int i = 0; i < size; i++) {
					Element holdTypeGroup = (Element) holdTypeUserGroupItr.get(i);
					String permission = holdTypeGroup.getAttribute("Permission");
					// A lone RESOLVE entry keeps the hold type for every user. With several
					// entries, only APPLY entries whose group id is among the user's groups keep
					// it; RESOLVE entries are not checked.
					if (size == 1 && permission.equals("RESOLVE")) {
						SCXmlUtil.importElement(holdTypeList, currentHoldTypeElement);
					} else {
						String userGroupId = holdTypeGroup.getAttribute("UsergroupId");
						if (permission.equals("APPLY") && (userGroupIdSet.contains(userGroupId))) {
							SCXmlUtil.importElement(holdTypeList, currentHoldTypeElement);
							break;
						}
					}
				}
			}
		}
		// Returns a new HoldTypeList document; outEl itself is not changed.
		return holdTypeList;
	}

	/**
	 * Input is passed through unchanged.
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return inputEl;
	}

}
