/*
 * Checks fulfillment availability for a set of order lines and, only if every line can be met,
 * applies the change. massageInput rewrites the incoming order lines and ship-to address into a
 * promise evaluation request built from the mashup's configured input template, and parks the raw
 * input in the UI context under a fixed key. massageOutput reads that input back, judges each
 * returned promise line (bundle parents are judged by their components), and then takes one of two
 * paths. If all lines are available, it calls the modify and summary mashups and returns the
 * refreshed summary marked ReloadScreen Y. Otherwise it returns an Order marked ReloadScreen N
 * that lists the lines with availability flags and the ship-to address. massageInput must
 * therefore run before massageOutput in the same context.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Mashup check for availability for lines in order.
 * Note : the input is expected to contain PersonInfoShipTo.
 *
 */
public class SCCSFSCheckForAvailabilityOfLines extends SCCSBaseMashup {

	/**
	 * Returns null without building a request when the mashup has no metadata element or its API
	 * has no Input.
	 */
	@Override
	public Element massageInput(Element inputElement,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {

		super.massageInput(inputElement,mashupMetaData,uiContext);

		// Stored before any rewriting so massageOutput can reach the original lines, address,
		// ChangeToShippingFlow flag and TargetModel; the same element is changed further down when
		// OriginalKey is removed from its PersonInfo.
		uiContext.setAttribute("sccsfs_CheckAvailabilityOfLines_original_input", inputElement);
				
		Element newInput = null;
		
		Element eMashup = mashupMetaData.getMashupElement();
		
		if (!(SCUIUtils.isVoid(eMashup))) {
			
			Element eApi = SCXmlUtil.getChildElement(eMashup, "API");
			
			Element eInput = SCXmlUtil.getChildElement(eApi, "Input");
			
			if (!(SCUIUtils.isVoid(eInput))) {
					
				// The template is expected to hold PromiseLines with a sample PromiseLine,
				// EvaluateOrder and EvaluateOptions/EvaluateOption/ShipToAddress, which the
				// following steps read without null checks.
				Element inputTemplate = SCXmlUtil.getFirstChildElement(eInput);
				newInput = SCXmlUtil.getCopy(inputTemplate);

				ArrayList<Element> orderLineElemList = SCXmlUtil.getChildren(inputElement, "OrderLine");
				
				Element promiseLines = SCXmlUtil.getChildElement(newInput, "PromiseLines");
								
				// Drops the template's sample PromiseLine so only lines built from the input
				// remain; with no input OrderLine children, PromiseLines ends up empty.
				promiseLines.removeChild(SCXmlUtil.getChildElement(promiseLines, "PromiseLine"));
				
				for (Element orderLineElem : orderLineElemList) {
					
					Element promiseLine = SCXmlUtil.createChild(promiseLines, "PromiseLine");

					// RequiredQty is the OrderedQty string as given, and ShipNode is a single
					// space, the same value used when switching lines to shipping.
					promiseLine.setAttribute("RequiredQty", orderLineElem.getAttribute("OrderedQty"));
					promiseLine.setAttribute("ShipNode", " ");
					
					Element overRides = SCXmlUtil.createChild(promiseLine, "Overrides");
					overRides.setAttribute("IsShippingAllowed", "Y");
										
					// The OrderLineKey echoed here is what massageOutput later uses to match each
					// promise result to its original line.
					Element orderLine = SCXmlUtil.createChild(promiseLine, "OrderLine");
					orderLine.setAttribute("OrderLineKey", orderLineElem.getAttribute("OrderLineKey"));
										
				}
				
				Element evaluateOrder = SCXmlUtil.getChildElement(newInput, "EvaluateOrder");
				// The order key and enterprise of the request come straight from the input header
				// attributes.
				evaluateOrder.setAttribute("OrderHeaderKey", inputElement.getAttribute("OrderHeaderKey"));
				newInput.setAttribute("OrganizationCode", inputElement.getAttribute("EnterpriseCode"));
				
				Element personInfoShipTo = SCXmlUtil.getChildElement(inputElement, "PersonInfoShipTo");
				Element personInfo = SCXmlUtil.getChildElement(personInfoShipTo, "PersonInfo");

				Element evaluateOptions = SCXmlUtil.getChildElement(newInput, "EvaluateOptions");
				Element evaluateOption = SCXmlUtil.getChildElement(evaluateOptions, "EvaluateOption");
				
				Element shipToAddress = SCXmlUtil.getChildElement(evaluateOption, "ShipToAddress");
							
				// OriginalKey is removed from the input's own PersonInfo, so it is absent both
				// from ShipToAddress and from every later copy made from the stored input.
				if (personInfo.hasAttribute("OriginalKey")) {
					personInfo.removeAttribute("OriginalKey");
				}
				
				// Copies the ship-to address attributes onto the template's ShipToAddress.
				SCXmlUtil.mergeAttributes(personInfo, shipToAddress, false);
								
			}
		}

		return newInput;
	}

	/**
	 * Builds a default ReloadScreen N response, lets isAnyLineUnAvailable fill its OrderLines, and
	 * picks the branch from the returned flag.
	 */
	@Override
	public Element massageOutput(Element outputElement,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outputElement,mashupMetaData,uiContext);

		Element originalInput = (Element) uiContext.getAttribute("sccsfs_CheckAvailabilityOfLines_original_input");
		
		// Original lines indexed by OrderLineKey; if two input lines share a key, the later one
		// wins.
		Map<String, Element> originalOrderLines = new HashMap<String,Element>();
		
		ArrayList<Element> originalOrderLineElemList = SCXmlUtil.getChildren(originalInput, "OrderLine");
		
		for (Element originalOrderLineElem : originalOrderLineElemList) {
			originalOrderLines.put(originalOrderLineElem.getAttribute("OrderLineKey"), originalOrderLineElem);			
		}
				
		Element outputOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
		SCXmlUtil.setAttribute(outputOrder, "ReloadScreen", "N");

		Element outputOrderLines = SCXmlUtil.createChild(outputOrder, "OrderLines");

		// Appends one OrderLine under outputOrderLines for each promise line that matches an
		// original line, whatever its availability.
		boolean isAnyLineUnavailable = isAnyLineUnAvailable(outputElement, outputOrderLines, originalInput, originalOrderLines, uiContext);
		
		if (!(isAnyLineUnavailable)) {
						
			/*
			 * First apply the order lines of the target model, if any.
			 */
			Element targetModelElement = SCXmlUtil.getChildElement(originalInput, "TargetModel");
			Element orderElem = SCXmlUtil.getChildElement(targetModelElement, "Order");
			Element orderLinesElem = SCXmlUtil.getChildElement(orderElem, "OrderLines");
			
			// Pending target-model lines are applied first and that call's output is ignored, so
			// the next modify call works on top of them.
			if (!(SCUIUtils.isVoid(orderLinesElem))) {
				SCUIMashupHelper.invokeMashup("fulfillmentSummary_modifyFulfillmentOptions", orderElem, uiContext);
			}

			/*
			 * And now call the mashups modifyFulfillmentOptions and getFulfillmentSummaryDetails
			 * so that the lines and the summary section get updated information.
			 */
			Element newInputForModifyFulfillmentOptions = getInputForModifyFulfillmentOptions(outputElement, originalInput);
			// This call's output supplies the OrderHeaderKey for the summary request.
			Element modifyFulfillmentOptions_output = (Element) SCUIMashupHelper.invokeMashup("fulfillmentSummary_modifyFulfillmentOptions", newInputForModifyFulfillmentOptions, uiContext);
			
			Element newInputForGetFulfillmentSummaryDetails = getInputforGetFulfillmentSummaryDetails(modifyFulfillmentOptions_output, originalInput);
			Element getFulfillmentSummaryDetails_output = (Element) SCUIMashupHelper.invokeMashup("fulfillmentSummary_behavior_getFulfillmentSummaryDetails", newInputForGetFulfillmentSummaryDetails, uiContext);

			//Mark the output so that the screen gets reloaded.
			getFulfillmentSummaryDetails_output.setAttribute("ReloadScreen", "Y");
			
			// The stored input is cleared on both branches once it is no longer needed.
			uiContext.removeAttribute("sccsfs_CheckAvailabilityOfLines_original_input");
			
			return getFulfillmentSummaryDetails_output;

		} else {

			uiContext.removeAttribute("sccsfs_CheckAvailabilityOfLines_original_input");
			
			// When any line is short, no modifying mashup runs; the response carries the line
			// flags plus a copy of the original ship-to PersonInfo under PersonInfoShipTo.
			Element originalPersonInfoShipToElem = SCXmlUtil.getChildElement(originalInput, "PersonInfoShipTo");
			Element personInfoElem = SCXmlUtil.getChildElement(originalPersonInfoShipToElem, "PersonInfo");
			
			Element newInputPersonInfoShipTo = SCXmlUtil.createChild(outputOrder, "PersonInfoShipTo");
			SCXmlUtil.mergeElement(personInfoElem, newInputPersonInfoShipTo, false);
			
			return outputOrder;
			
		}
		
	}

	/**
	 * Builds a minimal Order keyed by the modify output's OrderHeaderKey and the original input's
	 * EnterpriseCode.
	 */
	private Element getInputforGetFulfillmentSummaryDetails(
			Element modifyFulfillmentOptions_output, Element originalInput) {
		
		Element newInputForGetFulfillmentSummaryDetails = SCXmlUtil.createDocument("Order").getDocumentElement();
		newInputForGetFulfillmentSummaryDetails.setAttribute("OrderHeaderKey", modifyFulfillmentOptions_output.getAttribute("OrderHeaderKey"));
		newInputForGetFulfillmentSummaryDetails.setAttribute("EnterpriseCode", originalInput.getAttribute("EnterpriseCode"));
		
		return newInputForGetFulfillmentSummaryDetails;
	}

	/**
	 * Creates one OrderLine per original input line, not per promise line, and gives each one its
	 * own copy of the ship-to address.
	 */
	private Element getInputForModifyFulfillmentOptions(Element outputElement,
			Element originalInput) {

		ArrayList<Element> originalOrderLinesElemList = SCXmlUtil.getChildren(originalInput, "OrderLine");
				
		Element originalPersonInfoShipToElem = SCXmlUtil.getChildElement(originalInput, "PersonInfoShipTo");
		Element originalPersonInfoElem = SCXmlUtil.getChildElement(originalPersonInfoShipToElem, "PersonInfo");
		
		// The key is read from the evaluation response's EvaluateOrder, which massageInput filled
		// from the input's OrderHeaderKey.
		Element evaluateOrderElem = SCXmlUtil.getChildElement(outputElement, "EvaluateOrder");
		String orderHeaderKey = evaluateOrderElem.getAttribute("OrderHeaderKey");
		
		Element newInputForModifyFulfillmentOptions = SCXmlUtil.createDocument("Order").getDocumentElement();
		newInputForModifyFulfillmentOptions.setAttribute("OrderHeaderKey", orderHeaderKey);
		
		Element newInputOrderLinesElem = SCXmlUtil.createChild(newInputForModifyFulfillmentOptions, "OrderLines");
		
		for (Element originalOrderLineElem : originalOrderLinesElemList) {
			
			Element newInputOrderLineElem = SCXmlUtil.createChild(newInputOrderLinesElem, "OrderLine");
			
			String originalOrderLineKey = originalOrderLineElem.getAttribute("OrderLineKey");
			newInputOrderLineElem.setAttribute("OrderLineKey", originalOrderLineKey);

			// The flag depends only on the original input, so either every line is switched to
			// shipping or none is.
			if (isDeliveryMethodChangeToShip(originalInput)) {

				newInputOrderLineElem.setAttribute("DeliveryMethod", "SHP");
				newInputOrderLineElem.setAttribute("ShipNode", " ");

			}
			
			Element newInputPersonInfoShipTo = SCXmlUtil.createChild(newInputOrderLineElem, "PersonInfoShipTo");
			
			SCXmlUtil.mergeElement(originalPersonInfoElem, newInputPersonInfoShipTo, false);
						
		}
		
		return newInputForModifyFulfillmentOptions;
	}

	/**
	 * True only when the ChangeToShippingFlow attribute is accepted by SCUIUtils.isTrue.
	 */
	private boolean isDeliveryMethodChangeToShip(Element originalInput) {
		String isChangeToShipping = originalInput.getAttribute("ChangeToShippingFlow");
		if (isChangeToShipping != null && SCUIUtils.isTrue(isChangeToShipping)){
			return true;
		}
		return false;
	}

	/**
	 * Works in three passes. The first finds bundle parents, the second judges each parent from
	 * its components, and the last judges every remaining line. The method also writes
	 * IsIterationDone onto the response's own PromiseLine elements.
	 */
	private boolean isAnyLineUnAvailable(Element outputElement, Element newOrderLinesElem, 
			Element originalInput, Map<String, Element> originalOrderLines, SCUIContext uiContext) {
		
		boolean isAnyLineUnAvailable = false;
		
		Element promiseLines = SCXmlUtil.getChildElement(outputElement, "PromiseLines");
		
		Element evaluateOrder = SCXmlUtil.getChildElement(outputElement, "EvaluateOrder");
		String orderHeaderKey = evaluateOrder.getAttribute("OrderHeaderKey");
		
		ArrayList<Element> promiseLineElemList = SCXmlUtil.getChildren(promiseLines, "PromiseLine");

		Element outputGetCompleteOrderDetails = null;
		
		boolean isShipIndependentBundlePresent = false;
		
		ArrayList<String> bundleParentLineKeys = new ArrayList<String>();
		
		for (Element promiseLineElem : promiseLineElemList) {
		
			String bundleFulfillmentMode = promiseLineElem.getAttribute("BundleFulfillmentMode");
			String isBundleParent = promiseLineElem.getAttribute("IsBundleParent");
			
			// A parent line (IsBundleParent Y) with BundleFulfillmentMode "02" or "00" is judged
			// through its components; its OrderLineKey is collected for the component lookup.
			if ((bundleFulfillmentMode.equalsIgnoreCase("02") || bundleFulfillmentMode.equalsIgnoreCase("00")) && isBundleParent.equalsIgnoreCase("Y")) {

				isShipIndependentBundlePresent = true;

				Element orderLineElemforPromiseElem = SCXmlUtil.getChildElement(promiseLineElem, "OrderLine");
				bundleParentLineKeys.add(orderLineElemforPromiseElem.getAttribute("OrderLineKey"));
			}
			
		}
				
		Map<String, Map<String, Element>> bundleComponentsElemArrayListMap = new HashMap<String, Map<String, Element>>();

		if (isShipIndependentBundlePresent) {

			Element inputForGetCompleteOrderDetails = SCXmlUtil.createDocument("Order").getDocumentElement();

			inputForGetCompleteOrderDetails.setAttribute("OrderHeaderKey",
					orderHeaderKey);

			// The extra order details call is made once, keyed by OrderHeaderKey, and only when at
			// least one such parent exists.
			outputGetCompleteOrderDetails = (Element) SCUIMashupHelper.invokeMashup("getBundleCompWithDetails_getCompleteOrderDetails", inputForGetCompleteOrderDetails, uiContext);

			bundleComponentsElemArrayListMap = getBundleComponentsElemMap(
					outputGetCompleteOrderDetails, bundleParentLineKeys);

			for (Element promiseLineElem : promiseLineElemList) {

				String reqdQty = promiseLineElem.getAttribute("RequiredQty");

				String bundleFulfillmentMode = promiseLineElem
						.getAttribute("BundleFulfillmentMode");
				String isBundleParent = promiseLineElem
						.getAttribute("IsBundleParent");

				if ((bundleFulfillmentMode.equalsIgnoreCase("02") || bundleFulfillmentMode
						.equalsIgnoreCase("00"))
						&& isBundleParent.equalsIgnoreCase("Y")) {

					Element orderLineforPromiseElem = SCXmlUtil
							.getChildElement(promiseLineElem, "OrderLine");

					String orderLineKeyForComponent = orderLineforPromiseElem
							.getAttribute("OrderLineKey");

					// Component lines of this parent, keyed by their own OrderLineKey.
					Map<String, Element> componentsElems = bundleComponentsElemArrayListMap
							.get(orderLineKeyForComponent);

					boolean isAnyComponentAvailable = false;
					boolean isAnyComponentUnAvailable = false;

					List<String> componentOrderLineKeyDoneList = new ArrayList<String>();

					// Scans every promise line for this parent's components; a component key that
					// appears twice is evaluated only once through the done list.
					for (Element newPromiseLineElem : promiseLineElemList) {

						Element orderLinefornewPromiseLine = SCXmlUtil
								.getChildElement(newPromiseLineElem, "OrderLine");

						String orderLineKeyfornewPromiseLine = orderLinefornewPromiseLine
								.getAttribute("OrderLineKey");

						if (componentsElems
								.containsKey(orderLineKeyfornewPromiseLine)) {

							if (!componentOrderLineKeyDoneList
									.contains(orderLineKeyfornewPromiseLine)) {

								// Components are checked with updatenewOrderLines false, so they
								// add no OrderLine to the response; only their returned flag
								// counts, and the parent's RequiredQty is passed along.
								boolean isComponentUnAvailable = checkPromiseLineElem(
										newPromiseLineElem, componentsElems,
										newOrderLinesElem, reqdQty, null,
										null, false);

								if (isComponentUnAvailable) {

									isAnyComponentUnAvailable = true;
									isAnyLineUnAvailable = true;

								} else {

									isAnyComponentAvailable = true;

								}

								componentOrderLineKeyDoneList
										.add(orderLineKeyfornewPromiseLine);

							}
							
							// Marks every matching component line, repeats included, so the final
							// pass skips them.
							newPromiseLineElem.setAttribute("IsIterationDone", "Y");
							
						}

					}

					// For example, with two components of which one is short, IsUnavailable
					// becomes N and HasAnyUnavailableQty becomes Y; with both short, both are Y;
					// with both available, both are N.
					String isUnavailableStr = "Y";
					String hasUnavailableQtyStr = "N";

					if (isAnyComponentAvailable) {

						isUnavailableStr = "N";

					}

					if (isAnyComponentUnAvailable) {

						hasUnavailableQtyStr = "Y";

					}

					// The parent's own result is not used, so the overall flag for a bundle comes
					// only from its components; the parent's OrderedQty and UnavailableQty still
					// come from its own first option.
					checkPromiseLineElem(promiseLineElem,
							originalOrderLines, newOrderLinesElem, reqdQty,
							isUnavailableStr, hasUnavailableQtyStr, true);
					
					promiseLineElem.setAttribute("IsIterationDone", "Y");
					
				}
			}
		}

		// Covers ordinary lines and bundle parents in other fulfillment modes, that is, every line
		// not marked in the bundle pass.
		for (Element promiseLineElem : promiseLineElemList) {
			
			String reqdQty = promiseLineElem.getAttribute("RequiredQty");
			
			String isIterationDoneForPromiseLine = promiseLineElem.getAttribute("IsIterationDone");
			
			if (isIterationDoneForPromiseLine == null || !isIterationDoneForPromiseLine.equalsIgnoreCase("Y")) {
				
				boolean isLineUnAvailable = checkPromiseLineElem(promiseLineElem, 
						originalOrderLines, newOrderLinesElem, reqdQty, null, null, true);
				
				if (isLineUnAvailable) {
					isAnyLineUnAvailable = true;
				}
			} 
			
		}
			
		return isAnyLineUnAvailable;
	}

	/**
	 * Returns true exactly when the first Option's HasAnyUnavailableQty is Y; IsUnavailable alone
	 * does not decide it. Needs at least one Option, because get(0) throws on an empty list, and
	 * any later options are ignored.
	 */
	private boolean checkPromiseLineElem(Element promiseLineElem, 
			Map<String, Element> originalOrderLines, Element newOrderLinesElem,
			String reqdQty, String overRideIsUnAvailable, String overRideHasUnAvailableQty, 
			boolean updatenewOrderLines) {

		Element optionsElem = SCXmlUtil.getChildElement(promiseLineElem, "Options");
		ArrayList<Element> optionElemList = SCXmlUtil.getChildren(optionsElem, "Option");

		//Get the first option element and work on it.
		Element firstOptionElem = optionElemList.get(0);

		String hasUnAvailableQty = firstOptionElem.getAttribute("HasAnyUnavailableQty");
		String isUnavailable = firstOptionElem.getAttribute("IsUnavailable");

		Element relatedOrderLineElem = getRelatedOrderLineElem(promiseLineElem, originalOrderLines);

		Element newOrderLineElem = null;

		// When the key has no original line or updating is off, nothing is written, but
		// availability is still evaluated and returned.
		if (relatedOrderLineElem != null && updatenewOrderLines) {

			newOrderLineElem = SCXmlUtil.createChild(newOrderLinesElem, "OrderLine");

			// The new response line first takes the original line's attributes and then its child
			// elements.
			SCXmlUtil.mergeAttributes(relatedOrderLineElem, newOrderLineElem,false);
			SCXmlUtil.mergeElement(relatedOrderLineElem, newOrderLineElem,false);

			// Override values, used for bundle parents, replace the first option's flags in the
			// response only, not in the returned result.
			if (overRideIsUnAvailable != null) {
				SCXmlUtil.setAttribute(newOrderLineElem, "IsUnavailable", overRideIsUnAvailable);
			} else {
				SCXmlUtil.setAttribute(newOrderLineElem, "IsUnavailable", isUnavailable);
			}

			if (overRideHasUnAvailableQty != null) {
				SCXmlUtil.setAttribute(newOrderLineElem, "HasAnyUnavailableQty", overRideHasUnAvailableQty);
			} else {
				SCXmlUtil.setAttribute(newOrderLineElem, "HasAnyUnavailableQty", hasUnAvailableQty);
			}

		}

		boolean isLineUnavailable = false;

		if (hasUnAvailableQty.equalsIgnoreCase("Y")) {

			isLineUnavailable = true;

			if (relatedOrderLineElem != null && updatenewOrderLines) {

				// For a short line, OrderedQty in the response is replaced by the promise line's
				// RequiredQty.
				SCXmlUtil.setAttribute(newOrderLineElem, "OrderedQty", reqdQty);

			}

			// A fully unavailable line reports its whole required quantity; otherwise the
			// shortfall is computed, and that also happens (and is discarded) when there is
			// nothing to write.
			if (isUnavailable.equalsIgnoreCase("Y") && relatedOrderLineElem != null && updatenewOrderLines) {

				SCXmlUtil.setAttribute(newOrderLineElem, "UnavailableQty", reqdQty);

			} else {

				String unAvailableQty = calculateUnavailableQty(
						firstOptionElem, reqdQty);

				if (relatedOrderLineElem != null && updatenewOrderLines) {
					SCXmlUtil.setAttribute(newOrderLineElem,
							"UnavailableQty", unAvailableQty);
				}

			}

		}
		return isLineUnavailable;
	}

	/**
	 * Maps each requested parent key to its components, keyed by component OrderLineKey. A parent
	 * with no component line in the details gets no entry, and a component key that repeats
	 * replaces the earlier line.
	 */
	private Map<String, Map<String, Element>> getBundleComponentsElemMap(
			Element outputGetCompleteOrderDetails,
			ArrayList<String> bundleParentLineKeys) {
		
		Map<String, Map<String, Element>> bundleComponentsElemArrayListMap = new HashMap<String, Map<String, Element>>();
		
		Element orderLinesElem = SCXmlUtil.getChildElement(outputGetCompleteOrderDetails, "OrderLines");
		ArrayList<Element> orderLineElemList = SCXmlUtil.getChildren(orderLinesElem, "OrderLine");
		
		for (Element orderLineElem : orderLineElemList) {

			// Only lines carrying a BundleParentLine child that points at one of the collected
			// parents are kept.
			Element bundleParentLine = SCXmlUtil.getChildElement(orderLineElem, "BundleParentLine");
			
			if (bundleParentLine != null) {

				String bundleParentLineKey = bundleParentLine.getAttribute("OrderLineKey");

				if (bundleParentLineKeys.contains(bundleParentLineKey)) {

					Map<String, Element> componentsElemList = null;

					if (!bundleComponentsElemArrayListMap.containsKey(bundleParentLineKey)) {

						componentsElemList = new HashMap<String, Element>();

					} else {

						componentsElemList = bundleComponentsElemArrayListMap
								.get(bundleParentLineKey);

					}

					componentsElemList.put(orderLineElem.getAttribute("OrderLineKey"), orderLineElem);

					bundleComponentsElemArrayListMap.put(bundleParentLineKey, componentsElemList);

				}
			}

		}
		
		return bundleComponentsElemArrayListMap;
	}

	/**
	 * Returns null when the promise line's OrderLineKey is not among the original input lines.
	 */
	private Element getRelatedOrderLineElem(Element promiseLineElem,
			Map<String, Element> originalOrderLines) {
		
		Element orderLineElem  = SCXmlUtil.getChildElement(promiseLineElem, "OrderLine");
		String orderLineKey = orderLineElem.getAttribute("OrderLineKey");
		
		return originalOrderLines.get(orderLineKey);
		
	}

	/**
	 * Shortfall equals the required quantity minus the sum of Quantity over the first option's
	 * assignments. For example, a required "5" with assignments "2" and "1" gives "2.0". With no
	 * assignments the full quantity is returned, assignments larger than the requirement give a
	 * negative value, and non-numeric text throws NumberFormatException.
	 */
	private String calculateUnavailableQty(Element firstOptionElem, String reqdQty) {

		double reqdQtyInt = Double.parseDouble(reqdQty);
		
		Element assignmentsElem = SCXmlUtil.getChildElement(firstOptionElem, "Assignments");
		ArrayList<Element> assignmentElemList = SCXmlUtil.getChildren(assignmentsElem, "Assignment");

		double totalAvailableQty = 0.0;
		
		for (Element assignmentElem : assignmentElemList) {
			
			String qty = assignmentElem.getAttribute("Quantity");
			double qtyInt = Double.parseDouble(qty);
			
			totalAvailableQty += qtyInt;
			
		}

		double unAvailableQty = reqdQtyInt - totalAvailableQty;
		
		return Double.toString(unAvailableQty);
	}
}
