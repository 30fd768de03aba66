package com.ibm.wsc.shipment;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Helpers of the shipment confirmation mashups: the next-day expected shipment date on a
 * container query, and the carriers' tracking URLs on the containers found.
 */
public class ShipmentUtils {

	/** Prefix of the property that holds a carrier's tracking URL; the SCAC completes the name. */
	public static final String TRACKING_URL_PROPERTY_PREFIX = "wsc.shipment.trackingURL.";

	/**
	 * Stamps the next day's date (yyyy-MM-dd, in the server's time zone) as ExpectedShipmentDate
	 * on the Shipment child of the input. An input without a Shipment child is left as it is.
	 */
	public static void stampNextDayAsExpectedShipmentDate(Element inputEl) {
		Element shipmentEl = SCXmlUtil.getChildElement(inputEl, "Shipment");
		if (shipmentEl != null) {
			shipmentEl.setAttribute("ExpectedShipmentDate", LocalDate.now().plusDays(1).toString());
		}
	}

	/**
	 * Stamps TrackingURL on each Container child of the output that has a TrackingNo. The URL is
	 * the value of the property wsc.shipment.trackingURL.SCAC for the container's carrier (its
	 * SCAC, else its Shipment's SCAC), with {0} replaced by the URL-encoded tracking number. A
	 * container without a SCAC, or whose carrier has no such property, gets no URL. Each
	 * carrier's property is read once a call.
	 */
	public static void stampTrackingURL(SCUIContext uiContext, Element outEl) {
		Map<String, String> urlByScac = new HashMap<String, String>();
		for (Element containerEl : SCXmlUtil.getChildren(outEl, "Container")) {
			String trackingNo = containerEl.getAttribute("TrackingNo");
			String scac = containerEl.getAttribute("SCAC");
			if (SCUtil.isVoid(scac)) {
				scac = SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(containerEl, "Shipment"), "SCAC");
			}
			if (SCUtil.isVoid(trackingNo) || SCUtil.isVoid(scac)) {
				continue;
			}
			if (!urlByScac.containsKey(scac)) {
				urlByScac.put(scac, WSCMashupUtils.getPropertyValue(uiContext, TRACKING_URL_PROPERTY_PREFIX + scac));
			}
			String url = urlByScac.get(scac);
			if (!SCUtil.isVoid(url)) {
				containerEl.setAttribute("TrackingURL",
						url.replace("{0}", URLEncoder.encode(trackingNo, StandardCharsets.UTF_8)));
			}
		}
	}
}
