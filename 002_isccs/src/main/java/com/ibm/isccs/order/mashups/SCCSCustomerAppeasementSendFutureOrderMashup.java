/*
 * Sends a selected future-order appeasement offer to a user exit instead of recording an invoice.
 * massageInput builds an InvokeUE document that names the transaction and user exit class, and
 * copies the order's identifiers and bill-to person into XMLData/Order. It then settles the offer
 * amount, reuses the inherited checkOffers, and appends an AppeasementOffer summary with a
 * locale-formatted description. setCommonAttributes has to run before setAppeasementOffer, because
 * setAppeasementOffer looks up the XMLData/Order element that setCommonAttributes creates. For a
 * fixed-amount offer, the currency symbols in the description come from a separate currency-list
 * mashup call.
 */
package com.ibm.isccs.order.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCDoubleUtils;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCCSCustomerAppeasementSendFutureOrderMashup extends SCCSCustomerAppeasementRecordInvoiceMashup{

	private static YFCLogCategory cat = YFCLogCategory.instance(SCCSCustomerAppeasementSendFutureOrderMashup.class.getName());   

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {  		  			
		if (!SCUtil.isVoid(inputEl)) { 

			if (cat.isDebugEnabled())
				cat.debug("input to sendfutureorder is: " + SCXmlUtil.getString(inputEl));

			// The user's locale is resolved once here and passed down, so the numbers in the
			// description are formatted for that user.
			YFCLocale locale = YFCLocale.getYFCLocale(uiContext.getUserPreferences().getLocale().getLocaleCode());
			Element orderElem = SCXmlUtil.getChildElement(inputEl,"Order");		
			Element selectedAppeasementOffer = SCXmlUtil.getChildElement(inputEl, "AppeasementOffer"); 			  		  

			Document ueInDoc =  SCXmlUtil.createDocument("InvokeUE");
			Element ueInElem = ueInDoc.getDocumentElement();
			// Called before the void check below, so only the offer steps depend on both the Order
			// and AppeasementOffer children being present.
			setCommonAttributes(orderElem, ueInElem);
			if(!SCUtil.isVoid(orderElem) && !SCUtil.isVoid(selectedAppeasementOffer) ){								
				setFutureOfferAmount(selectedAppeasementOffer, orderElem, inputEl);
				checkOffers(selectedAppeasementOffer);
				setAppeasementOffer(selectedAppeasementOffer, ueInElem, orderElem, locale, uiContext);
			}			

			if(cat.isDebugEnabled())
				cat.debug("Final input to sendfutureorder is:" + SCXmlUtil.getString(ueInDoc));

			return ueInDoc.getDocumentElement();
		}

		return inputEl;
	}
	private void setCommonAttributes(Element orderElem, Element ueInElem){
		//Setting common order attributes and bill-to info
		SCXmlUtil.setAttribute(ueInElem, "EnterpriseCode", SCXmlUtil.getAttribute(orderElem, "EnterpriseCode"));

	    SCXmlUtil.setAttribute(ueInElem, "TransactionId", "COM_PCA_USER_EXIT");
	    SCXmlUtil.setAttribute(ueInElem, "UserExit", "com.yantra.pca.ycd.japi.ue.YCDSendFutureOrderCustomerAppeasementUE");
	    Element ueOrderElem = SCXmlUtil.createChild(SCXmlUtil.createChild(ueInElem, "XMLData"), "Order");             
       
        SCXmlUtil.setAttribute(ueOrderElem, "DocumentType", SCXmlUtil.getAttribute(orderElem, "DocumentType"));             
        SCXmlUtil.setAttribute(ueOrderElem, "EnterpriseCode", SCXmlUtil.getAttribute(orderElem, "EnterpriseCode"));             
        SCXmlUtil.setAttribute(ueOrderElem, "OrderNo", SCXmlUtil.getAttribute(orderElem, "OrderNo"));    
        SCXmlUtil.setAttribute(ueOrderElem, "OrderHeaderKey", SCXmlUtil.getAttribute(orderElem, "OrderHeaderKey"));                     
        SCXmlUtil.setAttribute(ueOrderElem, "OrderDate", SCXmlUtil.getAttribute(orderElem, "OrderDate"));      
	    SCXmlUtil.importElement(ueOrderElem, SCXmlUtil.getChildElement(orderElem, "PersonInfoBillTo"));  
		
	}  
	
	/**
	 * Unlike the parent's setOfferAmount, this never writes HeaderOfferAmount, so checkOffers
	 * afterwards keeps the offer's Order child only if the request already carried one or has no
	 * OrderLine. A variable offer applies the user's DiscountPercent to TotalToConsider, or takes
	 * the user's OfferAmount as is. A non-variable offer applies the offer's own DiscountPercent
	 * to the order's OverallTotals LineSubTotal, so 15 percent of 200.00 gives 30.00. Without
	 * OverallTotals, a non-variable offer is left unchanged.
	 */
	private void setFutureOfferAmount(Element selectedAppeasementOffer, Element orderElem, Element inputEl) { 

		String isVariable = selectedAppeasementOffer.getAttribute("IsVariable");
		String isPercent = selectedAppeasementOffer.getAttribute("IsPercent");

		if (SCUtil.equals("Y", isVariable)) {
			if (SCUtil.equals("Y", isPercent)) {
				double disPercent = SCXmlUtil.getDoubleAttribute(inputEl,
						"DiscountPercent");
				SCXmlUtil.setAttribute(selectedAppeasementOffer, "DiscountPercent",
						YFCDoubleUtils.roundOff(disPercent, 2));

				double amount = (disPercent * 0.01)
						* SCXmlUtil.getDoubleAttribute(selectedAppeasementOffer,
								"TotalToConsider");
				SCXmlUtil.setAttribute(selectedAppeasementOffer, "OfferAmount",
						YFCDoubleUtils.roundOff(amount, 2));

			} else {
	
				double offerAmount = SCXmlUtil.getDoubleAttribute(inputEl,
						"OfferAmount");
				SCXmlUtil.setAttribute(selectedAppeasementOffer, "OfferAmount",
						YFCDoubleUtils.roundOff(offerAmount, 2));
			}
		} 

		else { // For order level (non- variable) offer

			Element overAllTotals = SCXmlUtil.getChildElement(orderElem, "OverallTotals");

            if (!SCUtil.isVoid(overAllTotals)) {

                  double grandTotal = SCXmlUtil.getDoubleAttribute(overAllTotals,"LineSubTotal");

                  if (!SCUtil.isVoid(Double.valueOf(grandTotal))){

                        Double dDiscountPerc = SCXmlUtil.getDoubleAttribute(selectedAppeasementOffer,"DiscountPercent");
                        Double offerAmount = dDiscountPerc*0.01 * grandTotal;

                        SCXmlUtil.setAttribute(selectedAppeasementOffer, "DiscountPercent", YFCDoubleUtils.roundOff(dDiscountPerc, 2));
                        SCXmlUtil.setAttribute(selectedAppeasementOffer, "OfferAmount", YFCDoubleUtils.roundOff(offerAmount, 2));

                  }

            }
		}
	}
	
	/**
	 * Writes the summary under the XMLData/Order element made by setCommonAttributes.
	 * DiscountPercent and OfferAmount are rounded again to two places, and OfferType and Preferred
	 * are copied. The description is set last because setDescription reads the rounded numbers
	 * back from this new element.
	 */
	private void setAppeasementOffer(Element selectedAppeasementOffer, Element ueInElem, Element orderInElem, YFCLocale locale, SCUIContext uiContext) {

			Element orderElem = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(ueInElem, "XMLData"),"Order");
			Element appeasementOffer = SCXmlUtil.createChild(orderElem,"AppeasementOffer");
			SCXmlUtil.setAttribute(appeasementOffer, "DiscountPercent",
					YFCDoubleUtils.roundOff(SCXmlUtil.getDoubleAttribute(selectedAppeasementOffer,"DiscountPercent"), 2));

			SCXmlUtil.setAttribute(appeasementOffer, "OfferAmount",
					YFCDoubleUtils.roundOff(SCXmlUtil.getDoubleAttribute(selectedAppeasementOffer,"OfferAmount"), 2));

			SCXmlUtil.setAttribute(appeasementOffer, "OfferType",
					SCXmlUtil.getAttribute(selectedAppeasementOffer, "OfferType"));

			SCXmlUtil.setAttribute(appeasementOffer, "Preferred",
					SCXmlUtil.getAttribute(selectedAppeasementOffer, "Preferred"));
			setDescription(appeasementOffer, selectedAppeasementOffer, orderInElem, locale, uiContext);
	}
	
	/**
	 * Only variable offers get a prefix on the offer's Description. A percent offer gets the
	 * formatted percent plus '% ', so 10 and 'off' give '10% off' when the locale prints 10
	 * plainly. An amount offer gets the currency-formatted amount plus a space. Non-variable
	 * offers keep the Description text unchanged.
	 */
	private void setDescription(Element appeasementOffer, Element selectedAppeasementOffer, Element orderInElem, YFCLocale locale, SCUIContext uiContext) {
		 String description = SCXmlUtil.getAttribute(selectedAppeasementOffer, "Description");

	        if (SCUtil.equals("Y", selectedAppeasementOffer.getAttribute("IsVariable"))) {
	              if (SCUtil.equals("Y", selectedAppeasementOffer.getAttribute("IsPercent"))) {
	                    double disPercent = SCXmlUtil.getDoubleAttribute(appeasementOffer,
	                                "DiscountPercent");
	                    String formattedDisPercent = YFCI18NUtils.getFormattedDouble(locale, disPercent);
	                    description = formattedDisPercent + "% " + description;
	              } else {
	                    double offerAmt = SCXmlUtil.getDoubleAttribute(appeasementOffer,
	                                "OfferAmount");
	                    String formattedDblAmt = YFCI18NUtils.getFormattedDouble(locale, offerAmt);
	                    formattedDblAmt = getFormattedDescription(formattedDblAmt, orderInElem, uiContext);
	                    description = formattedDblAmt + " " + description;
	              }
	        }

	        SCXmlUtil.setAttribute(appeasementOffer, "Description", description);

	        
	 }
	 /**
	  * Adds the currency's symbols to the formatted amount. They are found by calling the
	  * customerAppeasement_getCurrencyList mashup with the order's PriceInfo Currency and reading
	  * the first child of the result. A PrefixSymbol goes in front and a PostfixSymbol after, so
	  * '25.00' with prefix '$' becomes '$25.00'. With no PriceInfo, no Currency, an empty result
	  * or no symbols, the amount is returned unchanged.
	  */
	 private String getFormattedDescription(String formattedDblAmt, Element orderInElem, SCUIContext uiContext){
		 Element priceInfoElem = SCXmlUtil.getChildElement(orderInElem, "PriceInfo");
	     if(!SCUtil.isVoid(priceInfoElem)
	                    && !SCUtil.isVoid(SCXmlUtil.getAttribute(priceInfoElem, "Currency"))) {
	              Element eCurrency = SCXmlUtil.createDocument("Currency").getDocumentElement();
	              eCurrency.setAttribute("Currency",
	                          SCXmlUtil.getAttribute(priceInfoElem, "Currency"));

	              Element currencyOut = null;
	              try {
	                
	                    currencyOut = (Element) SCUIMashupHelper.invokeMashup(
	                                "customerAppeasement_getCurrencyList", eCurrency, uiContext);
	              } catch (APIManager.XMLExceptionWrapper xe) {
	                  
	                    // A mashup failure is rethrown, so the whole massageInput call fails
	                    // instead of producing a description without symbols.
	                    throw xe;
	              }
	              if (!SCUtil.isVoid(currencyOut)) {
	                    Element outCurrencyElem = SCXmlUtil.getFirstChildElement(currencyOut);
	                    if (!SCUtil.isVoid(outCurrencyElem)) {
	                          if (!SCUtil.isVoid(SCXmlUtil.getAttribute(outCurrencyElem,
	                                      "PrefixSymbol"))) {
	                                formattedDblAmt = SCXmlUtil.getAttribute(outCurrencyElem,
	                                            "PrefixSymbol") + formattedDblAmt;
	                          }

	                          if (!SCUtil.isVoid(SCXmlUtil.getAttribute(outCurrencyElem,
	                                      "PostfixSymbol"))) {
	                                formattedDblAmt = formattedDblAmt
	                                            + SCXmlUtil.getAttribute(outCurrencyElem,
	                                                        "PostfixSymbol");
	                          }
	                    }
	              }

	        }
	        return formattedDblAmt;
	       
	  }
}
