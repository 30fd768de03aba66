package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.core.utils.SCCSSessionUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * 
 * 
 * This class modifies the input to set the default Ship Node and Ship To Key,
 * stored in the session, on the return lines whose Ship Node or Ship To Key
 * is not set.
 * 
 */
public class SCCSUpdateReturnLinesFulfillmentDefaults extends
		SCCSBaseMashup {

	/**
	 * massage the input to set the default values for order lines
	 * 
	 * @param inputEl
	 *            The input XML element
	 * @param mashupMetaData
	 *            The meta data for this mashup
	 * @param uiContext
	 *            The context of the current user
	 */
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The input is changed in place, so the base class's return value is not needed.
		super.massageInput(inputEl, mashupMetaData, uiContext);

		inputEl.getAttribute("EnterpriseCode");

		String sOrderHeaderKey = inputEl.getAttribute("OrderHeaderKey");

		Element getReturnLinesOutput = getReturnLines(uiContext, inputEl);

		inputEl = prepareInputForChangeOrder(sOrderHeaderKey, inputEl,
				getReturnLinesOutput, uiContext);

		return inputEl;

	}

	/**
	 * Prepare the input with the default values for the order lines
	 * 
	 * @param sOrderHeaderKey
	 *            The Order Header Key
	 * @param inputEl
	 *            The input XML element
	 * @param getReturnLinesOutput
	 *            The output XML element for return lines
	 * @param uiContext
	 *            The context of the current user
	 */
	private Element prepareInputForChangeOrder(String sOrderHeaderKey,
			Element inputEl, Element getReturnLinesOutput,
			SCUIContext uiContext) {
		// The key must match, character for character, the key under which the defaults were
		// stored for this OrderHeaderKey.
		String defaultShipNode = (String) SCCSSessionUtils.getObjFromSession(
				uiContext.getSession(), "CCC_RETURN_LINES_FS_DEFAULS_"
						+ sOrderHeaderKey + "_ShipNode");
		String defaultShipToKey = (String) SCCSSessionUtils.getObjFromSession(
				uiContext.getSession(), "CCC_RETURN_LINES_FS_DEFAULS_"
						+ sOrderHeaderKey + "_ShipToKey");

		ArrayList<Element> orderLineList = SCXmlUtil
				.getChildren(getReturnLinesOutput, "OrderLine");
		for (Element eOrderLine : orderLineList) {
			Element eBundleParentLine = SCXmlUtil.getChildElement(eOrderLine,
					"BundleParentLine");
			String sBundleParentLineKey = null;
			boolean checkOrderLine = true;
			// A line whose BundleParentLine carries an OrderLineKey is skipped. Only lines without
			// a bundle parent get defaults.
			if (!SCUtil.isVoid(eBundleParentLine)) {

				sBundleParentLineKey = null;

				if (!SCUtil.isVoid(eBundleParentLine)) {
					sBundleParentLineKey = SCXmlUtil.getAttribute(
							eBundleParentLine, "OrderLineKey");
				}

				if (sBundleParentLineKey != null) {
					checkOrderLine = false;
				}

			}
			// check for the orderlines to have null shipTo or ShipNode
			// attribute
			if (checkOrderLine) {
				String orderLineShipNode = eOrderLine
						.getAttribute("ShipNode");
				String orderLineShipToKey = eOrderLine
						.getAttribute("ShipToKey");
				if (SCUtil.isVoid(orderLineShipNode)
						|| SCUtil.isVoid(orderLineShipToKey)) {
					// Each line that needs defaults becomes an OrderLine with its key under this
					// OrderLines element of the input.
					Element orderLinesElem = SCXmlUtil
							.getChildElement(
									inputEl,
									"OrderLines",
									true);

					Element orderLine = SCXmlUtil.createChild(orderLinesElem,
							"OrderLine");
					orderLine.setAttribute(
							"OrderLineKey",
							eOrderLine
									.getAttribute("OrderLineKey"));
					// Only the missing value is filled. For example, a line with a ShipNode but no
					// ShipToKey gets only the default ShipToKey.
					if (SCUtil.isVoid(orderLineShipNode)) {
						orderLine.setAttribute("ShipNode",
								defaultShipNode);
					}
					if (SCUtil.isVoid(orderLineShipToKey)) {
						orderLine.setAttribute("ShipToKey",
								defaultShipToKey);
					}
				}
			}
		}
		// The defaults are removed even when no line used them, so they apply to this one call
		// only.
		uiContext.getSession().removeAttribute(
				"CCC_RETURN_LINES_FS_DEFAULS_" + sOrderHeaderKey
						+ "_ShipNode");
		uiContext.getSession().removeAttribute(
				"CCC_RETURN_LINES_FS_DEFAULS_" + sOrderHeaderKey
						+ "_ShipToKey");
		return inputEl;
	}

	/**
	 * Gets the return lines of the current order using the mashup
	 * returnFSDetails_getReturnLinesFSDetails
	 * 
	 * @param uiContext
	 *            The context of the current user
	 * @param inputEl
	 *            The input XML element
	 * @return The output of the mashup
	 */
	private Element getReturnLines(SCUIContext uiContext,
			Element inputEl) {
		// The lookup sends only the OrderHeaderKey, so every return line of the order is checked,
		// not only those in the input.
		String sOrderHeaderKey = inputEl.getAttribute("OrderHeaderKey");

		Element getOrderLineListInputEl = SCXmlUtil.createDocument(
				"OrderLine").getDocumentElement();
		getOrderLineListInputEl.setAttribute("OrderHeaderKey",
				sOrderHeaderKey);
		return (Element) SCUIMashupHelper
				.invokeMashup("returnFSDetails_getReturnLinesFSDetails",
						getOrderLineListInputEl, uiContext);
	}

}
