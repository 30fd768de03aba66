/*
 * Prepares paginated gift-option line queries. Before the API call, it strips the component lines
 * of bundle parents whose BundleFulfillmentMode is "01", leaving only the parent line. After the
 * call, it hands the output to a shared utility that sets charge types on the lines.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class SCCSGiftOptionsLinesMashup extends SCCSBasePaginatedMashup {
	
	@Override
	public void massageAPIInput(Element apiInput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIInput(apiInput, mashupMetaData, uiContext);
		List<String> shipTogetherComponentList = new ArrayList<String>();
		// The API input's direct OrderLine children are collected once. The same list is used both
		// to find parents and to scan for their components.
		ArrayList<Element> orderLines = SCXmlUtil.getChildren(apiInput, "OrderLine");
		if (!SCUtil.isVoid(orderLines)) {
			for (Element orderLine : orderLines) {
				if ("Y".equals(orderLine.getAttribute("IsBundleParent"))) {
					Element itemDetails = SCXmlUtil.getChildElement(orderLine, "ItemDetails");
					Element primaryInfo = SCXmlUtil.getChildElement(itemDetails, "PrimaryInformation");
					if ("01".equals(primaryInfo.getAttribute("BundleFulfillmentMode"))) {
						String parentOrderLineKey = orderLine.getAttribute("OrderLineKey");
						getShipTogetherComponent(shipTogetherComponentList, parentOrderLineKey, orderLines);
					}
				}
			}
			// Removal waits until every parent has been scanned, so the list being searched is not
			// changed mid-scan. Example: parent P with components C1 and C2 gives [C1, C2], and
			// both are removed.
			for(String orderLineKeytoRemove : shipTogetherComponentList) {
				Element orderline = SCXmlUtil.getChildElementBy(apiInput, "OrderLineKey", orderLineKeytoRemove);
				apiInput.removeChild(orderline);
			}
		}
	}
	
	@Override
	public void massageAPIOutput(Element apiOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIOutput(apiOutput, mashupMetaData, uiContext);

		// Runs after the superclass output handling, so it sees the already-massaged output.
		SCCSMashupUtils.setChargeTypeForLinesBasedonChargeAmount(apiOutput, mashupMetaData,
				uiContext);
	}
	
	/**
	 * Scans every line for each parent, so the cost grows with lines times parents. Only lines
	 * whose IsBundleParent is exactly "N" are considered.
	 */
	protected void getShipTogetherComponent(List<String> shipTogetherComponentList, String parentOrderLineKey,  
			ArrayList<Element> orderLines) {
		Iterator<Element> it = orderLines.iterator();
		while(it.hasNext()) {
			Element orderLine = it.next();
			if ("N".equals(orderLine.getAttribute("IsBundleParent"))) {
				String orderLineKey = orderLine.getAttribute("OrderLineKey");
				Element bundleParentLine = SCXmlUtil.getChildElement(orderLine, "BundleParentLine");
				if (!SCUtil.isVoid(bundleParentLine)) {
					String bundleParentOrderLineKey = bundleParentLine.getAttribute("OrderLineKey");
					// The contains check keeps a key from being listed twice. Removing it a second
					// time would find no matching child.
					if (parentOrderLineKey.equals(bundleParentOrderLineKey) && 
							!shipTogetherComponentList.contains(orderLineKey)) {
						shipTogetherComponentList.add(orderLineKey);
					}
				}
			}
		}
	}

}
