/*
 * Prepares the request and reshapes the response of an order-lines mashup, depending on whether
 * the order is "large". massageInput takes the order header key from the first ExchangeOrder in
 * the request's controller input, or from the mashup input. It calls isLargeOrder, which compares
 * a rule value against a capped order-line count, and stores the result as "Y" or "N" under
 * IsLargeOrder in the UI context. massageOutput reads that context attribute back, so it relies on
 * massageInput having run earlier in the same context. For a large order it attaches per-group
 * OrderLine query inputs and runs small presence probes instead of carrying lines; otherwise it
 * wraps the lines already in the output into single-page Page structures.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;

public class SCCSGetExchangeOrderForReturnIfApplicable extends SCCSBaseMashup {

	/**
	 * Returns the element the main mashup should use, which may be a new element;
	 * IsNewLineComputationRequired is set to "Y" in the context on every call, whatever the order
	 * size.
	 */
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		uiContext.setAttribute("IsNewLineComputationRequired", "Y");
		// If from Exchange Details Screen, get the Order HeaderKey from
		// controller's input
		Element scControllerInput = (Element) uiContext.getRequest()
				.getAttribute("scControllerInput");
		// Holds the element whose attributes isLargeOrder reads the keys and enterprise code from:
		// the controller input when one exists, otherwise the mashup input.
		Element eScreenInput = null;
		// A void input is replaced by a new empty Order element so the attribute writes below have
		// a target; the caller receives this new element, not the original.
		if (SCUtil.isVoid(inputEl)) {
			inputEl = SCXmlUtil.createDocument("Order").getDocumentElement();
		}
		Element eExchangeOrders = null;
		// Only the first ExchangeOrder child of the first ExchangeOrders element is read; if
		// either is missing, inputEl keeps whatever OrderHeaderKey it already had.
		if (!SCUIUtils.isVoid(scControllerInput)) {
			eExchangeOrders = SCXmlUtil.getChildElement(scControllerInput,
					"ExchangeOrders");
			String sExchangeOrderHeaderKey;
			if (!SCUtil.isVoid(eExchangeOrders)) {
				Element eExchangeOrder = SCXmlUtil.getChildElement(
						eExchangeOrders, "ExchangeOrder");
				if (!SCUtil.isVoid(eExchangeOrder)) {
					sExchangeOrderHeaderKey = eExchangeOrder
							.getAttribute("OrderHeaderKey");
					inputEl.setAttribute("OrderHeaderKey",
							sExchangeOrderHeaderKey);
				}
			}
			// Reads the same request attribute a second time, so eScreenInput ends up identical to
			// scControllerInput.
			eScreenInput = (Element) uiContext.getRequest().getAttribute(
					"scControllerInput");

		} else {
			// Without controller input, the keys for the large-order check come from the mashup
			// input itself, which may be the empty Order created above.
			eScreenInput = inputEl;
		}
		// Get the Large order flag and set it into input and to UIContext
		boolean isLargeOrder = isLargeOrder(eScreenInput, uiContext,
				eExchangeOrders);
		// The flag is recorded in two places: on the input for the main mashup, and as "Y" or "N"
		// in the context, which massageOutput reads later.
		SCXmlUtil.setAttribute(inputEl, "IsLargeOrder", isLargeOrder);
		uiContext.setAttribute("IsLargeOrder", isLargeOrder ? "Y" : "N");

		return inputEl;

	}

	/**
	 * Key precedence: the OrderHeaderKey attribute on the screen input, else the key on its Order
	 * child, and then the first ExchangeOrder's key overrides both when present. For example, a
	 * screen input key A with an ExchangeOrder key B queries lines of B.
	 */
	private boolean isLargeOrder(Element eScreenInput, SCUIContext uiContext,
			Element eExchangeOrders) {
		// The rule value is fetched first because it sets the MaximumRecords cap on the line query
		// below.
		int ruleValue = getLargeOrderRuleValue(uiContext, eScreenInput);

		int numberOfRecords = 0;
		Element elemLineListOutput = null;
		String orderHeaderKey = null;
		if (!SCUIUtils.isVoid(SCXmlUtil.getAttribute(eScreenInput,
				"OrderHeaderKey"))) {
			orderHeaderKey = eScreenInput.getAttribute("OrderHeaderKey");
		} else {
			Element eOrderElem = SCXmlUtil.getChildElement(eScreenInput,
					"Order");
			if (!SCUIUtils.isVoid(eOrderElem)) {
				orderHeaderKey = eOrderElem.getAttribute("OrderHeaderKey");
			}
		}
		// This check runs after the screen-input lookup, so an exchange order always wins over the
		// screen's own key.
		if (!SCUtil.isVoid(eExchangeOrders)) {
			Element eExchangeOrder = SCXmlUtil.getChildElement(
					eExchangeOrders, "ExchangeOrder");
			if (!SCUtil.isVoid(eExchangeOrder)) {
				orderHeaderKey = eExchangeOrder.getAttribute("OrderHeaderKey");
			}
		}
		// Prepare input for order line list
		Element inputForGetCompleteOrderDetails = SCXmlUtil.createDocument(
				"OrderLine").getDocumentElement();

		inputForGetCompleteOrderDetails.setAttribute("OrderHeaderKey",
				orderHeaderKey);
		// Order line list is fetched with one more record than the rule value
		inputForGetCompleteOrderDetails.setAttribute("MaximumRecords",
				String.valueOf(ruleValue + 1));

		// Example: a rule value of 50 gives MaximumRecords 51; a TotalLineList of 50 or more then
		// returns true and 49 returns false. If the rule lookup yields 0, MaximumRecords is 1 and
		// the comparison 0 >= 0 makes every order large.
		elemLineListOutput = (Element) SCUIMashupHelper.invokeMashup(
				"largeOrder_getCompleteOrderLineList",
				inputForGetCompleteOrderDetails, uiContext);
		// When the list output is void or has no TotalLineList, numberOfRecords stays 0, and the
		// result then depends only on whether the rule value is 0.
		if ((!SCUtil.isVoid(elemLineListOutput))
				&& (!SCUtil.isVoid(elemLineListOutput
						.getAttribute("TotalLineList")))) {
			numberOfRecords = SCXmlUtil.getIntAttribute(elemLineListOutput,
					"TotalLineList");
		}
		// Compare this number of line records against the set limit
		if (numberOfRecords >= ruleValue) {
			return true;
		} else
			return false;
	}

	/**
	 * CallingOrganizationCode comes from the screen input's EnterpriseCode only when both
	 * EnterpriseCode and DocumentType are non-void there; otherwise it comes from the
	 * EnterpriseCode of the Order child.
	 */
	private int getLargeOrderRuleValue(SCUIContext uiContext,
			Element eScreenInput) {
		Element outputGetRuleDetails = null;
		Element inputForGetRuleDetails = SCXmlUtil.createDocument("Rules")
				.getDocumentElement();
		if ((!SCUIUtils.isVoid(SCXmlUtil.getAttribute(eScreenInput,
				"EnterpriseCode")))
				&& (!SCUIUtils.isVoid(SCXmlUtil.getAttribute(eScreenInput,
						"DocumentType")))) {
			inputForGetRuleDetails.setAttribute("CallingOrganizationCode",
					SCXmlUtil.getAttribute(eScreenInput, "EnterpriseCode"));
		} else {
			Element eOrderElem = SCXmlUtil.getChildElement(eScreenInput,
					"Order");
			inputForGetRuleDetails.setAttribute("CallingOrganizationCode",
					SCXmlUtil.getAttribute(eOrderElem, "EnterpriseCode"));
		}

		// The RuleSetValue attribute of this mashup's output is the threshold; a void output
		// leaves the threshold at 0.
		outputGetRuleDetails = (Element) SCUIMashupHelper.invokeMashup(
				"fulfillmentSummary_getLargeOrderValue",
				inputForGetRuleDetails, uiContext);

		int ruleValue = 0;
		if (!SCUIUtils.isVoid(outputGetRuleDetails)) {
			ruleValue = SCXmlUtil.getIntAttribute(outputGetRuleDetails,
					"RuleSetValue");
		}

		return ruleValue;
	}

	/**
	 * Mutates outEl in place according to the IsLargeOrder value that massageInput left in the
	 * context; any value other than "Y", including a missing one, takes the non-large branch.
	 */
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		super.massageOutput(outEl, mashupMetaData, uiContext);
		String sIsLargeOrder = (String) uiContext
				.getAttribute("IsLargeOrder");
		String orderHeaderKey = outEl.getAttribute("OrderHeaderKey");
		// The context flag is copied onto the root element before branching, so both branches
		// expose it to the screen.
		outEl.setAttribute("IsLargeOrder", sIsLargeOrder);
		// Large-order branch: groups get query inputs instead of carried lines, and two kinds of
		// extra line sets are detected with MaximumRecords 2 probes.
		if (!SCUIUtils.isVoid(sIsLargeOrder)
				&& SCUIUtils.equals(sIsLargeOrder, "Y")) {
			if (!SCUIUtils.isVoid(outEl)) {
				if (!SCUIUtils.isVoid(SCXmlUtil.getChildElement(outEl,
						"ShippingGroups"))) {
					Element shpGrps = SCXmlUtil.getChildElement(outEl,
							"ShippingGroups");
					ArrayList<Element> shpGrpElemList = SCXmlUtil.getChildren(
							shpGrps, "ShippingGroup");

					// Every group gets the same total; for example, three ShippingGroup children
					// each receive NoOfShpGrp "3".
					String size = String.valueOf(shpGrpElemList.size());
					for (Element shpGrp : shpGrpElemList) {
						shpGrp.setAttribute("IsLargeOrder", "Y");
						shpGrp.setAttribute("NoOfShpGrp", size);
						Element personInfoElem = SCXmlUtil.getChildElement(
								shpGrp, "PersonInfoShipTo");
						String sIsOrderHeaderAddress = SCXmlUtil.getAttribute(
								personInfoElem, "IsOrderHeaderAddress");
						// Groups without a PersonInfoShipTo child are tagged but get no Input
						// query.
						if (!SCUIUtils.isVoid(personInfoElem)) {
							String sPersonInfoKey = SCXmlUtil.getAttribute(
									personInfoElem, "PersonInfoKey");
							// Header-address groups use an And of two Or blocks. The first matches
							// lines whose BundleParentOrderLineKey is ISNULL or whose
							// BundleFulfillmentMode is not "01". The second matches ShipToKey
							// ISNULL or equal to this group's PersonInfoKey, so lines with no
							// ship-to key fall into this group.
							if (!SCUIUtils.isVoid(sIsOrderHeaderAddress)
									&& SCUIUtils.equals(sIsOrderHeaderAddress,
											"Y")) {
								Element input = SCXmlUtil.createChild(shpGrp,
										"Input");
								Element getCompleteOrderLineListInput = SCXmlUtil
										.createChild(input, "OrderLine");
								getCompleteOrderLineListInput.setAttribute(
										"Status", "9000");
								getCompleteOrderLineListInput.setAttribute(
										"StatusQryType", "NE");
								getCompleteOrderLineListInput.setAttribute(
										"OrderHeaderKey", orderHeaderKey);
								getCompleteOrderLineListInput.setAttribute(
										"DeliveryMethod", "SHP");
								Element eComplexQuery = SCXmlUtil.createChild(
										getCompleteOrderLineListInput,
										"ComplexQuery");
								Element andElement = SCXmlUtil.createChild(
										eComplexQuery, "And");
								Element orElement = SCXmlUtil.createChild(
										andElement, "Or");
								Element eExpression1 = SCXmlUtil.createChild(
										orElement, "Exp");
								eExpression1.setAttribute("Name",
										"BundleParentOrderLineKey");
								eExpression1.setAttribute("QryType", "ISNULL");
								Element eExpression2 = SCXmlUtil.createChild(
										orElement, "Exp");
								eExpression2.setAttribute("Name",
										"BundleFulfillmentMode");
								eExpression2.setAttribute("Value", "01");
								eExpression2.setAttribute("QryType", "NE");

								Element orElement1 = SCXmlUtil.createChild(
										andElement, "Or");
								Element eExpression3 = SCXmlUtil.createChild(
										orElement1, "Exp");
								eExpression3.setAttribute("Name", "ShipToKey");
								eExpression3.setAttribute("QryType", "ISNULL");
								Element eExpression4 = SCXmlUtil.createChild(
										orElement1, "Exp");
								eExpression4.setAttribute("Name", "ShipToKey");
								eExpression4.setAttribute("Value",
										sPersonInfoKey);
							} else {
								// Other groups filter on ShipToKey as a plain attribute and keep
								// only the bundle Or block, so lines without a ship-to key are not
								// matched here.
								Element input = SCXmlUtil.createChild(shpGrp,
										"Input");
								Element getCompleteOrderLineListInput = SCXmlUtil
										.createChild(input, "OrderLine");
								getCompleteOrderLineListInput.setAttribute(
										"Status", "9000");
								getCompleteOrderLineListInput.setAttribute(
										"StatusQryType", "NE");
								getCompleteOrderLineListInput.setAttribute(
										"OrderHeaderKey", orderHeaderKey);
								getCompleteOrderLineListInput.setAttribute(
										"ShipToKey", sPersonInfoKey);
								getCompleteOrderLineListInput.setAttribute(
										"DeliveryMethod", "SHP");
								Element eComplexQuery = SCXmlUtil.createChild(
										getCompleteOrderLineListInput,
										"ComplexQuery");
								Element andElement = SCXmlUtil.createChild(
										eComplexQuery, "And");
								Element orElement = SCXmlUtil.createChild(
										andElement, "Or");
								Element eExpression1 = SCXmlUtil.createChild(
										orElement, "Exp");
								eExpression1.setAttribute("Name",
										"BundleParentOrderLineKey");
								eExpression1.setAttribute("QryType", "ISNULL");
								Element eExpression2 = SCXmlUtil.createChild(
										orElement, "Exp");
								eExpression2.setAttribute("Name",
										"BundleFulfillmentMode");
								eExpression2.setAttribute("Value", "01");
								eExpression2.setAttribute("QryType", "NE");
							}
						}

					}
				}
				if (!SCUIUtils.isVoid(SCXmlUtil.getChildElement(outEl,
						"PickupGroups"))) {
					Element pickGrps = SCXmlUtil.getChildElement(outEl,
							"PickupGroups");
					ArrayList<Element> pickGrpElemList = SCXmlUtil.getChildren(
							pickGrps, "PickupGroup");
					String sizeOfPick = String.valueOf(pickGrpElemList.size());
					// Each pickup group, like each shipping group, is tagged with the shared group
					// count; only groups with a Shipnode child get an Input query filtered by that
					// node's ShipNode attribute.
					for (Element pickGrp : pickGrpElemList) {
						pickGrp.setAttribute("IsLargeOrder", "Y");
						pickGrp.setAttribute("NoOfPickGrp", sizeOfPick);
						Element shipNodeElem = SCXmlUtil.getChildElement(
								pickGrp, "Shipnode");
						if (!SCUIUtils.isVoid(shipNodeElem)) {
							String sShipNode = SCXmlUtil.getAttribute(
									shipNodeElem, "ShipNode");
							Element input = SCXmlUtil.createChild(pickGrp,
									"Input");
							Element getCompleteOrderLineListInput = SCXmlUtil
									.createChild(input, "OrderLine");
							getCompleteOrderLineListInput.setAttribute("Status",
									"9000");
							getCompleteOrderLineListInput.setAttribute(
									"StatusQryType", "NE");
							getCompleteOrderLineListInput.setAttribute(
									"OrderHeaderKey", orderHeaderKey);
							getCompleteOrderLineListInput.setAttribute(
									"ShipNode", sShipNode);
							getCompleteOrderLineListInput.setAttribute(
									"DeliveryMethod", "PICK");
							Element eComplexQuery = SCXmlUtil.createChild(
									getCompleteOrderLineListInput,
									"ComplexQuery");
							Element andElement = SCXmlUtil.createChild(
									eComplexQuery, "And");
							Element orElement = SCXmlUtil.createChild(
									andElement, "Or");
							Element eExpression1 = SCXmlUtil.createChild(
									orElement, "Exp");
							eExpression1.setAttribute("Name",
									"BundleParentOrderLineKey");
							eExpression1.setAttribute("QryType", "ISNULL");
							Element eExpression2 = SCXmlUtil.createChild(
									orElement, "Exp");
							eExpression2.setAttribute("Name",
									"BundleFulfillmentMode");
							eExpression2.setAttribute("Value", "01");
							eExpression2.setAttribute("QryType", "NE");
						}
					}
				}
				// Pick up lines without node input
				Element eOrderLineInputPickLinesWithoutNode = SCXmlUtil
						.createDocument("OrderLine").getDocumentElement();
				// Presence probe for pickup lines with a ShipNode ISNULL query; MaximumRecords 2
				// keeps the call small, since the returned lines are never copied into the output.
				eOrderLineInputPickLinesWithoutNode.setAttribute(
						"OrderHeaderKey", orderHeaderKey);
				eOrderLineInputPickLinesWithoutNode.setAttribute(
						"ShipNodeQryType", "ISNULL");
				eOrderLineInputPickLinesWithoutNode.setAttribute(
						"DeliveryMethod", "PICK");
					eOrderLineInputPickLinesWithoutNode.setAttribute(
							"MaximumRecords", "2");
				Element getPickupLinesWithoutNodeList = (Element) SCUIMashupHelper
						.invokeMashup(
								"fspickupScreenWithoutNode_getCompleteOrderLineListNonPaginated",
								eOrderLineInputPickLinesWithoutNode, uiContext);
				ArrayList<Element> getOrderPickWithoutNodeLineList = SCXmlUtil
						.getChildren(getPickupLinesWithoutNodeList, "OrderLine");
				// When any such line exists, only a marker element with a query input is added.
				// Unlike the probe, that input also filters Status 9000 with NE and adds the
				// bundle Or block.
				if (getOrderPickWithoutNodeLineList.size() > 0) {
					Element eUnavailableLinesElem = SCXmlUtil.createChild(
							outEl, "UnavailableLines");
					Element ePickupLinesWithoutNode = SCXmlUtil.createChild(
							eUnavailableLinesElem, "PickupLinesWithNoShipnode");
					ePickupLinesWithoutNode.setAttribute("IsLargeOrder","Y");
					// create individual input
					Element input = SCXmlUtil.createChild(
							ePickupLinesWithoutNode, "Input");
					Element inputForPickupWithoutNode = SCXmlUtil.createChild(
							input, "OrderLine");
					inputForPickupWithoutNode.setAttribute("OrderHeaderKey",
							orderHeaderKey);
					inputForPickupWithoutNode.setAttribute("ShipNodeQryType",
							"ISNULL");
					inputForPickupWithoutNode.setAttribute("Status", "9000");
					inputForPickupWithoutNode
							.setAttribute("StatusQryType", "NE");
					inputForPickupWithoutNode.setAttribute("DeliveryMethod",
							"PICK");

					Element eComplexQuery = SCXmlUtil.createChild(
							inputForPickupWithoutNode, "ComplexQuery");
					Element andElement = SCXmlUtil.createChild(eComplexQuery,
							"And");
					Element orElement = SCXmlUtil.createChild(andElement, "Or");
					Element eExpression1 = SCXmlUtil.createChild(orElement,
							"Exp");
					eExpression1.setAttribute("Name",
							"BundleParentOrderLineKey");
					eExpression1.setAttribute("QryType", "ISNULL");
					Element eExpression2 = SCXmlUtil.createChild(orElement,
							"Exp");
					eExpression2.setAttribute("Name", "BundleFulfillmentMode");
					eExpression2.setAttribute("Value", "01");
					eExpression2.setAttribute("QryType", "NE");

				}
				// BackorderedShipping and pick lines input

				Element eOrderLineInputBackorderedShpPanel = SCXmlUtil
						.createDocument("OrderLine").getDocumentElement();
				// Two backordered probes, one for SHP and one for PICK, both with Status 1300,
				// StatusQryType FLIKE and MaximumRecords 2; both calls run on every large-order
				// response, with or without groups.
				eOrderLineInputBackorderedShpPanel.setAttribute(
						"OrderHeaderKey", orderHeaderKey);
				eOrderLineInputBackorderedShpPanel.setAttribute("Status",
						"1300");
				eOrderLineInputBackorderedShpPanel.setAttribute(
						"StatusQryType", "FLIKE");
					eOrderLineInputBackorderedShpPanel.setAttribute(
							"MaximumRecords", "2");
				eOrderLineInputBackorderedShpPanel.setAttribute(
						"DeliveryMethod", "SHP");
				Element getBackorderedShpLines = (Element) SCUIMashupHelper
						.invokeMashup(
								"fsBackorderedShpLines_getCompleteOrderLineListNonPaginated",
								eOrderLineInputBackorderedShpPanel, uiContext);
				ArrayList<Element> getOrderBackOrderedShpLineList = SCXmlUtil
						.getChildren(getBackorderedShpLines, "OrderLine");

				Element eOrderLineInputBackorderedPickPanel = SCXmlUtil
						.createDocument("OrderLine").getDocumentElement();
				eOrderLineInputBackorderedPickPanel.setAttribute(
						"OrderHeaderKey", orderHeaderKey);
				eOrderLineInputBackorderedPickPanel.setAttribute("Status",
						"1300");
				eOrderLineInputBackorderedPickPanel.setAttribute(
						"StatusQryType", "FLIKE");
					eOrderLineInputBackorderedPickPanel.setAttribute(
							"MaximumRecords", "2");
				eOrderLineInputBackorderedPickPanel.setAttribute(
						"DeliveryMethod", "PICK");
				Element getBackorderedPickLines = (Element) SCUIMashupHelper
						.invokeMashup(
								"fsBackorderedPickLines_getCompleteOrderLineListNonPaginated",
								eOrderLineInputBackorderedPickPanel, uiContext);
				ArrayList<Element> getOrderBackOrderedPickLineList = SCXmlUtil
						.getChildren(getBackorderedPickLines, "OrderLine");
				// A single BackOrderedLines element is created when either probe returns lines;
				// each delivery method then adds its own child with an Input that repeats the
				// probe filter without the record cap and adds the bundle Or block.
				if ((getOrderBackOrderedShpLineList.size() > 0)
						|| (getOrderBackOrderedPickLineList.size() > 0)) {
					Element eBackOrderedLinesElem = SCXmlUtil.createChild(outEl,
							"BackOrderedLines");
					if ((getOrderBackOrderedShpLineList.size()) > 0) {
						Element eBackOrderedShpLines = SCXmlUtil.createChild(
								eBackOrderedLinesElem, "BackOrderedShippingLines");
						eBackOrderedShpLines.setAttribute("IsLargeOrder", "Y");
						// create individual input
						Element input = SCXmlUtil.createChild(
								eBackOrderedShpLines,"Input");
						Element inputForBackorderedShpLines = SCXmlUtil.createChild(
								input, "OrderLine");
						inputForBackorderedShpLines.setAttribute("OrderHeaderKey",
								orderHeaderKey);
						inputForBackorderedShpLines.setAttribute("StatusQryType",
								"FLIKE");
						inputForBackorderedShpLines.setAttribute("Status", "1300");
						inputForBackorderedShpLines.setAttribute("DeliveryMethod",
								"SHP");

						Element eComplexQuery = SCXmlUtil.createChild(
								inputForBackorderedShpLines, "ComplexQuery");
						Element andElement = SCXmlUtil.createChild(eComplexQuery,
								"And");
						Element orElement = SCXmlUtil.createChild(andElement, "Or");
						Element eExpression1 = SCXmlUtil.createChild(orElement,
								"Exp");
						eExpression1.setAttribute("Name",
								"BundleParentOrderLineKey");
						eExpression1.setAttribute("QryType", "ISNULL");
						Element eExpression2 = SCXmlUtil.createChild(orElement,
								"Exp");
						eExpression2.setAttribute("Name", "BundleFulfillmentMode");
						eExpression2.setAttribute("Value", "01");
						eExpression2.setAttribute("QryType", "NE");
					}
					if ((getOrderBackOrderedPickLineList.size()) > 0) {
						Element eBackOrderedPickLines = SCXmlUtil.createChild(
								eBackOrderedLinesElem, "BackOrderedPickupLines");
						eBackOrderedPickLines.setAttribute("IsLargeOrder", "Y");
						// create individual input
						Element input = SCXmlUtil.createChild(
								eBackOrderedPickLines,
								"Input");
						Element inputForBackorderedPickLines = SCXmlUtil.createChild(
								input, "OrderLine");
						inputForBackorderedPickLines.setAttribute("OrderHeaderKey",
								orderHeaderKey);
						inputForBackorderedPickLines.setAttribute("StatusQryType",
								"FLIKE");
						inputForBackorderedPickLines.setAttribute("Status", "1300");
						inputForBackorderedPickLines.setAttribute("DeliveryMethod",
								"PICK");
						Element eComplexQuery = SCXmlUtil.createChild(
								inputForBackorderedPickLines, "ComplexQuery");
						Element andElement = SCXmlUtil.createChild(eComplexQuery,
								"And");
						Element orElement = SCXmlUtil.createChild(andElement, "Or");
						Element eExpression1 = SCXmlUtil.createChild(orElement,
								"Exp");
						eExpression1.setAttribute("Name",
								"BundleParentOrderLineKey");
						eExpression1.setAttribute("QryType", "ISNULL");
						Element eExpression2 = SCXmlUtil.createChild(orElement,
								"Exp");
						eExpression2.setAttribute("Name", "BundleFulfillmentMode");
						eExpression2.setAttribute("Value", "01");
						eExpression2.setAttribute("QryType", "NE");
					}
				}
			}

		} else {
			// Non-large branch: lines already present are regrouped so each section looks like one
			// complete page of results.
			if (!SCUIUtils.isVoid(outEl)) {
				if (!SCUIUtils.isVoid(SCXmlUtil.getChildElement(outEl,
						"ShippingGroups"))) {
					Element shpGrps = SCXmlUtil.getChildElement(outEl,
							"ShippingGroups");
					ArrayList<Element> shpGrpElemList = SCXmlUtil.getChildren(
							shpGrps, "ShippingGroup");
					// For each group with at least one OrderLine, a Page child with page number 1
					// of 1 is added. The lines are appended under Page/Output/OrderLines, which
					// moves them in the DOM, and the then-empty OrderLines element is removed.
					for (Element shpGrp : shpGrpElemList) {
						shpGrp.setAttribute("IsLargeOrder", "N");
						Element eOrderLines = SCXmlUtil.getChildElement(shpGrp,
								"OrderLines");
						if (!SCUIUtils.isVoid(eOrderLines)) {
							ArrayList<Element> orderLineList = SCXmlUtil
									.getChildren(eOrderLines, "OrderLine");
							if (orderLineList.size() > 0) {
								Element eGetPageOutput = SCXmlUtil.createChild(
										shpGrp, "Page");
								eGetPageOutput.setAttribute("IsFirstPage", "Y");
								eGetPageOutput.setAttribute("IsLastPage", "Y");
								eGetPageOutput.setAttribute("IsValidPage", "Y");
								eGetPageOutput.setAttribute("PageNumber", "1");
								eGetPageOutput
										.setAttribute("StartRowNumber", "1");
								eGetPageOutput.setAttribute(
										"TotalNumberOfPages", "1");
								// The page size defaults to "0" and is replaced by the "OrderLine"
								// entry of the session's PageSizes map when that attribute is a
								// Map; a map without that key yields null.
								String pageSize = "0";
								Object obj = uiContext.getSession()
										.getAttribute("PageSizes");
								if (!SCUtil.isVoid(obj)
										&& (obj instanceof Map)) {
									Map<String, String> pageSizeMap = (Map<String, String>) obj;
									pageSize = pageSizeMap
											.get("OrderLine");
								}

								eGetPageOutput.setAttribute("PageSize",
										pageSize);
								Element eOutputElem = SCXmlUtil.createChild(
										eGetPageOutput, "Output");
								Element eOrderLinesElem = SCXmlUtil
										.createChild(eOutputElem, "OrderLines");
								for (Element eOrderLine : orderLineList) {
									eOrderLinesElem.appendChild(eOrderLine);
								}
								shpGrp.removeChild(eOrderLines);
							}
						}
					}
				}
				if (!SCUIUtils.isVoid(SCXmlUtil.getChildElement(outEl,
						"PickupGroups"))) {
					Element pickGrps = SCXmlUtil.getChildElement(outEl,
							"PickupGroups");
					ArrayList<Element> pickGrpElemList = SCXmlUtil.getChildren(
							pickGrps, "PickupGroup");
					// Pickup groups get the same single-page wrapping as shipping groups, under
					// their own Page child.
					for (Element pickGrp : pickGrpElemList) {
						pickGrp.setAttribute("IsLargeOrder", "N");
						Element eOrderLines = SCXmlUtil.getChildElement(pickGrp,
								"OrderLines");
						if (!SCUIUtils.isVoid(eOrderLines)) {
							ArrayList<Element> orderLineList = SCXmlUtil
									.getChildren(eOrderLines, "OrderLine");
							if (orderLineList.size() > 0) {
								Element eGetPageOutput = SCXmlUtil.createChild(
										pickGrp, "Page");
								eGetPageOutput.setAttribute("IsFirstPage", "Y");
								eGetPageOutput.setAttribute("IsLastPage", "Y");
								eGetPageOutput.setAttribute("IsValidPage", "Y");
								eGetPageOutput.setAttribute("PageNumber", "1");
								eGetPageOutput
										.setAttribute("StartRowNumber", "1");
								eGetPageOutput.setAttribute(
										"TotalNumberOfPages", "1");
								String pageSize = "0";
								Object obj = uiContext.getSession()
										.getAttribute("PageSizes");
								if (!SCUtil.isVoid(obj)
										&& (obj instanceof Map)) {
									Map<String, String> pageSizeMap = (Map<String, String>) obj;
									pageSize = pageSizeMap
											.get("OrderLine");
								}

								eGetPageOutput.setAttribute("PageSize",
										pageSize);
								Element eOutputElem = SCXmlUtil.createChild(
										eGetPageOutput, "Output");
								Element eOrderLinesElem = SCXmlUtil
										.createChild(eOutputElem, "OrderLines");
								for (Element eOrderLine : orderLineList) {
									eOrderLinesElem.appendChild(eOrderLine);
								}
								pickGrp.removeChild(eOrderLines);
							}
						}
					}
				}
				// Unavailable lines get one Page directly on outEl, rather than one per group,
				// containing Output/Order/UnavailableLines. The page is built when any of the
				// three sub-elements exists, even if all of them are empty.
				if (!SCUIUtils.isVoid(SCXmlUtil.getChildElement(outEl,
						"UnavailableLines"))) {
					Element unavailableLines = SCXmlUtil.getChildElement(outEl,
							"UnavailableLines");
					Element unavailableshpLines = SCXmlUtil.getChildElement(
							unavailableLines, "ShippingLines");
					Element unavailablePickLines = SCXmlUtil.getChildElement(
							unavailableLines, "PickupLines");
					Element pickLinesWithoutNode = SCXmlUtil.getChildElement(
							unavailableLines, "PickupLinesWithNoShipnode");
					if ((!SCUIUtils.isVoid(unavailableshpLines))
							|| (!SCUIUtils.isVoid(unavailablePickLines))
							|| (!SCUIUtils.isVoid(pickLinesWithoutNode))) {
						Element eGetPageOutput = SCXmlUtil.createChild(outEl,
								"Page");
						eGetPageOutput.setAttribute("IsFirstPage", "Y");
						eGetPageOutput.setAttribute("IsLastPage", "Y");
						eGetPageOutput.setAttribute("IsValidPage", "Y");
						eGetPageOutput.setAttribute("PageNumber", "1");
						eGetPageOutput.setAttribute("StartRowNumber", "1");
						eGetPageOutput.setAttribute("TotalNumberOfPages", "1");
						String pageSize = "0";
						Object obj = uiContext.getSession().getAttribute(
								"PageSizes");
						if (!SCUtil.isVoid(obj) && (obj instanceof Map)) {
							Map<String, String> pageSizeMap = (Map<String, String>) obj;
							pageSize = pageSizeMap.get("OrderLine");
						}
						eGetPageOutput.setAttribute("PageSize", pageSize);
						Element eOutputElem = SCXmlUtil.createChild(
								eGetPageOutput, "Output");
						Element eOrderElem = SCXmlUtil.createChild(eOutputElem,
								"Order");
						Element eUnavailableLinesElem = SCXmlUtil.createChild(eOrderElem,"UnavailableLines");
						// Shipping lines are moved into the new ShippingLines element. The source
						// element keeps its place, is marked IsLargeOrder "N" and ends with Count
						// equal to the number moved; for example, four lines leave Count "4".
						if(!SCUIUtils.isVoid(unavailableshpLines)){
							ArrayList<Element> shporderLineList = SCXmlUtil
									.getChildren(unavailableshpLines, "OrderLine");
							if (shporderLineList.size() > 0) {
								unavailableshpLines.setAttribute("IsLargeOrder", "N");
								Element eShippingLinesElem = SCXmlUtil.createChild(eUnavailableLinesElem, "ShippingLines");
								int i=0;
								for(Element eOrderLine : shporderLineList){
									eShippingLinesElem.appendChild(eOrderLine);
									i++;
									unavailableshpLines.setAttribute("Count", String.valueOf(i));
								}
							}
						}
						// Pickup lines follow the same move-and-count pattern into a new
						// PickupLines element.
						if (!SCUIUtils.isVoid(unavailablePickLines)) {
							ArrayList<Element> pickorderLineList = SCXmlUtil
									.getChildren(unavailablePickLines, "OrderLine");
							if (pickorderLineList.size() > 0) {
								unavailablePickLines.setAttribute("IsLargeOrder", "N");
								Element ePickupLinesElem = SCXmlUtil.createChild(eUnavailableLinesElem, "PickupLines");
								int i=0;
								for(Element eOrderLine : pickorderLineList){
									ePickupLinesElem.appendChild(eOrderLine);
									i++;
									unavailablePickLines.setAttribute("Count", String.valueOf(i));
								}
							}
						}
						// Lines without a node are read only from the first PickupGroup's
						// OrderLines and are rebuilt under the same
						// PickupLinesWithNoShipnode/PickupGroup/OrderLines nesting inside the
						// page.
						if(!SCUIUtils.isVoid(pickLinesWithoutNode)){
							Element pickupGrp = SCXmlUtil.getChildElement(pickLinesWithoutNode, "PickupGroup");
							Element eOrderLines = SCXmlUtil.getChildElement(pickupGrp, "OrderLines");
							ArrayList<Element> pickWithoutNodeOrderLineList = SCXmlUtil
									.getChildren(eOrderLines, "OrderLine");
							if (pickWithoutNodeOrderLineList.size() > 0) {
								pickLinesWithoutNode.setAttribute("IsLargeOrder", "N");
								Element ePickupLinesWithoutNode = SCXmlUtil.createChild(eUnavailableLinesElem, "PickupLinesWithNoShipnode");
								Element ePickupGrp = SCXmlUtil.createChild(ePickupLinesWithoutNode, "PickupGroup");
								Element ePickupOrderLines = SCXmlUtil.createChild(ePickupGrp, "OrderLines");
								int i=0;
								for(Element eOrderLine : pickWithoutNodeOrderLineList){
									ePickupOrderLines.appendChild(eOrderLine);
									i++;
									pickLinesWithoutNode.setAttribute("Count", String.valueOf(i));
								}
							}
						}
					}
				}
			}
		}
		// The same element passed in is returned, changed in place by whichever branch ran.
		return outEl;
	}
}
