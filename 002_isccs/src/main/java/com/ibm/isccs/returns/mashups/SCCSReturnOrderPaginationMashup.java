package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * Simple Return Order pagination mashup.
 * 
 *
 */

public class SCCSReturnOrderPaginationMashup extends SCCSBasePaginatedMashup {
	
	@Override
	public void massageAPIInput(Element apiInput,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The parent's input handling runs first, so the return document type and the hold
		// criteria set below are applied on top of its result.
		super.massageAPIInput(apiInput, mashupMetaData, uiContext);
		
		if (SCUtil.isVoid(apiInput)) return; // nothing to adjust
		
		// Set the return order document type
		String sDocType = SCCSMashupUtils.getReturnOrderType(uiContext);
		apiInput.setAttribute("DocumentType", sDocType);
		
		// Process hold type criteria for the order list
		SCCSMashupUtils.processOrderListHoldType(apiInput, uiContext);
	}
}
