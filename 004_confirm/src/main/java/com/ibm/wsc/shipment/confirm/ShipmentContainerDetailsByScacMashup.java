/*
 * Adjusts both sides of a paginated mashup's API call: before the call, the input goes to
 * ShipmentUtils.stampNextDayAsExpectedShipmentDate only when it already has a Shipment child, and
 * after the call, a non-void output is passed with the UI context to
 * ShipmentUtils.stampTrackingURL.
 */
package com.ibm.wsc.shipment.confirm;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class ShipmentContainerDetailsByScacMashup extends WSCBasePaginatedMashup {

	@Override
	public void massageAPIInput(Element apiInEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIInput(apiInEl, mashupMetaData, uiContext);
		if(!SCUIUtils.isVoid(apiInEl)){
			Element shipEl = SCXmlUtil.getChildElement(apiInEl, "Shipment");
			// Unlike ShipmentContainerCountMashup, no Shipment child is created here, so inputs
			// without one skip the stamping step.
			if(!SCUIUtils.isVoid(shipEl)){
				ShipmentUtils.stampNextDayAsExpectedShipmentDate(apiInEl);
			}
		}
		
	}

	@Override
	public void massageAPIOutput(Element apiOutEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIOutput(apiOutEl, mashupMetaData, uiContext);
		if(SCUIUtils.isVoid(apiOutEl)){
			return;
		}
		ShipmentUtils.stampTrackingURL(uiContext, apiOutEl);
	}

}
