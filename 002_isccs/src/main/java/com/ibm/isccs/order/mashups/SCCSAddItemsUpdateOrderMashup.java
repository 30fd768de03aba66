/*
 * Prepares order line input for an order update and, after it, may check the order's items for
 * ordering validity. massageInput decides from UIOperation whether validation should run, then
 * rewrites each order line. A display price becomes UnitPrice, a preview price override locks the
 * price, a min/max override becomes an OrderOverride, and several attributes and child elements
 * are dropped. massageOutput reads the flag set by massageInput, so the two must run in that order
 * on the same instance. When the flag is set, massageOutput calls the
 * additems_validateItemForOrdering mashup and sets OrderValidationErrorPresent to true or false on
 * the output.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSAddItemsUpdateOrderMashup extends SCCSBaseMashup {

	/**
	 * Set by every massageInput call. It is false only when UIOperation was updateButtonClick;
	 * then massageOutput skips validation and leaves OrderValidationErrorPresent unset.
	 */
	boolean callValidateItemForOrdering = true;

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);

		String uiOperation = SCXmlUtil.getAttribute(inputEl, "UIOperation");
		if (uiOperation != null && uiOperation.equals("updateButtonClick")) {
			callValidateItemForOrdering = false;
		} else {
			callValidateItemForOrdering = true;
		}

		// Removed whatever its value, so the attribute never goes on past this method.
		inputEl.removeAttribute("UIOperation");

		Element eOrderLines = SCXmlUtil.getChildElement(inputEl, "OrderLines");
		// Each child of OrderLines is treated as an order line, and its attributes are rewritten
		// or removed in place on the input.
		Iterator<Element> it_line = SCXmlUtil.getChildren(eOrderLines);
		while (it_line.hasNext()) {
			Element eOrderLine = it_line.next();
			Element eLinePriceInfo = SCXmlUtil.getChildElement(eOrderLine, "LinePriceInfo");
			if (!SCUtil.isVoid(eLinePriceInfo)) {
				String sDisplayUnitPrice = SCXmlUtil.getAttribute(eLinePriceInfo, "DisplayUnitPrice");
				// An empty DisplayUnitPrice leaves both UnitPrice and the DisplayUnitPrice
				// attribute as they were.
				if (null != sDisplayUnitPrice && !SCUtil.isVoid(sDisplayUnitPrice)) {
					eLinePriceInfo.setAttribute("UnitPrice", sDisplayUnitPrice);
					eLinePriceInfo.removeAttribute("DisplayUnitPrice");
				}
				// The preview flag is removed in every case, but only Y turns into IsPriceLocked
				// Y; otherwise IsPriceLocked is not touched.
				if ("Y".equals(SCXmlUtil.getAttribute(eLinePriceInfo, "IsPriceOverridenInPreview"))) {
					eLinePriceInfo.setAttribute("IsPriceLocked", "Y");
				}
				eLinePriceInfo.removeAttribute("IsPriceOverridenInPreview");
			}

			String sOverrideMinMaxQty = eOrderLine.getAttribute("OverrideMinMaxQty");
			if (null != sOverrideMinMaxQty && "Y".equals(sOverrideMinMaxQty)) {
				Element eOrderOverride = SCXmlUtil.createChild(eOrderLine, "OrderOverride");
				eOrderOverride.setAttribute("QuantityLimitOverridden", "Y");
			}
			// These attributes, and the Errors, ItemDetails and LineOverallTotals children below,
			// are removed from every line before the update.
			eOrderLine.removeAttribute("OverrideMinMaxQty");
			eOrderLine.removeAttribute("newLine");
			eOrderLine.removeAttribute("ShipnodeFullDescription");
			eOrderLine.removeAttribute("Errors");

			Element eErrors = SCXmlUtil.getChildElement(eOrderLine, "Errors");
			if (!SCUtil.isVoid(eErrors)) {
				eOrderLine.removeChild(eErrors);
			}

			Element eItemDetails = SCXmlUtil.getChildElement(eOrderLine, "ItemDetails");
			if (!SCUtil.isVoid(eItemDetails)) {
				eOrderLine.removeChild(eItemDetails);
			}

			Element eLineOverallTotals = SCXmlUtil.getChildElement(eOrderLine, "LineOverallTotals");
			if (!SCUtil.isVoid(eLineOverallTotals)) {
				eOrderLine.removeChild(eLineOverallTotals);
			}

		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);

		boolean validationErrorPresent = false;
		String sEnterpriseCode = outEl.getAttribute("EnterpriseCode");
		String sDocumentType = outEl.getAttribute("DocumentType");
		String sOrderHeaderKey = outEl.getAttribute("OrderHeaderKey");

		if (callValidateItemForOrdering) {
			// The validation request carries only the enterprise, document type and order key from
			// the update's output, not the submitted lines.
			Element input = getValidateItemForOrderingInput(sEnterpriseCode, sDocumentType, sOrderHeaderKey);
			Element validateItemForOrdering_output = (Element) SCUIMashupHelper
					.invokeMashup("additems_validateItemForOrdering", input, uiContext);

			if (!SCUtil.isVoid(validateItemForOrdering_output)) {
				Element eOrderLines = SCXmlUtil.getChildElement(validateItemForOrdering_output, "OrderLines");
				Iterator<Element> it_line = SCXmlUtil.getChildren(eOrderLines);
				// Stops at the first line whose Errors element has a child. For example, a line
				// without errors followed by one with an error gives true after the second line.
				while (it_line.hasNext()) {
					Element eOrderLine = it_line.next();
					validationErrorPresent = checkIfOrderLineHasError(eOrderLine);
					if (validationErrorPresent)
						break;
				}
			}
			// A void validation result leaves the flag false, so the output then says false.
			if (validationErrorPresent) {
				outEl.setAttribute("OrderValidationErrorPresent", "true");
			} else {
				outEl.setAttribute("OrderValidationErrorPresent", "false");
			}
		}

		return outEl;
	}

	/**
	 * A line counts as failing only when it has an Errors element with at least one child element;
	 * an empty Errors element counts as no error.
	 */
	private boolean checkIfOrderLineHasError(Element eOrderLine) {
		boolean validationErrorPresent = false;
		Element eErrors = SCXmlUtil.getChildElement(eOrderLine, "Errors");
		if (!SCUtil.isVoid(eErrors)) {
			Iterator<Element> iterator = SCXmlUtil.getChildren(eErrors);
			if (iterator != null && iterator.hasNext()) {
				validationErrorPresent = true;
			}
		}
		return validationErrorPresent;
	}

	private Element getValidateItemForOrderingInput(String sEnterpriseCode, String sDocumentType,
			String sOrderHeaderKey) {
		// Builds the Order input that identifies the updated order by EnterpriseCode, DocumentType
		// and OrderHeaderKey.
		Element eInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		eInput.setAttribute("EnterpriseCode", sEnterpriseCode);
		eInput.setAttribute("DocumentType", sDocumentType);
		eInput.setAttribute("OrderHeaderKey", sOrderHeaderKey);
		return eInput;
	}
}
