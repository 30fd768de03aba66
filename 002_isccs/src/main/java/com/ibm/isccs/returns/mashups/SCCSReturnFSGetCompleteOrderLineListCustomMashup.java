/*
 * Fetches order lines page by page and enriches each line with return-method data from a second
 * mashup. massageInput stores a copy of the raw input in the UI context before the base class
 * processes it. massageAPIInput records the order header key and, when that copy exists, replaces
 * the API input's ComplexQuery elements with the copy's. massageAPIOutput lets the base class
 * process the output, then merges attributes into each line by OrderLineKey and renames the root
 * to OrderLines. These steps share UI context attributes, so they must run in this order.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SCCSReturnFSGetCompleteOrderLineListCustomMashup extends
		SCCSBasePaginatedMashup {
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The copy is taken before the super call, so later steps can read ComplexQuery elements
		// exactly as the caller sent them.
		SCCSMashupUtils.addAttributeToUIContext(uiContext,
				"originalInputForAPI", this, SCXmlUtil.getCopy(inputEl));
		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}

	/**
	 * overrides SCCSBasePaginatedMashup.massageAPIInput to store the order
	 * header key and to replace the ComplexQuery elements of the API input
	 * with those of the original input
	 * 
	 * @param inputEl
	 * @param mashupMetaData
	 * @param uiContext
	 * @see com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup#massageAPIInput(org.w3c.dom.Element,
	 *      com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
	 *      com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public void massageAPIInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		String orderHeaderKey = inputEl.getAttribute("OrderHeaderKey");
		SCCSMashupUtils.addAttributeToUIContext(uiContext, "orderHeaderKey",
				this, orderHeaderKey);
		// When no copy was stored, the API input keeps whatever ComplexQuery elements it already
		// has.
		if (!SCUtil.isVoid(SCCSMashupUtils.getAttributeFromUIContext(uiContext,
				"originalInputForAPI", this, false))) {
			// The current ComplexQuery elements are removed first, so that importing the original
			// ones does not leave both sets side by side.
			List<Element> complexQueryList = SCXmlUtil.getElements(inputEl,
					"ComplexQuery");
			for (Element complexQuery : complexQueryList) {
				SCXmlUtil.removeNode(complexQuery);
			}
			Element originalInput = (Element) SCCSMashupUtils
					.getAttributeFromUIContext(uiContext, "originalInputForAPI",
							this, true);
			// getElementsByTagName searches all descendants, so ComplexQuery elements nested at
			// any depth in the original input are carried over.
			NodeList complexQueryListOriginal = originalInput
					.getElementsByTagName("ComplexQuery");
			for (int i = 0; i < complexQueryListOriginal.getLength(); i++) {
				Node complexQuery = complexQueryListOriginal.item(i);
				SCXmlUtil.importElement(inputEl, (Element) complexQuery);
			}
		}
	}

	/**
	 * overrides SCCSBasePaginatedMashup.massageAPIOutput to add the return
	 * method attributes to the order lines and rename the output root to
	 * OrderLines
	 * 
	 * @param apiOutput
	 * @param mashupMetaData
	 * @param uiContext
	 * @see com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup#massageAPIOutput(org.w3c.dom.Element,
	 *      com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
	 *      com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public void massageAPIOutput(Element apiOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIOutput(apiOutput, mashupMetaData, uiContext);

		// A void output gets no enrichment and keeps its root name.
		if (!SCUIUtils.isVoid(apiOutput)) {
			updateAdditionalLineAttributes(apiOutput, uiContext);
			// Renaming happens after the merge and keeps the element's namespace.
			apiOutput.getOwnerDocument().renameNode(apiOutput,
					apiOutput.getNamespaceURI(), "OrderLines");
		}

		return;
	}

	private void updateAdditionalLineAttributes(Element apiOutput,
			SCUIContext uiContext) {
		// This key was stored by massageAPIInput, which must have run first for it to be present.
		String orderHeaderKey = (String) SCCSMashupUtils
				.getAttributeFromUIContext(uiContext, "orderHeaderKey", this,
						true);
		// Get the return method details of the order lines
		Element eOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
		eOrder.setAttribute("OrderHeaderKey", orderHeaderKey);
		Element getReturnMethodOutput = (Element) SCUIMashupHelper
				.invokeMashup("returnFSDetails_getReturnMethod", eOrder,
						uiContext);
		Element getReturnMethodOutputOrderLines = SCXmlUtil.getChildElement(
				getReturnMethodOutput, "OrderLines");
		List<Element> getReturnMethodOutputOrderLineList = SCXmlUtil
				.getChildrenList(getReturnMethodOutputOrderLines);
		// Lines are indexed by OrderLineKey so each output line finds its match in one lookup; if
		// a key appears twice, the later line replaces the earlier one.
		Map<String, Element> getReturnMethodOutputOrderLinesMap = new HashMap<String, Element>();
		for (Element orderLine : getReturnMethodOutputOrderLineList) {
			String sOrderLineKey = SCXmlUtil.getAttribute(orderLine,
					"OrderLineKey");
			getReturnMethodOutputOrderLinesMap.put(sOrderLineKey, orderLine);
		}
		List<Element> apiOutputrderLineList = SCXmlUtil
				.getChildrenList(apiOutput);
		for (Element apiOutputOrderLine : apiOutputrderLineList) {
			String sOrderLineKey = SCXmlUtil.getAttribute(apiOutputOrderLine,
					"OrderLineKey");
			// An output line with no matching key gets no merged attributes and no ShipNode.
			Element getReturnMethodOutputOrderLine = getReturnMethodOutputOrderLinesMap
					.get(sOrderLineKey);
			if (!SCUtil.isVoid(getReturnMethodOutputOrderLine)) {
				SCXmlUtil.mergeAttributes(getReturnMethodOutputOrderLine,
						apiOutputOrderLine, false);
			}

			// ShipNode is filled only when the output line has none and the matched line has a
			// ShipNode child. For example, an output line without ShipNode whose match holds
			// ShipNode ShipNode="N1" ends up with ShipNode="N1".
			if (!SCUtil.isVoid(getReturnMethodOutputOrderLine)
					&& !SCUtil.isVoid(SCXmlUtil.getChildElement(
							getReturnMethodOutputOrderLine, "ShipNode"))
					&& SCUtil.isVoid(apiOutputOrderLine
							.getAttribute("ShipNode"))) {

				String orderLineShpNode = SCXmlUtil
						.getChildElement(getReturnMethodOutputOrderLine,
								"ShipNode").getAttribute("ShipNode");
				apiOutputOrderLine.setAttribute("ShipNode", orderLineShpNode);

			}

		}

	}

}
