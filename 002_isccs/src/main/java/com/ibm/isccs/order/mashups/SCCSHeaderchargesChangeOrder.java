/*
 * Turns a HeaderCharges element in the input into an OrderLines/OrderLine/LineCharges structure
 * for the change-order call. It takes OrderLineKey from HeaderCharges, carries over the Notes with
 * a fixed ReasonCode, and builds one LineCharge per charge that has both ChargeAmount and
 * ChargeType. The input is only restructured when at least one LineCharge results. Otherwise it is
 * returned with only the amount-less charges removed and the note's ReasonCode set.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCCSHeaderchargesChangeOrder extends SCCSBaseMashup{
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Document orderLinesElement = SCXmlUtil.createDocument("OrderLines");
		Document orderLineElement = SCXmlUtil.createDocument("OrderLine");
		Element lineCharges = SCXmlUtil.getChildElement(orderLineElement.getDocumentElement(),"LineCharges",true);
		
		Element headerCharges = SCXmlUtil.getChildElement(inputEl, "HeaderCharges");
		//if headercharges node is not empty
		if(!SCUIUtils.isVoid(headerCharges)){
			String orderLineKey = headerCharges.getAttribute("OrderLineKey");
			orderLineElement.getDocumentElement().setAttribute("OrderLineKey", orderLineKey);
			//get the InputEl notes to takecare of ReasonCode
			Element notesElem = SCXmlUtil.getChildElement(inputEl, "Notes");
			Element noteElem = SCXmlUtil.getChildElement(notesElem, "Note");
			// Only the first Note receives the ReasonCode, and this happens before Notes is
			// imported into the OrderLine.
			noteElem.setAttribute("ReasonCode", "YCD_ADD_MODIFY_CHARGES");
			//import notesElement to parent
			SCXmlUtil.importElement(orderLineElement.getDocumentElement(),notesElem);
			//iterate through all charge rows on HeaderCharges
			Iterator<Element> it_line = SCXmlUtil.getChildren(headerCharges);
			while(it_line.hasNext()){
				Element chargeElem = it_line.next();
				//does the charge have ChargeAmount
				if(!chargeElem.hasAttribute("ChargeAmount")){
					headerCharges.removeChild(chargeElem);
					continue;
				}
				if(chargeElem.hasAttribute("ChargeType")){
					Element lineCharge = SCXmlUtil.createDocument("LineCharge").getDocumentElement();
					// Example: ChargeAmount="5" with ChargeType="CPL" gives ChargePerLine="5" and
					// ChargePerUnit="0". Any other type gives ChargePerUnit="5" and
					// ChargePerLine="0".
					if(chargeElem.getAttribute("ChargeType").equals("CPL")){
						lineCharge.setAttribute("ChargePerLine",chargeElem.getAttribute("ChargeAmount"));
						lineCharge.setAttribute("ChargePerUnit", String.valueOf(0));
					}else{
						lineCharge.setAttribute("ChargePerUnit",chargeElem.getAttribute("ChargeAmount"));
						lineCharge.setAttribute("ChargePerLine", String.valueOf(0));
					}
					
					lineCharge.setAttribute("ChargeCategory",chargeElem.getAttribute("ChargeCategory"));
					lineCharge.setAttribute("ChargeName",chargeElem.getAttribute("ChargeName"));
					// ChargeType is stripped from the source charge once it has been turned into a
					// LineCharge.
					chargeElem.removeAttribute("ChargeType");
					SCXmlUtil.importElement(lineCharges, lineCharge);
				}
			}
			//check if lineCharges has been populated before proceeding
			if(!SCUIUtils.isVoid(SCXmlUtil.getFirstChildElement(lineCharges))){	
				// Notes and HeaderCharges are taken off the input only after the OrderLines built
				// from them has been attached.
				SCXmlUtil.importElement(orderLinesElement.getDocumentElement(),orderLineElement.getDocumentElement());
				SCXmlUtil.importElement(inputEl,orderLinesElement.getDocumentElement());
				//remove Notes element from inputEl
				inputEl.removeChild(SCXmlUtil.getChildElement(inputEl,"Notes"));
				inputEl.removeChild(headerCharges);
			}
		}
		return inputEl;
		
	}
}
