/*
 * Builds the bill-to address list for an order. massageInput sets the calling organization code on
 * the UI context, trying the input's EnterpriseCode first, then its OrganizationCode when a
 * Customer child exists, then the request's scControllerInput. massageOutput replaces the order
 * output with a new PersonInfoList. That list holds the person info fetched for the order's
 * BillToKey, tagged with whether bill-to changes are allowed.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCCSGetOrderBillToAddressesMashup extends SCCSBaseMashup {

	/** 
	 * @Overridden
	 */
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if( !YFCCommon.isVoid(inputEl)){
			// A present input sets the code even when EnterpriseCode is absent, which gives an
			// empty string. The void checks that follow then let the fallbacks override it.
			uiContext.setCallingOrganizationCode(inputEl.getAttribute("EnterpriseCode"));
		}
		if (YFCCommon.isVoid(uiContext.getCallingOrganizationCode())){
			Element eCustomer = SCXmlUtil.getChildElement(inputEl, "Customer");
			if( !YFCCommon.isVoid(eCustomer)){
				uiContext.setCallingOrganizationCode(inputEl.getAttribute("OrganizationCode"));
			}
		}
		if (YFCCommon.isVoid(uiContext.getCallingOrganizationCode())){
			Element scControllerInput = (Element)uiContext.getRequest().getAttribute("scControllerInput");
			if( !YFCCommon.isVoid(scControllerInput)){
				uiContext.setCallingOrganizationCode(scControllerInput.getAttribute("EnterpriseCode"));
			}
		}
		return inputEl;
	}

	/** 
	 * @Overridden
	 */
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Map<String, String> billToKeyMap = new HashMap<String, String>();
		Document outDoc = SCXmlUtil.createDocument("PersonInfoList");
		Element personInfoApiInput = SCXmlUtil.createDocument("PersonInfo").getDocumentElement();
		String enterpriseCode = outEl.getAttribute("EnterpriseCode");
		if (!YFCCommon.isVoid(enterpriseCode)){
			outDoc.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
		}
		String orderBillToKey = outEl.getAttribute("BillToKey");
		if (!YFCCommon.isVoid(orderBillToKey)){
			String modAllowed = getModificationAllowed(outEl);
			// Only the order's BillToKey is put in the map, so it is the one key fetched below.
			// With no BillToKey the result is an empty PersonInfoList carrying only
			// EnterpriseCode, if present.
			billToKeyMap.put(orderBillToKey, modAllowed);
			outDoc.getDocumentElement().setAttribute("OrderBillToKey", orderBillToKey);
		}
		
		for (String personInfoKey : billToKeyMap.keySet()) {
			appendPersonInfoToDoc(outDoc, personInfoKey, uiContext, personInfoApiInput, billToKeyMap.get(personInfoKey));
		}
		
		return outDoc.getDocumentElement();
	}

	/**
	 * Returns the ModificationAllowed value of the BILLTO entry under Modifications, or N when
	 * there is no such entry. If several BILLTO entries exist, the last one wins.
	 */
	private String getModificationAllowed(Element parentElement) {
		ArrayList<Element> modifications= null;
		String modAllowed = "N";
		Element modElem = SCXmlUtil.getChildElement(parentElement, "Modifications");
		modifications = YFCCommon.isVoid(modElem) ? null : SCXmlUtil.getElements(modElem, "Modification");
		if (modifications != null) {
			for (Element modification : modifications) {
				if (YFCCommon.equals(modification.getAttribute("ModificationType"), "BILLTO")){
					modAllowed = modification.getAttribute("ModificationAllowed");
				}
			}
		}
		return modAllowed;
	}

	private void appendPersonInfoToDoc(Document personInfoDoc, String personInfoKey, SCUIContext uiContext, 
			Element apiInput, String modAllowed) {
		// The same apiInput element is reused for every key, so its PersonInfoKey is overwritten
		// before each getPersonInfoList call.
		apiInput.setAttribute("PersonInfoKey", personInfoKey);
		Element personInfoList = (Element) SCUIMashupHelper.
			invokeMashup("getOrderBillToMashup_getPersonInfoList", apiInput, uiContext);

		// Only the first returned PersonInfo is used. It is imported because a node from another
		// document cannot be appended directly, and OriginalKey records the key it was fetched by.
		Element piElem = SCXmlUtil.getChildElement(personInfoList, "PersonInfo");
		if (!YFCCommon.isVoid(piElem)) {
			Element childElem = (Element) personInfoDoc.importNode(piElem,true);
			childElem.setAttribute("OriginalKey", personInfoKey);
			childElem.setAttribute("ModificationAllowed", modAllowed);
			personInfoDoc.getDocumentElement().appendChild( childElem );
		}

	}

}
