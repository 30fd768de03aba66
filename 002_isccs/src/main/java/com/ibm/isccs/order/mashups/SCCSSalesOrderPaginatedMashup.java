/*
 * Narrows a paginated order search to sales orders. After the base class has adjusted the API
 * input, the document type is set to the sales order type for the current context, and hold type
 * search criteria are applied to the same element.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * Custom Mashup for searching transformation
 */
public class SCCSSalesOrderPaginatedMashup extends SCCSBasePaginatedMashup {
	
	@Override
	public void massageAPIInput(Element apiInput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
   		// The base adjustment runs first, so the DocumentType set below replaces any value it or
   		// the caller left on the input.
   		super.massageAPIInput(apiInput, mashupMetaData, uiContext);
    	if (!SCUtil.isVoid(apiInput)) {
    		//Searching for Sales Order only
			String sDocType = SCCSMashupUtils.getSalesOrderType(uiContext);
			apiInput.setAttribute("DocumentType", sDocType);
    		//Apply the hold type search criteria
			SCCSMashupUtils.processOrderListHoldType(apiInput, uiContext);
    	}   
    }
}
