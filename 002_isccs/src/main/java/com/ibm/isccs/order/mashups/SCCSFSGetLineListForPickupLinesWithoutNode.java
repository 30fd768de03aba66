/*
 * Wraps the line-list API output for pickup lines that have no ship node in a fixed
 * Order/UnavailableLines/PickupLinesWithNoShipnode/PickupGroup path, and swaps that tree in for
 * the original output under the same parent. Before the API call, the request's UIModifyts is
 * copied into the UI context as LastUIModifyts and then stripped from the input. The same pass
 * also flags IsNewLineComputationRequired as Y in the context.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * Renames the API output to OrderLines and places it into node PickupGroup
 * under Order/UnavailableLines/PickupLinesWithNoShipnode, replacing the
 * original output node in its parent.
 */
public class SCCSFSGetLineListForPickupLinesWithoutNode extends SCCSBasePaginatedMashup {

	
	@Override
	public void massageAPIInput(
			Element apiInput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIInput(apiInput, mashupMetaData, uiContext);
		setReferenceModifyts(apiInput, uiContext);
		uiContext.setAttribute("IsNewLineComputationRequired", "Y");
		// Removal happens after setReferenceModifyts has read the attribute, so the value is kept
		// in the context but never sent to the API.
		apiInput.removeAttribute("UIModifyts");
	}
	
	/**
	 * Records LastUIModifyts only when UIModifyts is present. A void value leaves any earlier
	 * context value in place.
	 */
	private void setReferenceModifyts(Element inputEl , SCUIContext uiContext){
		if(!SCUIUtils.isVoid(inputEl.getAttribute("UIModifyts"))) {
			uiContext.setAttribute("LastUIModifyts", inputEl.getAttribute("UIModifyts"));
		}
	}
	
	@Override
	public void massageAPIOutput(
			Element apiOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIOutput(apiOutput, mashupMetaData, uiContext);
		if(!SCUIUtils.isVoid(apiOutput)) {
			// Renaming first means the element placed under PickupGroup, and the child later
			// looked up by name, are both called OrderLines.
			apiOutput.getOwnerDocument().renameNode(apiOutput, apiOutput.getNamespaceURI(), "OrderLines");
			Element orderElem = SCXmlUtil.createDocument("Order").getDocumentElement();
			Element unavailableLines = SCXmlUtil.createChild(orderElem, "UnavailableLines");
			Element pickupLinesWithNoShipnode = SCXmlUtil.createChild(unavailableLines, "PickupLinesWithNoShipnode");
			Element pickupGroup = SCXmlUtil.createChild(pickupLinesWithNoShipnode, "PickupGroup");
			SCXmlUtil.importElement(pickupGroup, apiOutput);
			// The parent is taken from apiOutput here so the new Order tree lands where the
			// renamed OrderLines element sat.
			Element outputEle = (Element) apiOutput.getParentNode();
			outputEle.removeChild(SCXmlUtil.getChildElement(outputEle, "OrderLines"));
			SCXmlUtil.importElement(outputEle, orderElem);
		}
	}
	
}
