package com.ibm.isccs.alert.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class saves the inbox exception details.
 * 
 * massageInput
 * 	 * When CopyToAssociatedEntity is "Y", the first InboxNotes of the InboxNotesList is also
 * 	 * added as a note to the associated order, or else to the associated customer.
 */
public class SCCSSaveAlertDetails extends SCCSBaseMashup {
	
	/**
	 * Returns the same element it received; the return value of the base massaging is not used.
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		
		// deal with possible inputs for CopyToAssociatedEntity

		if ("Y".equals(SCXmlUtil.getAttribute(inputEl, "CopyToAssociatedEntity"))) {
			String entKey = SCXmlUtil.getAttribute(inputEl,"EnterpriseKey");
			Element noteListElem = SCXmlUtil.getChildElement(inputEl, "InboxNotesList");
			Element noteElem = null;
			if (!SCUIUtils.isVoid(noteListElem)) {
				noteElem = SCXmlUtil.getChildElement(noteListElem, "InboxNotes");
				if ( !SCUIUtils.isVoid(noteElem)) {
					// An OrderHeaderKey takes precedence over BillToID. With neither, or with no
					// InboxNotes, nothing is copied, but the flag is still removed.
					if (!SCUIUtils.isVoid(SCXmlUtil.getAttribute(inputEl,"OrderHeaderKey"))) {
						addNoteToOrder(SCXmlUtil.getAttribute(inputEl,"OrderHeaderKey"), noteElem, uiContext);
					} else if (!SCUIUtils.isVoid(SCXmlUtil.getAttribute(inputEl,"BillToID"))) {
						addNoteToCustomer(SCXmlUtil.getAttribute(inputEl,"BillToID"),entKey, noteElem, uiContext);						
					}
				}
			}
			// The flag is removed so it does not travel on with the save input.
			inputEl.removeAttribute("CopyToAssociatedEntity");
		}
		return inputEl;
	}

	// make a local API call to add a note to a customer record
	// billToID, entKey : key of customer and org
	// alertNote contains user input to be added into the document
	private void addNoteToCustomer(String billToID, String entKey, Element alertNote, SCUIContext uiContext) {

		Element custInput = SCXmlUtil.createDocument("Customer").getDocumentElement();
		custInput.setAttribute("CustomerID", billToID);
		// The customer's organization is taken from EnterpriseKey, which may be empty if the input
		// lacks it.
		custInput.setAttribute("OrganizationCode", entKey);
		Element noteListElem = SCXmlUtil.createChild(custInput, "NoteList");
		Element noteElem = SCXmlUtil.createChild(noteListElem, "Note");

		// Every attribute of the alert note is copied onto the new Note as is, including any that
		// the target API does not expect.
		NamedNodeMap alertNoteAttrList = alertNote.getAttributes();
		for ( int i=0; i<alertNoteAttrList.getLength(); i++) {
			Node attr = alertNoteAttrList.item(i);
			String attrName=attr.getNodeName();
			String attrValue=attr.getNodeValue();
			noteElem.setAttribute(attrName, attrValue);
		}
		try {
			// This call happens while the input is being prepared, so its exception propagates out
			// of massageInput.
			SCUIMashupHelper.invokeMashup("alertDetails_changeException_manageCustomer",custInput, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
	}

	// make a local API call to add a note to an order
	// ohk : key of order
	// alertNote contains user input to be added into the document	
	private void addNoteToOrder(String ohk, Element alertNote, SCUIContext uiContext) {
		Element orderInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		orderInput.setAttribute("OrderHeaderKey", ohk);
		Element noteListElem = SCXmlUtil.createChild(orderInput, "Notes");
		Element noteElem = SCXmlUtil.createChild(noteListElem, "Note");

		NamedNodeMap alertNoteAttrList = alertNote.getAttributes();
		for ( int i=0; i<alertNoteAttrList.getLength(); i++) {
			Node attr = alertNoteAttrList.item(i);
			String attrName=attr.getNodeName();
			String attrValue=attr.getNodeValue();
			noteElem.setAttribute(attrName, attrValue);
		}
		try {
			// Like the customer path, a failure here propagates out of massageInput.
			SCUIMashupHelper.invokeMashup("alertDetails_changeException_changeOrder",orderInput, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
	}
}
