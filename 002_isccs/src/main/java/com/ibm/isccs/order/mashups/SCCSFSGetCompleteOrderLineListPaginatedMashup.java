package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * Paginated mashup for order lines. Keeps the UIModifyts of the input
 * in the context and removes it from the API input.
 *
 */
public class SCCSFSGetCompleteOrderLineListPaginatedMashup extends SCCSBasePaginatedMashup {

	@Override
	public void massageAPIInput(Element input,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiCtx) {

		super.massageAPIInput(input, mashupMetaData, uiCtx);
		
		// This must run before UIModifyts is removed from the input.
		setReferenceModifyts(input, uiCtx);
		
		//Indicates that new line computation needs to be done.
		uiCtx.setAttribute("IsNewLineComputationRequired", "Y");
		
		input.removeAttribute("UIModifyts");
				
	}

	private void setReferenceModifyts(Element input, SCUIContext uiCtx) {
		
		// An empty UIModifyts leaves any earlier LastUIModifyts in the context unchanged.
		if (!SCUIUtils.isVoid(input.getAttribute("UIModifyts"))) {
			
			uiCtx.setAttribute("LastUIModifyts", input.getAttribute("UIModifyts"));
			
		}
		
	}

	@Override
	public void massageAPIOutput(Element output, SCUIMashupMetaData mashupMetaData, SCUIContext uiCtx) {

		super.massageAPIOutput(output, mashupMetaData, uiCtx);
		
		if (!SCUIUtils.isVoid(output)) {
			
			// The root is renamed to OrderLines but keeps its namespace.
			output.getOwnerDocument().renameNode(output, output.getNamespaceURI(), "OrderLines");

		}

	}
	
}
