/*
 * Adds to each shipment in a backroom pick list output the time left until its expected shipment
 * date, an overdue flag and an image URL. massageOutput fetches the common code list once and
 * takes one current time for every shipment. For each shipment it computes the remaining minutes,
 * formats them, and then matches them against the codes through getImageUrl.
 */
package com.ibm.wsc.shipment.backroompick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Mashup for the backroom pick shipment list. Adds the time remaining, overdue flag and warning image URL to each
 * shipment in the output.
 */
public class WSCBackroomPickGetShipmentListMashup extends WSCBaseMashup{

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		List<Element> shipmentList = SCXmlUtil.getChildrenList(outEl);
		// An output with no child shipments is returned unchanged, and the common code mashup is
		// not called.
		if (shipmentList == null || shipmentList.size() <= 0) {
			return outEl;
		}

		Element commonCodesListOutput = getCommonCodeList(uiContext);

		//variables required later for calculation of time remaining
		long currentTimeInMS = System.currentTimeMillis();
		uiContext.getUserPreferences().getLocale().getLocaleCode();
		for (Element shipmentEl : shipmentList) {			
			String sExpectedShipmentDate = shipmentEl.getAttribute("ExpectedShipmentDate");			
			int remainingMinutes = WSCMashupUtils.calculateRemainingMinutes(currentTimeInMS, sExpectedShipmentDate);

			String formattedDueInTime = WSCMashupUtils.getFormattedTime(remainingMinutes, uiContext);
			// getFormattedTime returns the literal Overdue when fewer than one minute remains, for
			// example 0 or -5. That literal is swapped for the localized text and the shipment is
			// flagged overdue.
			if(formattedDueInTime.equals("Overdue")){
				formattedDueInTime = SCUILocalizationHelper.getString(uiContext, "Overdue") ;
				shipmentEl.setAttribute("IsOverdue", "true");
			}else{
				shipmentEl.setAttribute("IsOverdue", "false");
			}
			shipmentEl.setAttribute("TimeRemaining", formattedDueInTime);
			
			String url = getImageUrl(commonCodesListOutput, remainingMinutes);
			shipmentEl.setAttribute("ImageUrl", url);						
		}
		return outEl;
	}		
	
	private Element getCommonCodeList(SCUIContext uiContext){
		Element ret;
		try {
			ret = (Element)SCUIMashupHelper.invokeMashup("openPicksPortlet_getCommonCodeList", null, uiContext);
		}catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
		return ret;
	}
	
	// Returns the image URL of the first common code whose value is not below the remaining minutes
	private String getImageUrl(Element commonCodesListOutput, int remainingMinutes){
		List<Element> commonCodes;
		String url = "";
		
		commonCodes = SCXmlUtil.getChildrenList(commonCodesListOutput);
		if(commonCodes != null && commonCodes.size() > 0){													
			for(Element commonCode : commonCodes){					
				long numericCodeValue = Long.valueOf(commonCode.getAttribute("CodeValue"));
				// Codes are checked in the order returned, and the first whose numeric CodeValue
				// is at least the remaining minutes wins. For example, codes 60 then 240 with 90
				// minutes left give the 240 code's URL. If no code matches, the URL stays empty. A
				// CodeValue that is not a number makes Long.valueOf throw.
				if(remainingMinutes <= numericCodeValue){
					url = commonCode.getAttribute("CodeLongDescription");								
					break;
				}
			}
		}
		return url;
	}
}
