/*
 * Fills display attributes on a shipment summary output: a contact name, email, day phone and
 * country, plus one credit card as PaymentMethod and CreditCardTypeDesc. The contact comes from
 * the first ShipmentLine/OrderLine/PersonInfoMarkFor that carries a PersonInfoKey, and falls back
 * to the root's BillToAddress. The card comes from the first Order that lists a credit card with a
 * display number. Both are gathered in one pass over the ShipmentLines, guarded by two flags.
 */
package com.ibm.wsc.shipment.details;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.List;

import org.w3c.dom.Element;

public class WSCShipmentSummaryCustomMashup extends WSCBaseMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		
		// retrieve shipment lines
		Element eShipmentLines = SCXmlUtil.getChildElement(outEl, "ShipmentLines");
		List<Element> shipmentLines = SCXmlUtil.getChildrenList(eShipmentLines);

		// Ensure the payment method is populated from only one order
		boolean paymentMethodSet = false;
		// Once true, later lines neither read PersonInfoMarkFor nor fall back to BillToAddress, so
		// the first mark-for contact found is kept.
		boolean readFromPersonInfoMarkForElement = false;
		
		// Iterate through all shipment lines
		if (shipmentLines != null && shipmentLines.size() > 0) {
			
			for(Element shipmentLine : shipmentLines){
				
				Element eOrderLine = SCXmlUtil.getChildElement(shipmentLine, "OrderLine");
				if (!readFromPersonInfoMarkForElement && !SCUtil.isVoid(eOrderLine)) {				
					// retrieve PersonInfoMarkFor element
					Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(eOrderLine, "PersonInfoMarkFor");
					if (!SCUtil.isVoid(ePersonInfoMarkFor)) 
					{
						String sPersonInfoKey = SCXmlUtil.getAttribute(ePersonInfoMarkFor, "PersonInfoKey");
						// Only a mark-for element with a PersonInfoKey counts; one without it
						// leaves the flag false, so the BillToAddress fallback below still runs.
						if (sPersonInfoKey != null) 
						{
							outEl.setAttribute("FirstNameForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "FirstName"));
							outEl.setAttribute("LastNameForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "LastName"));
							outEl.setAttribute("EmailForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "EMailID"));
							outEl.setAttribute("DayPhoneForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "DayPhone"));
							outEl.setAttribute("CountryDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "Country"));
							readFromPersonInfoMarkForElement = true;
						}
					}
				}
					
				// Retrieve Order
				Element eOrder = SCXmlUtil.getChildElement(shipmentLine, "Order");
				if (!SCUtil.isVoid(eOrder))	{				
					// Retrieve Payment Method					
					Element ePaymentMethods = SCXmlUtil.getChildElement(eOrder, "PaymentMethods");
					List<Element> paymentMethods = SCXmlUtil.getChildrenList(ePaymentMethods);
					// Only read payment methods until one order has supplied a credit card
					if(!paymentMethodSet && paymentMethods != null && paymentMethods.size() > 0){
						// There is no break here, so when one order lists several qualifying
						// cards, each overwrites the previous one and the last of them is kept.
						for(Element paymentMethod : paymentMethods){
							// check payment type
							String sPaymentTypeGroup = SCXmlUtil.getAttribute(paymentMethod, "PaymentType");
							if ("CREDIT_CARD".equals(sPaymentTypeGroup))
							{
								String sCreditCardNo = SCXmlUtil.getAttribute(paymentMethod, "DisplayCreditCardNo");
								String sCreditCardTypeDesc = SCXmlUtil.getAttribute(paymentMethod, "CreditCardTypeDesc");
								if (sCreditCardNo != null) 
								{
									outEl.setAttribute("PaymentMethod", sCreditCardNo);
									outEl.setAttribute("CreditCardTypeDesc", sCreditCardTypeDesc);
									paymentMethodSet = true;
								}
							}
						}
					}
				}	
				// This runs inside the loop and reads outEl, not the line, so it repeats on each
				// line until a mark-for is found. For example, with lines [A without mark-for, B
				// with one], A writes the BillToAddress values and B then overwrites them. With no
				// ShipmentLines, none of these attributes are set.
				if (!readFromPersonInfoMarkForElement) {
					// read from BillToAddress element
					Element eBillToAddress = SCXmlUtil.getChildElement(outEl, "BillToAddress");
					if (!SCUtil.isVoid(eBillToAddress)) 
					{
						outEl.setAttribute("FirstNameForDisplay", SCXmlUtil.getAttribute(eBillToAddress, "FirstName"));
						outEl.setAttribute("LastNameForDisplay", SCXmlUtil.getAttribute(eBillToAddress, "LastName"));
						outEl.setAttribute("EmailForDisplay", SCXmlUtil.getAttribute(eBillToAddress, "EMailID"));
						outEl.setAttribute("DayPhoneForDisplay", SCXmlUtil.getAttribute(eBillToAddress, "DayPhone"));
						outEl.setAttribute("CountryDisplay", SCXmlUtil.getAttribute(eBillToAddress, "Country"));
					}
				}					
			}
		}
		return outEl;
	}

}
