/*
 * Adjusts the order line list call on both sides through shared helpers: the request is reworked
 * by processGetCompleteOrderLineList, and each returned line gets a charge type from its charge
 * amount.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSGetCompleteOrderLineListMashup extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The base class adjusts the input first. Its return value is not used, so the shared
		// helper then changes the same element in place.
		super.massageInput(inputEl, mashupMetaData, uiContext);
		
		SCCSMashupUtils.processGetCompleteOrderLineList(inputEl,
				mashupMetaData, uiContext);

		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Here the base result is kept, so the charge type helper works on whatever element the
		// base class returns.
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		SCCSMashupUtils.setChargeTypeForLinesBasedonChargeAmount(outEl, mashupMetaData, uiContext);

		return outEl;
	}
}
