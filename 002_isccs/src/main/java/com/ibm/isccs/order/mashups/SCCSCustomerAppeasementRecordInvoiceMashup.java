/*
 * Turns an appeasement request that carries an Order and a selected AppeasementOffer into an
 * OrderInvoice credit-memo input. massageInput first settles the offer amount from the user's
 * entry for variable offers, then drops the order-level part when only line offers are in use. It
 * then copies each offered line into LineDetails and the order-level amount into a
 * HeaderChargeList, and last makes every positive charge negative. The helpers change the same
 * AppeasementOffer element in place, and each later step reads attributes an earlier one wrote, so
 * the call order in massageInput matters.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCDoubleUtils;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SCCSCustomerAppeasementRecordInvoiceMashup extends SCCSBaseMashup {
  
   private static YFCLogCategory cat = YFCLogCategory.instance(SCCSCustomerAppeasementRecordInvoiceMashup.class.getName());  
   @Override
  public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) { 	      	  		  
  
  	// A void input is returned untouched; otherwise the result is the new OrderInvoice root, which
  	// has only its tag when the Order or AppeasementOffer child is missing.
  	if (!SCUtil.isVoid(inputEl)) { 
		  			  				  
		  if (cat.isDebugEnabled())
				cat.debug("input to recrod invoice creation is: " + SCXmlUtil.getString(inputEl));
			
			Element orderElem = SCXmlUtil.getChildElement(inputEl,"Order");		
			Element selectedAppeasementOffer = SCXmlUtil.getChildElement(inputEl, "AppeasementOffer"); 			  		  
			
			 Document orderInvDoc =  SCXmlUtil.createDocument("OrderInvoice");			
			
			if(!SCUtil.isVoid(orderElem) && !SCUtil.isVoid(selectedAppeasementOffer) ){								
													
				// Must run before checkOffers: for a variable offer it writes HeaderOfferAmount on
				// the offer's Order child, and checkOffers removes that child when the attribute
				// is still empty while order lines exist.
				setOfferAmount(selectedAppeasementOffer, inputEl);												
							
				checkOffers(selectedAppeasementOffer);
								
				
				Element orderInvElem = orderInvDoc.getDocumentElement();
				orderInvElem.setAttribute("OrderHeaderKey",orderElem.getAttribute("OrderHeaderKey"));
				// The reason comes from the ReasonCode of the request Order's AppeasementReason
				// child, not from the offer.
				orderInvElem.setAttribute("InvoiceCreationReason", SCXmlUtil.getChildElement(orderElem, "AppeasementReason").getAttribute("ReasonCode"));
				orderInvElem.setAttribute("InvoiceType", "CREDIT_MEMO");
				orderInvElem.setAttribute("UseOrderLineCharges", "N");
				
				Element lineDetailsElement = computeLineDetailsElement(selectedAppeasementOffer);							
				SCXmlUtil.importElement(orderInvElem, lineDetailsElement);								
				
				Element headerChargeListElement = computeHeaderChargeListElement(selectedAppeasementOffer);
				// Headercharge element would be created even if order level offer amount is 0.
				if(!SCUtil.isVoid(headerChargeListElement)){
					SCXmlUtil.importElement(orderInvElem, headerChargeListElement);
				}
								
				// Runs last because it scans the whole invoice document for the HeaderCharge and
				// LineCharge elements imported above.
				makeChargesNegative(orderInvDoc);
			} 
				   				   			    				
			if(cat.isDebugEnabled())
				cat.debug("Final input to recordOrderInv is:" + SCXmlUtil.getString(orderInvDoc));	

			 return orderInvDoc.getDocumentElement();
  	}
              
	return inputEl;
	 
  }
  
  /**
   * Only a variable offer (IsVariable Y) is changed. For a percent offer the user's
   * DiscountPercent is applied to TotalToConsider, so 10 percent of 250.00 gives 0.1 × 250 =
   * 25.00, stored rounded to two places as both OfferAmount and the Order child's
   * HeaderOfferAmount. Otherwise the user's OfferAmount is copied directly into the same two
   * attributes.
   */
  private void setOfferAmount(Element selectedAppeasementOffer, Element inputEl) {  
	  String isVariable = selectedAppeasementOffer.getAttribute("IsVariable");
	  String isPercent = selectedAppeasementOffer.getAttribute("IsPercent"); 
	  
	  if(!SCUtil.equals("Y", isVariable)){
		  return;
	  }	  
	  
	  if(SCUtil.equals("Y", isPercent)){				
			
			double disPercent = SCXmlUtil.getDoubleAttribute(inputEl, "DiscountPercent");			 			
		  SCXmlUtil.setAttribute(selectedAppeasementOffer, "DiscountPercent", YFCDoubleUtils.roundOff(disPercent, 2));	

			double amount = (disPercent*0.01)*SCXmlUtil.getDoubleAttribute(selectedAppeasementOffer, "TotalToConsider"); 			
			SCXmlUtil.setAttribute(selectedAppeasementOffer, "OfferAmount", YFCDoubleUtils.roundOff(amount, 2));
			SCXmlUtil.setAttribute(SCXmlUtil.getChildElement(selectedAppeasementOffer, "Order"), "HeaderOfferAmount", YFCDoubleUtils.roundOff(amount, 2));
			
			
		}else{
			
			double offerAmount = SCXmlUtil.getDoubleAttribute(inputEl, "OfferAmount");
			SCXmlUtil.setAttribute(selectedAppeasementOffer, "OfferAmount", YFCDoubleUtils.roundOff(offerAmount, 2));
			SCXmlUtil.setAttribute(SCXmlUtil.getChildElement(selectedAppeasementOffer, "Order"), "HeaderOfferAmount", YFCDoubleUtils.roundOff(offerAmount, 2));
		}	  
  }
  
  /**
   * Removes the offer's Order child when an OrderLine exists anywhere below the offer but the
   * Order child has no HeaderOfferAmount, so such an offer yields only line charges. With no
   * lines, or with a header amount, the Order child is kept.
   */
  protected void checkOffers(Element selectedAppeasementOffer) {
		
		Element orderElement = SCXmlUtil.getChildElement(selectedAppeasementOffer, "Order");
		
		if(!SCUtil.isVoid(orderElement)) {
			
			String headerOfferAmt = orderElement.getAttribute("HeaderOfferAmount");
			NodeList lineList = selectedAppeasementOffer.getElementsByTagName("OrderLine");
			int length = lineList.getLength();
			
			if(length>0 && SCUtil.isVoid(headerOfferAmt)) {
				selectedAppeasementOffer.removeChild(orderElement);
				return;
			}
			
		}
		
	}
  
    /**
     * Builds one LineDetail for each child of the offer's OrderLines, with its key, the OrderedQty
     * as Quantity and a single LineCharge whose ChargePerLine is the line's LineOfferAmount. When
     * no children iterator is returned, the LineDetails element comes back empty.
     */
    private Element computeLineDetailsElement(Element selectedAppeasementOffer) {		
		Element elemLineDetails = SCXmlUtil.createDocument("LineDetails").getDocumentElement();
		Element elemOrderLines = SCXmlUtil.getChildElement(selectedAppeasementOffer,
				"OrderLines");		
		Iterator<Element> orderLineIterator = SCXmlUtil.getChildren(elemOrderLines);
		if (orderLineIterator != null) {
			while (orderLineIterator.hasNext()) {
				Element orderLineElement = orderLineIterator.next();
				Element elemLineDetail = SCXmlUtil.createChild(elemLineDetails, "LineDetail");
				
				elemLineDetail.setAttribute("OrderLineKey", orderLineElement.getAttribute("OrderLineKey"));
				elemLineDetail.setAttribute("Quantity", orderLineElement.getAttribute("OrderedQty"));
							
				Element elemLineChargeList = SCXmlUtil.createChild(elemLineDetail, "LineChargeList");
				Element elemLineCharge = SCXmlUtil.createChild(elemLineChargeList, "LineCharge");
				elemLineCharge.setAttribute("ChargeCategory", orderLineElement.getAttribute("ChargeCategory"));
				elemLineCharge.setAttribute("ChargeName", orderLineElement.getAttribute("ChargeName"));	
				elemLineCharge.setAttribute("ChargePerLine", orderLineElement.getAttribute("LineOfferAmount"));
				
			}
		}

		
		return elemLineDetails;
	}
  
    /**
     * Returns a HeaderChargeList with one HeaderCharge whose ChargeAmount is the Order child's
     * HeaderOfferAmount. It returns null when that child is absent, for instance after checkOffers
     * removed it, and massageInput then adds no header charges.
     */
    private Element computeHeaderChargeListElement(Element selectedAppeasementOffer) {
    	
		Element headerChargeListElement = SCXmlUtil.createDocument("HeaderChargeList").getDocumentElement();
		Element headerChargeElement = SCXmlUtil.createChild(headerChargeListElement, "HeaderCharge");
		Element elemOrder = SCXmlUtil.getChildElement(selectedAppeasementOffer, "Order");
		
		if(!SCUtil.isVoid(elemOrder)) {						
			
			String totalAmount = elemOrder.getAttribute("HeaderOfferAmount");
			headerChargeElement.setAttribute("ChargeAmount", totalAmount);
			headerChargeElement.setAttribute("ChargeCategory", elemOrder.getAttribute("ChargeCategory"));
			headerChargeElement.setAttribute("ChargeName", elemOrder.getAttribute("ChargeName"));	
			return headerChargeListElement;
		}			
		
		return null;
		
	}
    
    /**
     * Signs are flipped by putting a minus in front of the text, so 25.00 becomes -25.00. Amounts
     * that are empty, zero or already negative are left as they are, so running this twice does
     * not produce a double minus.
     */
    private void makeChargesNegative(Document orderInvDoc) {
    	
		NodeList headerChargeList = orderInvDoc.getElementsByTagName("HeaderCharge");
		
		for(int i=0; i<headerChargeList.getLength(); i++) {
			
			String amount = ((Element)headerChargeList.item(i)).getAttribute("ChargeAmount");
			
			if(!SCUtil.isVoid(amount) && Double.parseDouble(amount)>0.0) {
				((Element)headerChargeList.item(i)).setAttribute("ChargeAmount", "-"+amount);
			}
		}
		
		NodeList lineChargeList = orderInvDoc.getElementsByTagName("LineCharge");
		
		for(int i=0; i<lineChargeList.getLength(); i++) {
			
			String amount = ((Element)lineChargeList.item(i)).getAttribute("ChargePerLine");
			if(!SCUtil.isVoid(amount) && Double.parseDouble(amount)>0.0) {
				((Element)lineChargeList.item(i)).setAttribute("ChargePerLine", "-"+amount);
			}
		}
	}
  
}
