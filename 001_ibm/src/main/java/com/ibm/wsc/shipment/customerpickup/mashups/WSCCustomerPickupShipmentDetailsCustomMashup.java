/*
 * Adds the first usable credit card to a shipment details output. It walks each ShipmentLine's
 * Order/PaymentMethods and copies the card's display number and type description onto the root
 * element as PaymentMethod and CreditCardTypeDesc. Lines without an Order, and payment methods
 * that are not credit cards, are passed over.
 */
package com.ibm.wsc.shipment.customerpickup.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.List;

import org.w3c.dom.Element;

public class WSCCustomerPickupShipmentDetailsCustomMashup extends WSCBaseMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		
		// retrieve shipment lines
		Element eShipmentLines = SCXmlUtil.getChildElement(outEl, "ShipmentLines");
		List<Element> shipmentLines = SCXmlUtil.getChildrenList(eShipmentLines);

		// Ensure only the first credit card payment method is used to populate
		boolean paymentMethodSet = false;
		
		// Iterate through all shipment lines
		if (shipmentLines != null && shipmentLines.size() > 0) {
			
			// Lines are scanned in document order, so the earliest line whose order holds a
			// qualifying card decides the result; if none qualifies, outEl comes back without the
			// two attributes.
			for(Element shipmentLine : shipmentLines){
				// Retrieve Order
				Element eOrder = SCXmlUtil.getChildElement(shipmentLine, "Order");
				if (!SCUtil.isVoid(eOrder))	{				
					// Retrieve Payment Method					
					Element ePaymentMethods = SCXmlUtil.getChildElement(eOrder, "PaymentMethods");
					List<Element> paymentMethods = SCXmlUtil.getChildrenList(ePaymentMethods);
					// Only get first payment method
					if(!paymentMethodSet && paymentMethods != null && paymentMethods.size() > 0){
						for(Element paymentMethod : paymentMethods){
							// check payment type
							String sPaymentTypeGroup = SCXmlUtil.getAttribute(paymentMethod, "PaymentType");
							if ("CREDIT_CARD".equals(sPaymentTypeGroup))
							{
								String sCreditCardNo = SCXmlUtil.getAttribute(paymentMethod, "DisplayCreditCardNo");
								String sCreditCardTypeDesc = SCXmlUtil.getAttribute(paymentMethod, "CreditCardTypeDesc");
								// A credit card without DisplayCreditCardNo is skipped, and the
								// search goes on with the next method.
								if (sCreditCardNo != null) 
								{
									outEl.setAttribute("PaymentMethod", sCreditCardNo);
									outEl.setAttribute("CreditCardTypeDesc", sCreditCardTypeDesc);
									paymentMethodSet = true;
									// The break only leaves the payment-method loop;
									// paymentMethodSet stops later lines from entering it again.
									break;									
								}
							}
						}
					}
				}
			}
		}
		return outEl;
	}
}
