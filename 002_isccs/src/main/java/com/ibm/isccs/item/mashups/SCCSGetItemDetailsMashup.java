/*
 * Adds component availability to item-details output when the item is a BUNDLE kit whose
 * BundleFulfillmentMode is 00 and the output holds Component elements. massageOutput runs the base
 * processing and the bundle check, then collects the component item IDs and invokes one extra
 * mashup that queries all of them at once. Finally it copies each returned Availability element
 * under the Component with the matching item ID.
 */
package com.ibm.isccs.item.mashups;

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

public class SCCSGetItemDetailsMashup extends SCCSBaseMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		NodeList componentElemList = outEl.getElementsByTagName("Component");
		// The bundle check looks only at the direct Item child, but the Component list comes from
		// every descendant of the output, so components anywhere in the tree are enough to trigger
		// the extra query.
		if(isShpIndBundleParentItem(outEl, uiContext) && componentElemList.getLength() > 0) {
			Element componentAvailOut = getComponentsAvailability(outEl,  uiContext);
			outEl = mergeComponentsAvailability(outEl,componentAvailOut);
		}
		return outEl;
	}

	/**
	 * Indexes the returned Availability elements by ItemID, then looks up each Component's
	 * ComponentItemID. If an ItemID repeats, the last Availability seen wins. A component with no
	 * returned item gets a null lookup passed to importElement.
	 */
	private Element mergeComponentsAvailability(Element outEl, Element componentAvailOut) {
		Map<String, Element> tempAvailabilityElemMap = new HashMap<>();
		NodeList componentItemElemList = componentAvailOut.getElementsByTagName("Item");
		for(int i =0; i< componentItemElemList.getLength();i++) {
			Element componentItem = (Element) componentItemElemList.item(i);
			Element compAvailabilityElem = SCXmlUtil.getChildElement(componentItem, "Availability");
			String itemID = componentItem.getAttribute("ItemID");
			tempAvailabilityElemMap.put(itemID,compAvailabilityElem);
		}
		
		 NodeList componentItemList = outEl.getElementsByTagName("Component");
		for(int j =0; j< componentItemList.getLength();j++) {
			Element componentItem = (Element) componentItemList.item(j);
			String compItemID = componentItem.getAttribute("ComponentItemID");
			Element availabilityEleFromMap = tempAvailabilityElemMap.get(compItemID);
			SCXmlUtil.importElement(componentItem, availabilityEleFromMap);
		}
		 
		return outEl;
	}

	private Element getComponentsAvailability(Element outEl, SCUIContext uiContext) {
		List<String>compItemIDList = getComponentItemIDs(outEl, uiContext);
		Element newInputElem = SCXmlUtil.createDocument("Item").getDocumentElement();
		Element complexQryElem = SCXmlUtil.createChild(newInputElem, "ComplexQuery");
		Element complexQryOrElem = SCXmlUtil.createChild(complexQryElem, "Or");
		// One Exp per component under a single Or. For example, components A and B give Or
		// containing Exp Name=ItemID Value=A and Exp Name=ItemID Value=B.
		for(int i=0;i < compItemIDList.size(); i++) {
			String compItemID = compItemIDList.get(i);
			Element complexQryExpElem = SCXmlUtil.createChild(complexQryOrElem, "Exp");
			complexQryExpElem.setAttribute("Name", "ItemID");
			complexQryExpElem.setAttribute("Value",compItemID);
		}
		return (Element)(SCUIMashupHelper.invokeMashup("itemDetails_getComonentsAvailability", newInputElem, uiContext));
	}
	
	/**
	 * Reads Component elements from the root of outEl's owner document through a YFC wrapper. IDs
	 * are kept in document order, duplicates included.
	 */
	private List<String> getComponentItemIDs(Element outEl, SCUIContext uiContext) {
		List<String>compItemIDList = new ArrayList<>();
		YFCElement outTempElem = YFCDocument.getDocumentFor(outEl.getOwnerDocument()).getDocumentElement();
		YFCNodeList<YFCElement> componentElemList = outTempElem.getElementsByTagName("Component");
		for(int i = 0; i < componentElemList.getLength();i++ ) {
			String compItemID = componentElemList.item(i).getAttribute("ComponentItemID");
			compItemIDList.add(compItemID);
		}
		
		return compItemIDList;
	}

	/**
	 * Returns true only when the direct Item child has a PrimaryInformation child with KitCode
	 * exactly BUNDLE and BundleFulfillmentMode 00, compared ignoring case. A missing Item or
	 * PrimaryInformation yields false.
	 */
	private boolean isShpIndBundleParentItem(Element outEl, SCUIContext uiContext) {
		Element itemElem = SCXmlUtil.getChildElement(outEl, "Item");
		if(!SCUIUtils.isVoid(itemElem)) {
			Element primaryInfoElem = SCXmlUtil.getChildElement(itemElem, "PrimaryInformation");
			if(!SCUIUtils.isVoid(primaryInfoElem)) {
				String kitCode = primaryInfoElem.getAttribute("KitCode");
				String fulfillmentMode = primaryInfoElem.getAttribute("BundleFulfillmentMode");
				if("BUNDLE".equals(kitCode) && "00".equalsIgnoreCase(fulfillmentMode)) {
					return true;
				}
			}
		}
		
		return false;
	}
}
