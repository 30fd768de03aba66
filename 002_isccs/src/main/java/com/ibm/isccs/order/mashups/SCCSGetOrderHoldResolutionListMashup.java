package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Adds summary attributes to the paginated hold list: the number of line holds, whether header
 * modification is allowed, whether any hold is enabled, and whether the user may view alerts.
 */
public class SCCSGetOrderHoldResolutionListMashup extends SCCSBasePaginatedMashup {

	// Indicates whether header modification is allowed
	private String headerModificationAllowed;

	/**
	 * Method to massage the incommng output document and set required
	 * attributes
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element inputModel = (Element) uiContext.getAttribute("scControllerInput");
		String orderHeaderKey = inputModel.getAttribute("OrderHeaderKey");
		String orderNo = inputModel.getAttribute("OrderNo");

		Element eInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		eInput.setAttribute("OrderHeaderKey", orderHeaderKey);
		Element eOutput = (Element) SCUIMashupHelper.invokeMashup("resolveHolds_getCompleteOrderDetails", eInput, uiContext);

		// Must run before updateOrderResolutionListOutput, because that method writes the
		// headerModificationAllowed field that this call assigns.
		processOrderModifications(eOutput);

		updateOrderResolutionListOutput(outEl, eOutput);

		// Runs after updateOrderResolutionListOutput, so an OrderHoldTypes element exists (created
		// if absent) and gets CanShowViewAlert.
		processAlertManagement(outEl, uiContext);

		// Update the output model with Header Key and orderNo
		outEl.setAttribute("OrderHeaderKey", orderHeaderKey);
		outEl.setAttribute("OrderNo", orderNo);
		return outEl;
	}

	/**
	 * Method to set "CanShowViewAlert" attribute on outEl
	 * 
	 * @param outEl
	 * @param uiContext
	 */
	private void processAlertManagement(Element outEl, SCUIContext uiContext) {
		Element output = SCXmlUtil.getChildElement(outEl, "Output");
		Element resolutionListOutput = SCXmlUtil.getChildElement(output, "OrderHoldTypes");
		if (!SCUIUtils.isVoid(resolutionListOutput)) {
			// CanShowViewAlert is Y only with the ISCALRT0001 permission; otherwise it is N.
			if (SCUIAuthorizationHelper.hasPermission(uiContext, "ISCALRT0001")) {
				resolutionListOutput.setAttribute("CanShowViewAlert", "Y");
			} else {
				resolutionListOutput.setAttribute("CanShowViewAlert", "N");
			}
		}
	}

	/**
	 * Method that creates a empty 'OrderHoldTypes' element if it is null and
	 * updates it to include 'NoOfLineHolds' attribute indicating number of line
	 * holds.
	 * 
	 * @param pageListOutput
	 *            - output of search order holds API
	 * @param orderDetailsOutput
	 *            - output of getCompleteOrderDetails API
	 */
	private void updateOrderResolutionListOutput(Element pageListOutput, Element orderDetailsOutput) {
		int lineHoldsCount = 0;
		String hasEnabledHold = "N";
		Element output = SCXmlUtil.getChildElement(pageListOutput, "Output");
		Element resolutionListOutput = SCXmlUtil.getChildElement(output, "OrderHoldTypes");

		Iterator it = SCXmlUtil.getChildren(resolutionListOutput);
		while (it.hasNext()) {
			Element orderHoldTypeElem = (Element) it.next();
			// Only hold types with an OrderLine child count as line holds or affect LineDisabled.
			Element orderLineElem = SCXmlUtil.getChildElement(orderHoldTypeElem, "OrderLine");
			if (!SCUIUtils.isVoid(orderLineElem)) {
				String orderLineKey = orderLineElem.getAttribute("OrderLineKey");
				// If line number then add 1 to no. of line holds
				if (!SCUIUtils.isVoid(orderLineKey)) {
					lineHoldsCount++;
				}
				// If we found atleast one line hold is disabled
				if (SCUIUtils.equals(orderHoldTypeElem.getAttribute("Enabled"), "N") && !resolutionListOutput.hasAttribute("LineDisabled")) {
					resolutionListOutput.setAttribute("LineDisabled", "Y");
				}
			}
			// Header and line holds both count here, so a single enabled hold of either kind gives
			// HasEnabledHold Y.
			if (SCUIUtils.equals(orderHoldTypeElem.getAttribute("Enabled"), "Y")) {
				hasEnabledHold = "Y";
			}
		}

		// With no OrderHoldTypes in the output, an empty one with TotalRecords 0 is created so the
		// attributes below always have a target.
		if (SCUIUtils.isVoid(resolutionListOutput)) {
			SCXmlUtil.createChild(output, "OrderHoldTypes");
			resolutionListOutput = SCXmlUtil.getChildElement(output, "OrderHoldTypes");
			resolutionListOutput.setAttribute("TotalRecords", "0");
		}
		resolutionListOutput.setAttribute("NoOfLineHolds", Integer.toString(lineHoldsCount));
		// Only processOrderModifications assigns this field, and only when a first Modifications
		// child exists.
		resolutionListOutput.setAttribute("HeaderModificationAllowed", headerModificationAllowed);
		resolutionListOutput.setAttribute("HasEnabledHold", hasEnabledHold);
	}

	/**
	 * Method sets <code>headerModificationAllowed</code> based on the
	 * "ModificationAllowed" attribute of the first child of the Order's
	 * "Modifications" element
	 * 
	 * @param eOutput
	 */
	private void processOrderModifications(Element eOutput) {
		Element orderModification = null;
		Element orderModifications = SCXmlUtil.getChildElement(eOutput, "Modifications");
		if (!SCUIUtils.isVoid(orderModifications)) {
			// Only the first modification entry is read; any later siblings are ignored.
			orderModification = SCXmlUtil.getFirstChildElement(orderModifications);
			if (!SCUIUtils.isVoid(orderModification)) {
				this.headerModificationAllowed = orderModification.getAttribute("ModificationAllowed");
			}
		}
	}

}
