/*
 * After a cancel, checks the output order's DocumentType. If it is "0003", it invokes the
 * createReturn_processReturnOrder mashup with that order's OrderHeaderKey. The output then goes to
 * the base class's massageOutput in every case.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSCancelOrderMashup extends SCCSBaseMashup {
	
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// A void output skips the check and goes straight to the base class.
		if (!SCUtil.isVoid(outEl)){
			//Check if the document type of order is 0003 (Return)
			if(!SCUtil.isVoid(outEl.getAttribute("DocumentType")) && (outEl.getAttribute("DocumentType").equals("0003"))){
				callProcessReturnOrder(outEl, uiContext);
			}
		}
		return super.massageOutput(outEl, mashupMetaData, uiContext);
	}

	/**
	 * The input is an Order element carrying only the cancelled order's OrderHeaderKey.
	 */
	private void callProcessReturnOrder(Element outEl,SCUIContext uiContext) {
		String orderHeaderKey = outEl.getAttribute("OrderHeaderKey");
		Element processReturnOrderInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		processReturnOrderInput.setAttribute("OrderHeaderKey", orderHeaderKey);
		// The mashup's result is not read; the cancel output returned to the caller stays as it
		// was.
		SCUIMashupHelper.invokeMashup("createReturn_processReturnOrder", processReturnOrderInput, uiContext);
		
		
	}
}
