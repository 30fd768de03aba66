/*
 * Adds bundle handling to the paginated complete order line list. Each API input and output first
 * passes through the parent, and the same element is then given to the shared bundle utilities.
 * Both methods change the element in place and return nothing.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSGetBundleComponentOrderLinesPaginationMashup extends SCCSGetCompleteOrderLineListPaginatedMashup {

	/**
	 * <p>
	 * Bundle Component Line Fetch Logic
	 * </p>
	 * 
	 */
	public void massageAPIInput(Element apiInput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIInput(apiInput, mashupMetaData, uiContext);
		// Applied after the parent's massaging so the bundle changes survive it.
		SCCSMashupUtils.processBundleInOrderLinesInput(apiInput);
	}

	@Override
	public void massageAPIOutput(Element apiOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIOutput(apiOutput, mashupMetaData, uiContext);
		// Bundle-parent processing for returns runs on the page output after the parent has shaped
		// it.
		SCCSMashupUtils.processBundleParentForReturns(apiOutput, uiContext);

	}
	
}
