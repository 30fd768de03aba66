package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * This is the mashup that is used to get the view bundle components
 *
 */

public class SCCSViewBundleCompMashup extends SCCSBaseMashup {

	/**
	 * This method is used to massage the output of the view bundle components
	 * page
	 * 
	 * @param outEl
	 * @param mashupMetaData
	 * @param uiContext
	 * @return
	 */
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// The base massaging runs before the availability merge, so the merge works on its result.
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		NodeList componentElemList = outEl
				.getElementsByTagName("Component");
		// Availability is fetched only for a ship-independently fulfilled bundle parent ("00")
		// with at least one component; otherwise the output is returned unchanged.
		if (isShpIndBundleParentItem(outEl, uiContext)
				&& componentElemList.getLength() > 0) {
			Element componentAvailOut = getComponentsAvailability(outEl,
					uiContext);
			outEl = mergeComponentsAvailability(outEl, componentAvailOut);
		}

		return outEl;
	}

	/**
	 * This method is used to merge the availability element of each component
	 * into the common output of the view bundle components screen
	 * 
	 * @param outEl
	 * @param componentAvailOut
	 * @return
	 */
	private Element mergeComponentsAvailability(Element outEl,
			Element componentAvailOut) {
		// Keyed by ItemID; if two items share an ItemID, the later Availability replaces the
		// earlier one.
		Map<String, Element> tempAvailabilityElemMap = new HashMap<String, Element>();
		NodeList componentItemElemList = componentAvailOut
				.getElementsByTagName("Item");
		for (int i = 0; i < componentItemElemList.getLength(); i++) {
			Element componentItem = (Element) componentItemElemList.item(i);
			Element compAvailabilityElem = SCXmlUtil.getChildElement(
					componentItem, "Availability");
			String itemID = componentItem.getAttribute("ItemID");
			tempAvailabilityElemMap.put(itemID, compAvailabilityElem);
		}

		NodeList componentItemList = outEl
				.getElementsByTagName("Component");
		// Each Component gets a copy of the Availability whose ItemID equals its ComponentItemID,
		// so several components with the same item receive the same availability.
		for (int j = 0; j < componentItemList.getLength(); j++) {
			Element componentItem = (Element) componentItemList.item(j);
			String compItemID = componentItem
					.getAttribute("ComponentItemID");
			Element availabilityEleFromMap = tempAvailabilityElemMap
					.get(compItemID);
			if (availabilityEleFromMap != null) {
				SCXmlUtil.importElement(componentItem, availabilityEleFromMap);
			}
		}

		return outEl;
	}

	/**
	 * This method is used to get the component items availability details
	 * 
	 * @param outEl
	 * @param uiContext
	 * @return
	 */
	private Element getComponentsAvailability(Element outEl,
			SCUIContext uiContext) {

		List<String> compItemIDList = getComponentItemIDs(outEl, uiContext);
		// One call covers all components: each component ID becomes an ItemID expression under a
		// single Or.
		Element newInputElem = SCXmlUtil.createDocument("Item")
				.getDocumentElement();
		newInputElem.setAttribute("CallingOrganizationCode",
				outEl.getAttribute("CallingOrganizationCode"));

		// Every component is queried with the parent Item's UnitOfMeasure.
		newInputElem.setAttribute("UnitOfMeasure", SCXmlUtil
				.getChildElement(outEl, "Item").getAttribute(
						"UnitOfMeasure"));

		Element complexQryElem = SCXmlUtil.createChild(newInputElem,
				"ComplexQuery");
		Element complexQryOrElem = SCXmlUtil.createChild(complexQryElem,
				"Or");

		for (int i = 0; i < compItemIDList.size(); i++) {
			String compItemID = compItemIDList.get(i);

			Element complexQryExpElem = SCXmlUtil.createChild(complexQryOrElem,
					"Exp");
			complexQryExpElem.setAttribute("Name",
					"ItemID");
			complexQryExpElem.setAttribute("Value", compItemID);
		}

		return (Element) SCUIMashupHelper.invokeMashup(
				"itemDetails_getComonentsAvailability", newInputElem, uiContext);
	}

	/**
	 * This method is used to get all the components' item ids
	 * 
	 * @param outEl
	 * @param uiContext
	 * @return
	 */
	private List<String> getComponentItemIDs(Element outEl,
			SCUIContext uiContext) {

		List<String> compItemIDList = new ArrayList<String>();
		// Searches from the root of outEl's owning document. Order is kept and duplicate component
		// IDs are not removed.
		YFCElement outTempElem = YFCDocument.getDocumentFor(
				outEl.getOwnerDocument()).getDocumentElement();
		YFCNodeList<YFCElement> componentElemList = outTempElem
				.getElementsByTagName("Component");

		for (int i = 0; i < componentElemList.getLength(); i++) {
			String compItemID = componentElemList.item(i)
					.getAttribute("ComponentItemID");
			compItemIDList.add(compItemID);
		}
		return compItemIDList;
	}

	/**
	 * This method is used to check if the bundle parent item's fulfillment mode
	 * is ship independently or not
	 * 
	 * @param outEl
	 * @param uiContext
	 * @return
	 */
	private boolean isShpIndBundleParentItem(Element outEl,
			SCUIContext uiContext) {
		Element itemElem = SCXmlUtil.getChildElement(outEl, "Item");
		if (!SCUIUtils.isVoid(itemElem)) {
			Element primaryInfoElem = SCXmlUtil.getChildElement(itemElem,
					"PrimaryInformation");
			if (!SCUIUtils.isVoid(primaryInfoElem)) {
				String kitCode = primaryInfoElem.getAttribute("KitCode");
				String fulfillmentMode = primaryInfoElem
						.getAttribute("BundleFulfillmentMode");

				// KitCode must match "BUNDLE" exactly, while the fulfillment mode is compared
				// ignoring case.
				if ("BUNDLE".equals(kitCode)
						&& "00".equalsIgnoreCase(fulfillmentMode)) {

					return true;
				}
			}
		}
		return false;
	}
}
