/*
 * Builds a PersonInfoList of every ship-to address used by an order, each flagged with whether it
 * may be changed. The header's ShipToKey is entered first, then a second mashup lists the order
 * lines, and each line's ShipToKey is added. Each key maps to a Y/N flag, and each key is then
 * looked up once through a third mashup. The imported PersonInfo is tagged with the key it was
 * found by. The output's PersonInfo order follows HashMap iteration, so callers must not rely on
 * it.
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

public class SCCSGetOrderShipToAddressesMashup extends SCCSBaseMashup {



	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Maps each person info key to its ModificationAllowed flag. As a map, it holds each
		// address once even when many lines share it.
		Map<String, String> shipToKeyMap = new HashMap<String, String>();
		Document outDoc = SCXmlUtil.createDocument("PersonInfoList");
		// One input element is reused for every lookup. appendPersonInfoToDoc overwrites its
		// PersonInfoKey, so the lookups must run one after another.
		Element personInfoApiInput = SCXmlUtil.createDocument("PersonInfo").getDocumentElement();
		String enterpriseCode = outEl.getAttribute("EnterpriseCode");
		if (!YFCCommon.isVoid(enterpriseCode)){
			outDoc.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
		}
		String orderShipToKey = outEl.getAttribute("ShipToKey");
		if (!YFCCommon.isVoid(orderShipToKey)){
			String modAllowed = getModificationAllowed(outEl);
			shipToKeyMap.put(orderShipToKey, modAllowed);
			outDoc.getDocumentElement().setAttribute("OrderShipToKey", orderShipToKey);			
		}
		// Runs after the header key is stored, so lines falling back to the header address find it
		// already mapped.
		getOrderLinePersonInfo(outEl, shipToKeyMap, uiContext, orderShipToKey);
		for (String personInfoKey : shipToKeyMap.keySet()){
			appendPersonInfoToDoc(outDoc, personInfoKey, uiContext, personInfoApiInput, shipToKeyMap.get(personInfoKey));
		}
		
		return outDoc.getDocumentElement();
	}
	
	/**
	 * The flag defaults to "N" when there is no Modifications element or no SHIPTO entry. If
	 * several SHIPTO entries exist, the last one wins: Y then N gives N.
	 */
	private String getModificationAllowed(Element parentElement) {
		String modAllowed = "N";
		Element modElem = SCXmlUtil.getChildElement(parentElement, "Modifications");
		ArrayList<Element> modifications = YFCCommon.isVoid(modElem) ? null : SCXmlUtil.getElements(modElem, "Modification");
		if (modifications == null) {
			return modAllowed;
		}
		for (Element modification : modifications){
			if (YFCCommon.equals(modification.getAttribute("ModificationType"), "SHIPTO")){
				modAllowed = modification.getAttribute("ModificationAllowed");
			}
		}
		return modAllowed;
	}

	

	private void getOrderLinePersonInfo(Element orderElem, Map<String, String> shipToKeyMap, 
			SCUIContext uiContext, String orderShipToKey) {
		String orderHeaderKey = orderElem.getAttribute("OrderHeaderKey");
		Element apiInput = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
		apiInput.setAttribute("OrderHeaderKey", orderHeaderKey);
		// Fetches the full line list by OrderHeaderKey instead of using the lines in outEl.
		Element completeLineList = (Element) SCUIMashupHelper.invokeMashup("getOrderShipToMashup_getCompleteOrderLineList", apiInput, uiContext);
		ArrayList<Element>orderLineList = SCXmlUtil.getElements(completeLineList, "OrderLine");
		
		for(Element orderLine : orderLineList){
			String shipToKey = orderLine.getAttribute("ShipToKey");
			// A line with no ShipToKey of its own ships to the header address.
			if (YFCCommon.isVoid(shipToKey)){
				shipToKey = orderShipToKey;
			}
			String modAllowed = getModificationAllowed(orderLine);
			if (shipToKeyMap.containsKey(shipToKey) && YFCCommon.equals(modAllowed, "Y")){
				modAllowed = shipToKeyMap.get(shipToKey);
			}
			// Only the first flag stored for a key is kept. A line sharing the header's address
			// never replaces the header's flag.
			if (!shipToKeyMap.containsKey(shipToKey)){
				shipToKeyMap.put(shipToKey, modAllowed);
			}
		}
	}


	private void appendPersonInfoToDoc(Document personInfoDoc,
			String personInfoKey, SCUIContext uiContext, Element apiInput,
			String modAllowed) {
		apiInput.setAttribute("PersonInfoKey", personInfoKey);
		Element  personInfoList = (Element) SCUIMashupHelper.invokeMashup("getOrderShipToMashup_getPersonInfoList", apiInput, uiContext);
		Element piElem = SCXmlUtil.getChildElement(personInfoList, "PersonInfo");
		// If the lookup returns no PersonInfo, the key is dropped from the output.
		if (!YFCCommon.isVoid(piElem)){
			Element childElem = (Element) personInfoDoc.importNode(piElem, true);
			childElem.setAttribute("OriginalKey", personInfoKey);
			childElem.setAttribute("ModificationAllowed", modAllowed);
			personInfoDoc.getDocumentElement().appendChild(childElem);

		}
	}
	
	

}
