/*
 * Builds the input for an exchange-order API from an order whose lines may carry nested orders and
 * derived lines. It stamps the sales document type and, for createOrder only, a default exchange
 * type read from a rule for the enterprise. A single pass over the lines does several things: it
 * strips nested Order elements, uses them to default the header bill-to, contact and currency, and
 * removes lines that have derived lines or an explicit zero quantity. Lines that had derived lines
 * are remembered in a map, and after the pass a fresh line is appended for each derived line with
 * a positive returnable quantity.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This mashup does the following:
 * Replaces order lines that have derived order lines with new order lines in the primary order element,
 * one for each derived line with a returnable quantity.
 */
public class SCCSCreateExchangeMashup extends
    SCCSBaseMashup {

  /**
   * This method is invoked by the framework on the input before calling API
   *
   * @param inputEl
   *            Input for the API
   * @param mashupMetaData
   *            Mashup metadata corresponding to this mashup
   * @param ctx
   *            Context object
   * @return Returns back the modified input
   */
  @Override
  public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext ctx) {
    Element eOrder = super.massageInput(inputEl, mashupMetaData, ctx);
    
    // Call the document type determination helper method and set the attribute on the input.
    
    eOrder.setAttribute("DocumentType", SCCSMashupUtils.getSalesOrderType(ctx));
    
    Element mashupElem = mashupMetaData.getMashupElement();
    Element apiElem = SCXmlUtil.getChildElement(mashupElem,"API");
    // The exchange type default is applied only when the mashup's API is createOrder.
    if (SCUtil.equals(apiElem.getAttribute("Name"), "createOrder")) {
    	Element eOutput = SCCSMashupUtils.getRuleValue(ctx, "YCD_DEFAULT_EXCHANGE_TYPE", eOrder.getAttribute("EnterpriseCode"), null);
    	if(!SCUtil.isVoid(eOutput) && !SCUtil.isVoid(eOutput.getAttribute("RuleSetValue")))
    		eOrder.setAttribute("ExchangeType", eOutput.getAttribute("RuleSetValue"));
    }
    
    // OrderLines is fetched or created, so the new lines appended at the end always have a parent.
    Element eOrderLines = SCXmlUtil.getChildElement(eOrder, "OrderLines", true);
    
    java.util.ArrayList listkids = SCXmlUtil.getChildrenList(eOrderLines);
    HashMap<Element, ArrayList<Element>> map= new HashMap<Element, ArrayList<Element>>();
    for(Iterator itr=listkids.iterator();itr.hasNext();){
    	
    	Element eOrderLine =(Element) itr.next();
    	// The nested Order is taken off the line but kept in eChildOrder, so it can still supply
    	// header defaults below.
    	Element eChildOrder=SCXmlUtil.getChildElement(eOrderLine, "Order");
        if(!SCUtil.isVoid(eChildOrder)){
          eOrderLine.removeChild(eChildOrder);
        }
        Element eDerivedOrderLines = SCXmlUtil.getChildElement(eOrderLine,"DerivedOrderLines");
        if (!SCUtil.isVoid(eDerivedOrderLines)) {
          ArrayList<Element> derivedLines = new ArrayList<Element>();
          java.util.ArrayList listDerivedKids= SCXmlUtil.getChildrenList(eDerivedOrderLines);
          for (Iterator itr1=listDerivedKids.iterator();itr1.hasNext();){
            Element eDerivedLine =(Element) itr1.next();
            derivedLines.add(eDerivedLine);
            // If the line had no nested Order, the first derived line that carries one supplies
            // it.
            if(SCUtil.isVoid(eChildOrder) && !SCUtil.isVoid(SCXmlUtil.getChildElement(eDerivedLine, "Order")))
              eChildOrder=SCXmlUtil.getChildElement(eDerivedLine, "Order");
          }
          map.put(eOrderLine, derivedLines);
          eOrderLine.removeChild(eDerivedOrderLines);
          // The original line is removed, and only its derived lines, kept in the map, come back
          // as new lines later.
          eOrderLines.removeChild(eOrderLine);
        }
        else if (!SCUtil.isVoid(eOrderLine.getAttribute("OrderedQty")) && (SCXmlUtil.getDoubleAttribute(eOrderLine, "OrderedQty") == 0.0)){
              Node parentNode = eOrderLine.getParentNode();
              parentNode.removeChild(eOrderLine);
        }
        if(!SCUtil.isVoid(eChildOrder)){
          // The bill-to defaults are copied only while the header has no BillToID and the line is
          // not a gift, so the first qualifying line that has a BillToID sets it. A later nested
          // order can still overwrite CustomerContactID as long as BillToID remains void.
          if (SCUtil.isVoid(eOrder.getAttribute("BillToID"))
                  && !SCXmlUtil.getBooleanAttribute(eOrderLine,"GiftFlag",false)) {
                if(!SCUtil.isVoid(eChildOrder.getAttribute("BillToID"))){
                  eOrder.setAttribute("BillToID", eChildOrder.getAttribute("BillToID"));
                  eOrder.setAttribute("DefaultCustomerInformation", "Y");
                }
                if(!SCUtil.isVoid(eChildOrder.getAttribute("CustomerContactID"))){
                  eOrder.setAttribute("CustomerContactID", eChildOrder.getAttribute("CustomerContactID"));
                }
              }
          // Each nested order with a currency overwrites the header currency, so the last such
          // line in the pass decides it.
          Element eChildPriceInfo=SCXmlUtil.getChildElement(eChildOrder, "PriceInfo");
          if(!SCUtil.isVoid(eChildPriceInfo) && !SCUtil.isVoid(eChildPriceInfo.getAttribute("Currency"))){
            Element ePriceInfo = SCXmlUtil.getChildElement(eOrder, "PriceInfo",true);
            ePriceInfo.setAttribute("Currency", eChildPriceInfo.getAttribute("Currency"));
          }

          
        }
      
    }
        // PriceInfo is fetched or created. For createOrder, if no line supplied a currency, the
        // currency of the return order named in ReturnOrderForExchange is used instead.
        Element ePriceInfo = SCXmlUtil.getChildElement(eOrder, "PriceInfo",true);
    if (SCUtil.isVoid(ePriceInfo
        .getAttribute("Currency"))
        && SCUtil.equals(apiElem.getAttribute("Name"), "createOrder")) {
      Element eReturnOrderForExchange = SCXmlUtil.getChildElement(eOrder,"ReturnOrderForExchange");
      if (!SCUtil.isVoid(eReturnOrderForExchange)
          && !SCUtil
              .isVoid(eReturnOrderForExchange
                  .getAttribute("OrderHeaderKey"))) {
        String sReturnKey = eReturnOrderForExchange
            .getAttribute("OrderHeaderKey");
        String sCurrency = SCCSDataProviderUtils.getOrderCurrency(
            sReturnKey, ctx);
        if (!SCUtil.isVoid(sCurrency))
          ePriceInfo.setAttribute("Currency",
              sCurrency);
      }
    }

    // Rebuilds lines from the derived lines. The order of the new lines across different original
    // lines follows HashMap iteration rather than document order.
    if(!map.isEmpty()){
    	for(Iterator keyItr=map.keySet().iterator();keyItr.hasNext();){
    		Element eOrderLine= (Element) keyItr.next();
    		ArrayList<Element> derivedLines = map.get(eOrderLine);
    		for(Iterator itr2=derivedLines.iterator();itr2.hasNext();){
    			Element eDerived= (Element) itr2.next();
        		// Only derived lines with ReturnableQty above 0 and an Item child produce a line.
        		// For example, derived lines with ReturnableQty 2 and 0 yield one new line with
        		// OrderedQty 2.
        		if(SCXmlUtil.getDoubleAttribute(eDerived, "ReturnableQty", 0.0) > 0.0){
        			Element eDerivedItem=SCXmlUtil.getChildElement(eDerived, "Item");
        			if(!SCUtil.isVoid(eDerivedItem)){
        				Element eNewLine = SCXmlUtil.createChild(eOrderLines, "OrderLine");
        				// OrderedQty is copied as the original ReturnableQty text, not as the
        				// parsed number.
        				eNewLine.setAttribute("OrderedQty", eDerived.getAttribute("ReturnableQty"));
        				Element eItem =SCXmlUtil.createChild(eNewLine, "Item");
        				if(!SCUtil.isVoid(eDerivedItem.getAttribute("ItemID")))
        					eItem.setAttribute("ItemID", eDerivedItem.getAttribute("ItemID"));
        				if(!SCUtil.isVoid(eDerivedItem.getAttribute("UnitOfMeasure")))
        					eItem.setAttribute("UnitOfMeasure", eDerivedItem.getAttribute("UnitOfMeasure"));    
        				if(!SCUtil.isVoid(eDerivedItem.getAttribute("ProductClass")))
            				eItem.setAttribute("ProductClass", eDerivedItem.getAttribute("ProductClass"));
        			}
        				
        		}
    		}
    	}
    }
    return eOrder;
  }
}
