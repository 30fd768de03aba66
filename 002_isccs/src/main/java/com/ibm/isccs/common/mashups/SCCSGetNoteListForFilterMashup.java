/*
 * Turns a note-filter request into note list API criteria and, for participant notes, adds
 * customer fields to the result. massageInput reads Exclude values from child elements and from an
 * Exclude attribute, maps them to Priority, ContactUser or a ComplexQuery, then turns the
 * OrderNote and OrderLineNote flags into TableKey criteria, or sets the customer table name for
 * getParticipantNoteList. massageOutput checks the same API name before adding CustomerKey and
 * HighPriority to each note.
 */
package com.ibm.isccs.common.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * SCCSGetNoteListForFilterMashup translates the note filter input into the
 * table key and contact user criteria of the note list API.
 * Table keys are OrderHeaderKey and OrderLineKey; for getParticipantNoteList
 * the table is YFS_CUSTOMER and the output TableKey is the CustomerKey.
 * Filter values: Priority = 1 - show high priority only, Contact User not set -
 * show all users, Contact User = "SYSTEM" - system notes only, Contact User
 * NE "SYSTEM" - user notes only. Excluding both system and user notes is
 * expressed as a ComplexQuery.
 * 
 */

public class SCCSGetNoteListForFilterMashup extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		// getElementsByTagName matches Exclude elements at any depth and returns a live list, so
		// every value must be read before the removal loop changes it.
		NodeList excludelist = inputEl.getElementsByTagName("Exclude");
		// Priority is set first and survives only when some Exclude value is Priority; otherwise
		// it is removed further down.
		inputEl.setAttribute("Priority", "1");
		boolean priority = false;
		boolean system = false;
		boolean user = false;
		for (int i = 0; i < excludelist.getLength(); i++) {
			Element eExclude = (Element) excludelist.item(i);
			if (eExclude.getTextContent().equals("Priority")) {
				priority = true;
			} else if (eExclude.getTextContent().equals("SystemNote")) {
				system = true;
			} else if (eExclude.getTextContent().equals("UserNote")) {
				user = true;
			}
		}
		// uses a seperate for loop to avoid concurrency error
		for (int i = excludelist.getLength() - 1; i >= 0; i--) {
			Element eExclude = (Element) excludelist.item(i);
			eExclude.getParentNode().removeChild(eExclude);
		}
		// The attribute holds a single value and adds to the flags set by the elements; it is
		// removed so the API never receives it.
		if (inputEl.hasAttribute("Exclude")) {
			if (inputEl.getAttribute("Exclude").equals("Priority")) {
				priority = true;
			} else if (inputEl.getAttribute("Exclude").equals("SystemNote")) {
				system = true;
			} else if (inputEl.getAttribute("Exclude").equals("UserNote")) {
				user = true;
			}
			inputEl.removeAttribute("Exclude");
		}
		if (!priority)
			inputEl.removeAttribute("Priority");
		// Excluding user notes keeps ContactUser SYSTEM, and excluding system notes keeps
		// ContactUser not equal to SYSTEM. Excluding both adds two And conditions that no note can
		// meet together, and excluding neither adds no contact criterion.
		if (!system && user) {
			inputEl.setAttribute("ContactUser", "SYSTEM");
		} else if (system && !user) {
			inputEl.setAttribute("ContactUser", "SYSTEM");
			inputEl.setAttribute("ContactUserQryType", "NE");
		} else if (system && user) {
			// ComplexQuery is created when absent and reused by the Or branch below, so the And
			// and the Or can share one ComplexQuery.
			Element eAnd = SCXmlUtil.getChildElement(SCXmlUtil
					.getChildElement(inputEl, "ComplexQuery", true), "And",
					true);
			Element eExp = SCXmlUtil.createChild(eAnd, "Exp");
			eExp.setAttribute("Name", "ContactUser");
			eExp.setAttribute("Value", "SYSTEM");
			eExp = SCXmlUtil.createChild(eAnd, "Exp");
			eExp.setAttribute("Name", "ContactUser");
			eExp.setAttribute("QryType", "NE");
			eExp.setAttribute("Value", "SYSTEM");
		}
		// setting table name
		Element eMashupApi = SCXmlUtil.getChildElement(mashupMetaData
				.getMashupElement(), "API");
		// For participant notes the order flags and keys are left in place and only the table name
		// is set.
		if (!(SCUtil.isVoid(eMashupApi))
				&& (SCUtil.equals(eMashupApi.getAttribute("Name"),
						"getParticipantNoteList"))) {
			inputEl.setAttribute("TableName", "YFS_CUSTOMER");
		} else {
			// With both flags and both keys present, a note matches when its TableKey equals
			// either the order header key or the order line key.
			if ((SCXmlUtil.getBooleanAttribute(inputEl, "OrderNote", false))
					&& (!(SCUtil.isVoid(inputEl
							.getAttribute("OrderHeaderKey"))))
					&& (SCXmlUtil.getBooleanAttribute(inputEl, "OrderLineNote",
							false))
					&& (!(SCUtil.isVoid(inputEl.getAttribute("OrderLineKey"))))) {

				Element eOr = SCXmlUtil.getChildElement(SCXmlUtil
						.getChildElement(inputEl, "ComplexQuery", true), "Or",
						true);
				Element eExp = SCXmlUtil.createChild(eOr, "Exp");
				eExp.setAttribute("Name", "TableKey");
				eExp.setAttribute("Value", inputEl
						.getAttribute("OrderHeaderKey"));
				eExp = SCXmlUtil.createChild(eOr, "Exp");
				eExp.setAttribute("Name", "TableKey");
				eExp.setAttribute("Value", inputEl.getAttribute("OrderLineKey"));
				inputEl.removeAttribute("OrderHeaderKey");
				inputEl.removeAttribute("OrderLineKey");

			} else if ((SCXmlUtil.getBooleanAttribute(inputEl, "OrderNote",
					false))
					&& (!(SCUtil.isVoid(inputEl.getAttribute("OrderHeaderKey")))))
			{
				inputEl.setAttribute("TableKey", inputEl
						.getAttribute("OrderHeaderKey"));
				inputEl.removeAttribute("OrderHeaderKey");
			} else if ((SCXmlUtil.getBooleanAttribute(inputEl, "OrderLineNote",
					false))
					&& (!(SCUtil.isVoid(inputEl.getAttribute("OrderLineKey")))))
			{
				inputEl.setAttribute("TableKey", inputEl
						.getAttribute("OrderLineKey"));
				inputEl.removeAttribute("OrderLineKey");
			} else {
				// When no flag has a matching key, this placeholder TableKey is sent instead of
				// leaving the key unset.
				inputEl.setAttribute("TableKey", "Unknown_Table");
			}
			if (inputEl.hasAttribute("OrderNote")) {
				inputEl.removeAttribute("OrderNote");
			}
			if (inputEl.hasAttribute("OrderLineNote")) {
				inputEl.removeAttribute("OrderLineNote");
			}
		}

		// VisibleToAll is passed on only when it is exactly N; any other value, an empty one
		// included, is dropped.
		if ((inputEl.hasAttribute("VisibleToAll"))
				&& !(SCUtil.equals(inputEl.getAttribute("VisibleToAll"), "N")))
			inputEl.removeAttribute("VisibleToAll");

		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// Empty output and output from other APIs are returned unchanged.
		if (!(SCUtil.isVoid(outEl))) {
			Element eMashupApi = SCXmlUtil.getChildElement(mashupMetaData
					.getMashupElement(), "API");
			if (!(SCUtil.isVoid(eMashupApi))
					&& (SCUtil.equals(eMashupApi.getAttribute("Name"),
							"getParticipantNoteList"))) {
				for (Element eNote : SCXmlUtil.getChildrenList(outEl)) {
					eNote.setAttribute("CustomerKey", eNote
							.getAttribute("TableKey"));
					// A missing Priority reads as 0.0, so only notes whose Priority is 1 get
					// HighPriority Y.
					if (SCXmlUtil.getDoubleAttribute(eNote, "Priority", 0.0) == 1.0) {
						eNote.setAttribute("HighPriority", "Y");
					} else {
						eNote.setAttribute("HighPriority", "N");
					}
				}
			}
		}
		return outEl;
	}
}
