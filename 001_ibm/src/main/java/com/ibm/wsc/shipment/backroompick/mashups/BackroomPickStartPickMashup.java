package com.ibm.wsc.shipment.backroompick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Mashup for starting a backroom pick. Moves the shipment to In-Progress where allowed and adds the time remaining
 * until the expected shipment date to the output.
 */
public class BackroomPickStartPickMashup extends WSCBaseMashup {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageInput(org.w3c.dom.Element,
	 * com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
	 * com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// include any code that you want to change in input element
		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageOutput(org.w3c.dom.Element,
	 * com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
	 * com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		// Both scControllerInput and its parent element must be present, since neither is
		// null-checked.
		Element elemInput = (Element) uiContext.getRequest().getAttribute("scControllerInput");
		String screen = ((Element) elemInput.getParentNode()).getAttribute("landingScreenForWizard");

		// This attribute is optional, and action stays "" when it is absent.
		Element eInput = (Element) uiContext.getRequest().getAttribute("GoToItemScan_input");
		String action = "";
		if (!SCUIUtils.isVoid(eInput)) {
			action = eInput.getAttribute("Action");
		}
		// variables required later for calculation of time remaining
		long currentTimeInMS = System.currentTimeMillis();

		String status = eOutput.getAttribute("Status");
		Document changeShipmentDoc = SCXmlUtil.createDocument("Shipment");
		Element shipInput = changeShipmentDoc.getDocumentElement();
		shipInput.setAttribute("ShipmentKey", eOutput.getAttribute("ShipmentKey"));
		/*
		 * Change Shipment to In-Progress only when its status matches 1100.70.06.10, unless invoked from the
		 * ItemScanReadOnly screen without the ItemScanMobile action.
		 */
		if (!SCUtil.isVoid(status) && status.contains("1100.70.06.10")) {
			// The change is skipped only when the screen is exactly ItemScanReadOnly and the
			// action is not ItemScanMobile.
			if (SCUtil.isVoid(screen) || !("ItemScanReadOnly".equals(screen))
					|| (!SCUIUtils.isVoid(action) && "ItemScanMobile".equals(action))) {
				// Changing the shipment to change in specific Scope to update quantity
				SCUIMashupHelper.invokeMashup("backroomPick_changeShipmentToUpdateQty", shipInput, uiContext);
				// Change shipment to In-Progress status
				SCUIMashupHelper.invokeMashup("backroomPick_changeShipmentStatusToInProgress", shipInput, uiContext);
			}
		}

		String sExpectedShipmentDate = eOutput.getAttribute("ExpectedShipmentDate");
		// The due date comes from this mashup's output, not from the result of the change calls
		// above.
		int remainingMinutes = WSCMashupUtils.calculateRemainingMinutes(currentTimeInMS, sExpectedShipmentDate);

		String formattedDueInTime = WSCMashupUtils.getFormattedTime(remainingMinutes, uiContext);
		// The check must compare the unlocalized marker before it is replaced with the localized
		// text.
		if (formattedDueInTime.equals("Overdue")) {
			formattedDueInTime = SCUILocalizationHelper.getString(uiContext, "Overdue");
			eOutput.setAttribute("IsOverdue", "true");
		} else {
			eOutput.setAttribute("IsOverdue", "false");
		}
		eOutput.setAttribute("TimeRemaining", formattedDueInTime);

		return eOutput;
	}
}
