/*
 * Reuses the return-order input preparation and then drops the DocumentType filter whenever an
 * OrderNo is supplied, so a lookup by order number is not limited to the return document type.
 */
package com.ibm.isccs.returns.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSAddReturnOrderDocumentTypePortletMashup extends
		SCCSAddReturnOrderDocumentTypeMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupData,
			SCUIContext ctx) {
		Element eInput = super.massageInput(inputEl, mashupData, ctx);

		// Both values are read after the parent has run, so DocumentType here is normally the one
		// the parent stamped.
		String sOrderNo = eInput.getAttribute("OrderNo");
		String sDocType = eInput.getAttribute("DocumentType");

		if (!SCUtil.isVoid(sOrderNo) && !SCUtil.isVoid(sDocType)) {
			eInput.removeAttribute("DocumentType");
		}
		return eInput;
	}
}
