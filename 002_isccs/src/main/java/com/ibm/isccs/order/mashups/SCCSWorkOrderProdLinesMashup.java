/*
 * Turns a request for one order line into a query for that line's related order lines, and empties
 * the result in one case. massageInput takes the OrderLine under API/Input and detaches its
 * ServiceLines. It fetches the line's product associations through another mashup and gathers
 * order line keys from them, or from the service lines. It builds an Or query over those keys and
 * puts it into a copy of the request renamed to getCompleteOrderLineList. When API or Input is
 * missing, massageInput stores an Ignore_ flag in the UI context, and massageOutput later reads
 * and clears that flag to return an empty OrderLineList.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSWorkOrderProdLinesMashup extends SCCSBasePaginatedMashup {
	/**
	 * These values are matched against the item's BundleFulfillmentMode in getOrderLineKeysMap; a
	 * bundle component with any other mode adds no keys there.
	 */
	private static String SHIP_INDEPENDENT = "00";
	private static String SHIP_TOGETHER = "01";
	private static String DELIVER_TOGETHER = "02";

	@Override
	public Element massageInput(Element apiInput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		ArrayList<String> keysList;

		Element eOrderLineDetails = SCXmlUtil.createDocument(
				"OrderLineDetail").getDocumentElement();
		Element apiElem = SCXmlUtil.getChildElement(apiInput,
				"API");

		if (!SCUtil.isVoid(apiElem)) {
			Element inputElem = SCXmlUtil.getChildElement(apiElem,
					"Input");

			if (!SCUtil.isVoid(inputElem)) {
				Element orderLineElem = SCXmlUtil.getChildElement(inputElem,
						"OrderLine");

				Element serviceLinesElem = SCXmlUtil.getChildElement(
						orderLineElem, "ServiceLines");

				if (!SCUtil.isVoid(serviceLinesElem)) {
					// ServiceLines is removed from the request but stays in serviceLinesElem,
					// which both branches below use to collect service line keys.
					orderLineElem.removeChild(serviceLinesElem);
				}
				Element eOrderLineProds = null;
				String orderLineKey = orderLineElem.getAttribute(
						"OrderLineKey");
				// Without an OrderLineKey no association lookup runs, so eOrderLineProds stays
				// null and the else branch is taken.
				if (!SCUtil.isVoid(orderLineKey)) {
					eOrderLineDetails.setAttribute(
							"OrderLineKey", orderLineKey);
					eOrderLineProds = callXAPIMashup(
							"workOrderAppointments_getWorkOrderProdAssoc",
							eOrderLineDetails, uiContext);
				}

				// The association branch runs only when the response has a ProductAssociations
				// element with at least one ProductAssociation child.
				if (!SCUtil.isVoid(eOrderLineProds)
						&& !SCUtil.isVoid(SCXmlUtil.getChildElement(
								eOrderLineProds,
								"ProductAssociations"))
						&& !SCUtil.isVoid(SCXmlUtil.getChildElement(SCXmlUtil
								.getChildElement(eOrderLineProds,
										"ProductAssociations"),
								"ProductAssociation"))) {
					keysList = getOrderLineKeysMap(
							eOrderLineProds,
							orderLineElem
									.getAttribute("OrderLineKey"));
					ArrayList<String> serviceKeysList = getServiceOrderLineKeysMap(
							serviceLinesElem, null);
					// removeAll then addAll moves the service line keys to the end without
					// duplicates; for example, [A,B] with service keys [B,C] becomes [A] and then
					// [A,B,C].
					if (serviceKeysList.size() > 0) {
						keysList.removeAll(serviceKeysList);
						keysList.addAll(serviceKeysList);
					}
					Element eInput = constructInput(keysList);
					return getInputForGetCompleteOrderLineList(
							apiInput, mashupMetaData, uiContext, eInput);
				} else {
					// With no associations, the line's own key comes first, followed by each
					// service line key not already in the list.
					keysList = getServiceOrderLineKeysMap(
							serviceLinesElem,
							orderLineElem
									.getAttribute("OrderLineKey"));
					Element eInput = constructInput(keysList);
					return getInputForGetCompleteOrderLineList(
							apiInput, mashupMetaData, uiContext, eInput);
				}

			}
		}

		// The flag key is built from the root's OrderLineKey attribute, and massageOutput looks
		// for the same Ignore_ prefix to return an empty list.
		uiContext.setAttribute(
				"Ignore_"
						+ apiInput.getAttribute("OrderLineKey"),
				"Y");
		return apiInput;
	}

	private ArrayList<String> getServiceOrderLineKeysMap(
			Element serviceLinesElem, String orderLineKey) {
		ArrayList<String> olKeysList = new ArrayList<String>();
		if (!SCUtil.isVoid(orderLineKey)) {
			olKeysList.add(orderLineKey);
		}
		if (!SCUtil.isVoid(serviceLinesElem)) {
			Iterator it = SCXmlUtil.getChildren(serviceLinesElem);
			while (it.hasNext()) {
				Element serviceLine = (Element) it.next();
				String servlceLineKey = serviceLine
						.getAttribute("OrderLineKey");
				// A service line key that is already present, such as the line's own key, is
				// skipped so the query has no repeated expressions.
				if (!olKeysList.contains(servlceLineKey)) {
					olKeysList.add(servlceLineKey);
				}
			}

		}
		return olKeysList;
	}

	private Element getInputForGetCompleteOrderLineList(Element apiInput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext,
			Element eInput) {
		// This is only changing on the Template (copy) of the api
		// call.
		Element modifiedInput = (Element) apiInput.cloneNode(true);
		Element modifiedApiElem = SCXmlUtil.getChildElement(modifiedInput,
				"API");
		modifiedApiElem.setAttribute("Name",
				"getCompleteOrderLineList");
		Element modifiedInputElem = SCXmlUtil.getChildElement(modifiedApiElem,
				"Input");
		Element modifiedOrderLineElem = SCXmlUtil.getChildElement(
				modifiedInputElem, "OrderLine");
		// The original OrderLine criteria are replaced by the OrderLine query in eInput, which is
		// processed by the shared utility before it is imported.
		modifiedInputElem.removeChild(modifiedOrderLineElem);
		SCCSMashupUtils.processGetCompleteOrderLineList(eInput, mashupMetaData,
				uiContext);
		SCXmlUtil.importElement(modifiedInputElem, eInput);
		// The base paginated mashup processes the renamed copy, and the copy is what gets sent, so
		// the caller's apiInput is left unchanged.
		super.massageInput(modifiedInput, mashupMetaData, uiContext);

		return modifiedInput;
	}

	private ArrayList<String> getOrderLineKeysMap(Element eOrderLine,
			String sServiceLineKey) {
		ArrayList<String> olKeysList = new ArrayList<String>();
		if (!SCUtil.isVoid(eOrderLine)) {
			Element eProductAssociations = SCXmlUtil.getChildElement(eOrderLine,
					"ProductAssociations");
			for (Element eProductAssociation : SCXmlUtil
					.getChildrenList(eProductAssociations)) {
				Element eServiceLine = SCXmlUtil.getChildElement(
						eProductAssociation,
						"ServiceLine");
				// Only associations whose ServiceLine key equals sServiceLineKey contribute keys;
				// a null key matches only according to SCUtil.equals.
				if (!SCUtil.isVoid(eServiceLine)
						&& (SCUtil.equals(eServiceLine.getAttribute(
								"OrderLineKey"),
								sServiceLineKey))) {
					Element prodLine = SCXmlUtil.getChildElement(
							eProductAssociation,
							"ProductLine");
					String olKey = prodLine
							.getAttribute("OrderLineKey");
					String bundleParentOlKey = prodLine
							.getAttribute("BundleParentOrderLineKey");
					// For a bundle component, ship together adds only the parent key and ship
					// independent adds the parent key and then the component key; for example,
					// component C of parent P gives [P] or [P,C].
					if (!YFCCommon.isVoid(bundleParentOlKey)) {
						Element itemDetails = SCXmlUtil.getChildElement(
								prodLine, "Item");
						if (!YFCCommon.isVoid(itemDetails)) {
							String bundleFulfillmentMode = itemDetails
									.getAttribute("BundleFulfillmentMode");
							if (YFCCommon
									.equals(bundleFulfillmentMode,
											SHIP_TOGETHER)) {
								if (!olKeysList.contains(bundleParentOlKey)) {
									olKeysList.add(bundleParentOlKey);
								}
							} else if (YFCCommon.equals(bundleFulfillmentMode,
									SHIP_INDEPENDENT)) {
								if (!olKeysList.contains(bundleParentOlKey)) {
									olKeysList.add(bundleParentOlKey);
								}
								if (!olKeysList.contains(olKey)) {
									olKeysList.add(olKey);
								}
							}
						}
					} else {
						// A product line that has no bundle parent adds its own key, once.
						if (!olKeysList.contains(olKey)) {
							olKeysList.add(olKey);
						}
					}
				}
			}

		}
		return olKeysList;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eOrderLine = SCXmlUtil.getChildElement(outEl,
				"OrderLine");
		if (!SCUtil.isVoid(eOrderLine)) {
			String sOrderLineKey = eOrderLine
					.getAttribute("OrderLineKey");

			// The flag must be present and equal to Y; it is removed before the empty list is
			// returned so that later calls for the same key are not suppressed.
			if (!SCUtil.isVoid(uiContext.getAttribute("Ignore_"
					+ sOrderLineKey))
					&& (SCUtil.equals(
							uiContext.getAttribute("Ignore_"
									+ sOrderLineKey), "Y"))) {
				// The line was flagged in massageInput; return an empty list
				uiContext
						.removeAttribute("Ignore_" + sOrderLineKey);
				return SCXmlUtil.createDocument("OrderLineList")
						.getDocumentElement();
			}
		}

		return super.massageOutput(outEl, mashupMetaData, uiContext);

	}

	private static Element callXAPIMashup(String mashupId, Element input,
			SCUIContext uiContext) {

		return (Element) SCUIMashupHelper.invokeMashup(mashupId, input,
				uiContext);
	}

	/**
	 * Keys [K1,K2] yield OrderLine/ComplexQuery/Or with two Exp elements, each named OrderLineKey,
	 * with the values K1 and K2; an empty list yields an Or with no Exp children.
	 */
	private static Element constructInput(ArrayList<String> keysList) {
		Element eInput = SCXmlUtil.createDocument("OrderLine")
				.getDocumentElement();
		Element eComplexQuery = SCXmlUtil.createChild(eInput,
				"ComplexQuery");
		Element eOr = SCXmlUtil
				.createChild(eComplexQuery, "Or");
		int size = keysList.size();
		for (int i = 0; i < size; i++) {
			Element eExp = SCXmlUtil.createChild(eOr, "Exp");
			eExp.setAttribute("Name",
					"OrderLineKey");
			eExp.setAttribute("Value", keysList.get(i));
		}
		return eInput;
	}

}
