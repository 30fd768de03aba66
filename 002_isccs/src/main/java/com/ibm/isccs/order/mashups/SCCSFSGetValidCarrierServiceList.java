/*
 * Builds one CarrierServiceList of the carrier services that every order line of the response can
 * use. massageInput saves the request in the UI context, and massageOutput reads it back, so the
 * two must run in that order on the same context. The saved request decides whether parcel
 * services count. The response supplies each line's services. For each code the entry with the
 * latest DeliveryEndDate is kept.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCDateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

public class SCCSFSGetValidCarrierServiceList extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		// massageOutput reads this context key to recover the order lines' IsParcelShippingAllowed
		// flags.
		uiContext.setAttribute("sccsfs_SCCSFSGetValidCarrierServiceList_original_input", inputEl);
		return inputEl;
	}
	
	
	@Override 
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);
		Element originalInput = (Element) uiContext.getAttribute("sccsfs_SCCSFSGetValidCarrierServiceList_original_input");

		Element orderLinesElem = SCXmlUtil.getChildElement(originalInput, "OrderLines");
		ArrayList<Element> orderLineElemList = SCXmlUtil.getChildren(orderLinesElem, "OrderLine");
		boolean isParcelShpAllowedOnAllLines = true;
		int counter = 0;
		
		Element parentCarrierServiceElem = SCXmlUtil.createDocument("CarrierServiceList").getDocumentElement();
		
		// Stops at the first line whose flag is set to anything other than Y, case-insensitive. A
		// missing or void flag counts as allowed.
		for (Element orderLineElem : orderLineElemList) {
			String isParcelShippingAllowed = orderLineElem.getAttribute("IsParcelShippingAllowed");
			if ((!SCUIUtils.isVoid(isParcelShippingAllowed) && !(isParcelShippingAllowed.equalsIgnoreCase("Y")))) {
				counter++;
				break;
			}
		}
		if (counter > 0)
			isParcelShpAllowedOnAllLines = false;
		
		// Per-code counters are stored as strings, so every update parses, increments and
		// re-stores the value.
		Map<String, String> carrierServiceCodeCounterMap = new HashMap<String, String>();
		Map<String, Element> carrierServiceMap = new HashMap<String, Element>();
		Element outputOrderLinesElem = SCXmlUtil.getChildElement(outEl, "OrderLines");
		// The response must hold at least one OrderLine. The first line's CarrierServiceCode is
		// copied onto the result root as its CarrierServiceCode.
		Element firstOrderLine = SCXmlUtil.getFirstChildElement(outputOrderLinesElem);
		
		String carrierServiceOnOL = firstOrderLine.getAttribute("CarrierServiceCode");
		parentCarrierServiceElem.setAttribute("CarrierServiceCode", carrierServiceOnOL);
		
		ArrayList<Element> ouputOrderLineElemList = SCXmlUtil.getChildren(outputOrderLinesElem, "OrderLine");
		
		int totalOrderLineSize = ouputOrderLineElemList.size();
		
		for (Element outputOrderLineElem : ouputOrderLineElemList) {
			
			Element carrierServiceListElem = SCXmlUtil.getChildElement(outputOrderLineElem, "CarrierServiceList");
			ArrayList<Element> carrierServiceElemList = SCXmlUtil.getChildren(carrierServiceListElem, "CarrierService");
			
			for (Element carrierServiceElem : carrierServiceElemList) {
				
				String carrierServiceCode = carrierServiceElem.getAttribute("CarrierServiceCode");
				
				//If carrier service map is already there then compare value to get the latest delivery date
				if (carrierServiceMap.containsKey(carrierServiceCode)) {
					Element cscElem = carrierServiceMap.get(carrierServiceCode);
					
					YFCDate date1 = YFCDate.getYFCDate(carrierServiceElem.getAttribute("DeliveryEndDate"));
					YFCDate date2 = YFCDate.getYFCDate(cscElem.getAttribute("DeliveryEndDate"));
					
					if (YFCDateUtils.GT(date1, date2, true)) {
						carrierServiceMap.put(carrierServiceCode, carrierServiceElem);
					}
				} else {
					carrierServiceMap.put(carrierServiceCode, carrierServiceElem);
				}
				
				// With parcel allowed on every line, each service is counted. Otherwise PARCEL
				// services, compared case-insensitively, are never counted, so they can never
				// reach the line total and drop out of the result.
				if (isParcelShpAllowedOnAllLines) {
					
					if (!carrierServiceCodeCounterMap.containsKey(carrierServiceCode)) {
						carrierServiceCodeCounterMap.put(carrierServiceCode, String.valueOf(1));
					} else {
						String counterValue = carrierServiceCodeCounterMap.get(carrierServiceCode);
						int convertedCounterVal = Integer.valueOf(counterValue);
						convertedCounterVal = convertedCounterVal + 1;
						carrierServiceCodeCounterMap.put(carrierServiceCode, String.valueOf(convertedCounterVal));
					}
					
				} else {
					String carrierType = carrierServiceElem.getAttribute("CarrierType");
					
					if (!carrierServiceCodeCounterMap.containsKey(carrierServiceCode) 
							&& carrierType != null && !carrierType.equalsIgnoreCase("PARCEL")) {
						carrierServiceCodeCounterMap.put(carrierServiceCode, String.valueOf(1));
					} else if (carrierServiceCodeCounterMap.containsKey(carrierServiceCode)
							&& carrierType != null && !carrierType.equalsIgnoreCase("PARCEL")){
						String counterValue = carrierServiceCodeCounterMap.get(carrierServiceCode);
						int convertedCounterVal = Integer.valueOf(counterValue);
						convertedCounterVal = convertedCounterVal + 1;
						carrierServiceCodeCounterMap.put(carrierServiceCode, String.valueOf(convertedCounterVal));
					}
				}
				
			}
			
		}
		
		// A code is emitted only when its count equals the number of response lines. With 3 lines,
		// a code listed on all 3 gives 3 == 3 and is kept. A code listed on 2 gives 2 and is left
		// out. Iteration follows HashMap order, so the emitted order is not fixed.
		Iterator it = carrierServiceCodeCounterMap.keySet().iterator();
		while (it.hasNext()) {
			String code = (String) it.next();
			String codeCounter = carrierServiceCodeCounterMap.get(code);
			int counterIntValue = Integer.valueOf(codeCounter);
			if (counterIntValue == totalOrderLineSize) {
				Element cscElem = carrierServiceMap.get(code);
				SCXmlUtil.importElement(parentCarrierServiceElem, cscElem);
			}
		}
		return parentCarrierServiceElem;
	}

}
