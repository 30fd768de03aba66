/*
 * Builds a fresh Order document for the bill-to change instead of forwarding the screen's input.
 * It carries the input's OrderHeaderKey plus a copy of each address PersonInfo whose OriginalKey
 * equals the input's BillToKey, renamed to PersonInfoBillTo; the new root then goes through the
 * base massageInput.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SCCSModifyOrderBillToAddressMashup extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String orderHeaderKey = inputEl.getAttribute("OrderHeaderKey");
		String orderBillToKey = inputEl.getAttribute("BillToKey");
		Document orderInputDoc = SCXmlUtil.createDocument("Order");
		Element orderElem = orderInputDoc.getDocumentElement();
		orderElem.setAttribute("OrderHeaderKey", orderHeaderKey);
		Element addressListElem = SCXmlUtil.getChildElement(inputEl, "AddressList");
		ArrayList<Element> addressList = SCXmlUtil.getElements(addressListElem, "Address");
		for (Element addressElem : addressList) {
			Element personInfoElem = SCXmlUtil.getChildElement(addressElem, "PersonInfo");
			// Every matching address is appended, so several matches yield several
			// PersonInfoBillTo elements; with no match the Order carries only OrderHeaderKey.
			if (YFCCommon.equals(orderBillToKey, personInfoElem.getAttribute("OriginalKey"))) {
				addToDoc(orderInputDoc, orderElem, personInfoElem);
			}
		}
		
		Element finalinputElement = orderInputDoc.getDocumentElement();
		// The base method's return value is discarded, so only changes it makes in place to
		// finalinputElement take effect.
		super.massageInput(finalinputElement, mashupMetaData, uiContext);
		return finalinputElement;
	}
	
	private void addToDoc(Document orderInputDoc, Element parentElem, Element personInfoElem) {
		// importNode with deep set to true copies the subtree into the new document, so the rename
		// and the removal of OriginalKey leave the input element unchanged.
		Node childNode = orderInputDoc.importNode(personInfoElem, true);
		childNode = orderInputDoc.renameNode(childNode, null, "PersonInfoBillTo");
		((Element)childNode).removeAttribute("OriginalKey");
		parentElem.appendChild(childNode);
	}
}
