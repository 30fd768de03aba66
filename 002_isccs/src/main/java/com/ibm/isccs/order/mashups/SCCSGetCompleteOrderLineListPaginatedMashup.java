/*
 * Paginated form of the order line list call. It passes the API input and output through the same
 * shared helpers as the non-paginated mashup, after the base paginated handling.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSGetCompleteOrderLineListPaginatedMashup extends
		SCCSBasePaginatedMashup {

	@Override
	public void massageAPIInput(Element apiInput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Runs after the base class, so the helper sees the input the paginated base has already
		// prepared.
		super.massageAPIInput(apiInput, mashupMetaData, uiContext);
		SCCSMashupUtils.processGetCompleteOrderLineList(apiInput,
				mashupMetaData, uiContext);
	}

	@Override
	public void massageAPIOutput(Element apiOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Both massage methods return void, so the charge types are written straight onto the API
		// output element.
		super.massageAPIOutput(apiOutput, mashupMetaData, uiContext);
		SCCSMashupUtils.setChargeTypeForLinesBasedonChargeAmount(apiOutput, mashupMetaData, uiContext);
	}
}
