/*
 * Ensures the mashup input has a Shipment child before
 * ShipmentUtils.stampNextDayAsExpectedShipmentDate runs on it, building a new Container root when
 * the base-class result is void.
 */
package com.ibm.wsc.shipment.confirm;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class ShipmentContainerCountMashup extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		if (!SCUIUtils.isVoid(inputEl)) {
			Element shipEl = SCXmlUtil.getChildElement(inputEl, "Shipment");
			// Only a missing Shipment is added; an existing one is kept as it is.
			if (SCUIUtils.isVoid(shipEl)) {
				SCXmlUtil.createChild(inputEl, "Shipment");
			}
		} else {
			Element containerEl = SCXmlUtil.createDocument("Container").getDocumentElement();
			SCXmlUtil.createChild(containerEl, "Shipment");
			// The new root replaces the void input, so callers must use the returned element.
			inputEl = containerEl;
		}
		
		ShipmentUtils.stampNextDayAsExpectedShipmentDate(inputEl);

		return inputEl;
	}

}
