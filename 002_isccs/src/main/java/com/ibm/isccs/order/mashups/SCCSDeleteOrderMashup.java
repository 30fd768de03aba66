/*
 * Wraps a mashup call so that, when the order it targets is an exchange, the exchange's return
 * orders get processed afterwards. massageInput finds the order key, asks the
 * getExchangeOrderDetails_delete mashup for exchange details, and stores the return order keys and
 * a "true"/"false" flag in the UI context. massageOutput reads that flag after the call and, when
 * true, invokes createReturn_processReturnOrder once per stored key. The two hooks share state
 * only through these UI context attributes, so massageInput must run first on the same context.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSDeleteOrderMashup extends SCCSBaseMashup {

	/**
	 * Records in the UI context whether the order being deleted is an exchange order,
	 * so that its return orders can be processed after the delete.
	 *
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// invoke getExchangeOrderDetails_delete to get exchange details
		if (isExchangeOrder(inputEl, uiContext, mashupMetaData)) {
			// The flag is stored as a string because massageOutput reads it back and tests it with
			// SCUIUtils.isTrue.
			SCCSMashupUtils.addAttributeToUIContext(uiContext, "callProcessReturnOrder", this, "true");
		} else {
			SCCSMashupUtils.addAttributeToUIContext(uiContext, "callProcessReturnOrder", this, "false");
		}
		
		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}
	
	
	/**
	 * Returns true only when the exchange lookup yields at least one return order key, and always
	 * leaves the key list in the UI context.
	 */
	private boolean isExchangeOrder(Element inputEl, SCUIContext uiContext, SCUIMashupMetaData mashupMetaData){
	
		Element inputForDetails = null;
		Element output = null;
		
		String exchangeOrderHeaderKey = null;
		Element returnOrdersForExchange = null;
		Element returnOrderForExchange = null;
		Iterator it = null;
		String orderHeaderKey = null;
		
		ArrayList<String> listofReturnOrders = new ArrayList<String>();

		exchangeOrderHeaderKey = SCXmlUtil.getAttribute(inputEl, "OrderHeaderKey");
		
		// Falls back to the request's scControllerInput element when the mashup input carries no
		// OrderHeaderKey.
		if(SCUIUtils.isVoid(exchangeOrderHeaderKey) && !SCUtil.isVoid(uiContext.getRequest().getAttribute("scControllerInput"))){
			exchangeOrderHeaderKey = ((Element) uiContext.getRequest().getAttribute("scControllerInput")).getAttribute("OrderHeaderKey");

		}
		
		// With no key from either source no lookup is made, the list stays empty and the method
		// returns false.
		if(!SCUIUtils.isVoid(exchangeOrderHeaderKey)){
			inputForDetails = SCXmlUtil.createDocument("Order").getDocumentElement();
			inputForDetails.setAttribute("OrderHeaderKey", exchangeOrderHeaderKey);
			
			if(!SCUtil.isVoid(inputForDetails)){
				try {
					output  = (Element)SCUIMashupHelper.invokeMashup("getExchangeOrderDetails_delete" , inputForDetails, uiContext);
				} catch (APIManager.XMLExceptionWrapper e) {
					throw e;
				}
			}
			
			// An order counts as an exchange only when the detail output has a non-empty
			// ExchangeType; for example, two ReturnOrdersForExchange children collect two keys.
			if(!SCUIUtils.isVoid(output) && !SCUIUtils.isVoid(output.getAttribute("ExchangeType"))){
				returnOrdersForExchange = SCXmlUtil.getChildElement(output, "ReturnOrdersForExchange");
				if(!SCUIUtils.isVoid(returnOrdersForExchange)){
					for (it = SCXmlUtil.getChildren(returnOrdersForExchange); it.hasNext();) {
						returnOrderForExchange = (Element)it.next();
						if(!SCUIUtils.isVoid(returnOrderForExchange)){
							orderHeaderKey = returnOrderForExchange.getAttribute("OrderHeaderKey");
							listofReturnOrders.add(orderHeaderKey);
						}
					}
					
				}
			}
			
		}
		
		// The list is stored in both branches, so processReturnOrder can still read it later from
		// the context.
		if(!listofReturnOrders.isEmpty()){
			SCCSMashupUtils.addAttributeToUIContext(uiContext, "returnOrderKeyList", this, listofReturnOrders);
			return true;
		}else{
			SCCSMashupUtils.addAttributeToUIContext(uiContext, "returnOrderKeyList", this, listofReturnOrders);
			return false;
		}	

	}
	
	/**
	 * Processes the return orders of a deleted exchange order, when flagged in the UI context.
	 *
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
			// invoke process return order for each return order of the exchange

			String callProcessReturnOrder = (String) SCCSMashupUtils.getAttributeFromUIContext(uiContext, "callProcessReturnOrder", this, true);
			// Any value other than "true", including a missing attribute, skips return processing.
			if (SCUIUtils.isTrue(callProcessReturnOrder)) {
				processReturnOrder(uiContext);
			}
		// The parent's output handling runs whether or not return orders were processed.
		return super.massageOutput(outEl, mashupMetaData, uiContext);
	}
	
	private void processReturnOrder(SCUIContext uiContext){
	
		Element inputForProcessReturnOrder = null;
		Element output = null;
		
		ArrayList<String> returnOrderHeaderKeyList = (ArrayList<String>) SCCSMashupUtils.getAttributeFromUIContext(uiContext, "returnOrderKeyList", this, true);
		
		// Builds a fresh Order input per key and calls the mashup once each; an exception stops
		// processing of the remaining keys and propagates to the caller.
		for(String returnOrderHeaderKey : returnOrderHeaderKeyList){
		
			inputForProcessReturnOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
			inputForProcessReturnOrder.setAttribute("OrderHeaderKey", returnOrderHeaderKey);
			
			if(!SCUtil.isVoid(inputForProcessReturnOrder)){
				try {
					output  = (Element)SCUIMashupHelper.invokeMashup("createReturn_processReturnOrder" , inputForProcessReturnOrder, uiContext);
				} catch (APIManager.XMLExceptionWrapper e) {
					throw e;
				}
			}
		}
	}

}
