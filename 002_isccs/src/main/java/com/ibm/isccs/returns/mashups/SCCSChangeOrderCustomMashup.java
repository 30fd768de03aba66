package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * Custom mashup that, after the base output handling, calls the
 * "returnFSDetails_processReturnOrder" mashup for the returned order.
 */
public class SCCSChangeOrderCustomMashup extends SCCSBaseMashup {

	/**
	 * Method to process return order.
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// invoke base implementation
		super.massageOutput(outEl, mashupMetaData, uiContext);
		
		// process the return order using its order header key
		if( !SCUtil.isVoid(outEl) ) {
			// A missing attribute gives an empty key, which is still passed on to the process
			// mashup.
			String sOrderHeaderKey = outEl.getAttribute("OrderHeaderKey");
			callProcessReturnOrder(sOrderHeaderKey, uiContext);
		}
		// Returns outEl itself, not the result of the base massageOutput.
		return outEl;
	}
	
	/**
	 * Method to call the "returnFSDetails_processReturnOrder" mashup to process return order.
	 * @param sReturnOrderHeaderKey
	 * @param uiContext
	 */
	private void callProcessReturnOrder(String sReturnOrderHeaderKey, SCUIContext uiContext) {
		Element eApiInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		eApiInput.setAttribute("OrderHeaderKey", sReturnOrderHeaderKey);
		// Runs for every non-void output this mashup massages. Its result is not used.
		Element eApiOutput = (Element) SCUIMashupHelper.invokeMashup("returnFSDetails_processReturnOrder", eApiInput, uiContext);
	}
}
