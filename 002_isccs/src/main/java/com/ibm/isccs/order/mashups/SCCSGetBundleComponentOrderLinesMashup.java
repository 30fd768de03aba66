/*
 * Fetches the full order line list for bundle components by adding bundle handling on top of the
 * parent mashup. Bundle processing runs on the input after the parent's input massaging. It runs
 * on the output after the parent's output massaging, using the element the parent returns.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSGetBundleComponentOrderLinesMashup extends SCCSGetCompleteOrderLineListMashup {

	/**
	 * <p>
	 * Massage input for bundle components
	 * </p>
	 */
	public Element massageInput(Element inputEl , SCUIMashupMetaData mashupMetaData ,
		      SCUIContext uiContext){
		super.massageInput(inputEl, mashupMetaData, uiContext);
		// Runs after the parent so its changes are applied to the already-prepared input.
		SCCSMashupUtils.processBundleInOrderLinesInput(inputEl);
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		// The parent's returned element replaces outEl, so bundle-parent processing acts on that
		// result.
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		SCCSMashupUtils.processBundleParentForReturns(outEl, uiContext);
		return outEl;
	}

}
