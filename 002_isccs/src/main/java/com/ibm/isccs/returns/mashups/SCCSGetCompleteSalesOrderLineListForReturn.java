/*
 * Lets the parent mashup prepare the order line list query, then fills in the sales order document
 * type when the result is non-empty and has no DocumentType, so a type given by the caller is
 * kept.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.ibm.isccs.order.mashups.SCCSGetCompleteOrderLineListMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * This mashup sets the sales order document type on the input when none is given.
 */
public class SCCSGetCompleteSalesOrderLineListForReturn extends SCCSGetCompleteOrderLineListMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		if(!SCUtil.isVoid(inputEl) && SCUtil.isVoid(inputEl.getAttribute("DocumentType"))) {
			// The type comes from the UI context, and the line list is then searched among sales
			// order lines.
			inputEl.setAttribute("DocumentType", SCCSMashupUtils.getSalesOrderType(uiContext));
		}
		return inputEl;
	}
}
