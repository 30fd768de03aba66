/*
 * Posts a shipment to the app's wizard endpoint for a named rule, with or without a request
 * parameter carrying an Action, and checks which outcome the rule picks.
 */
package com.ibm.wsc.shipment.rules;

import static org.junit.Assert.assertEquals;

import com.ibm.isccs.testing.TestApp;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/** The store's wizard rules, run through the wizard endpoint of the app. */
public class StoreWizardRulesTest {
	private static TestApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = TestApp.start("src/main/webapp", "/wsc");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	private static Element run(String rule, String input, String action) throws Exception {
		// With an action, the named parameter carries a URL-encoded Input element holding it; with
		// none, the bare rule path is posted.
		String path = "/wizard/" + rule + (action == null ? ""
				: "?" + input + "=" + URLEncoder.encode("<Input Action=\"" + action + "\"/>", StandardCharsets.UTF_8));
		Element r = SCXmlUtil.createFromString(app.post(path, "<Shipment ShipmentKey=\"S1\"/>").body()).getDocumentElement();
		// Each result must name its Outcome as its Page too, so every run also checks that
		// mapping.
		assertEquals(r.getAttribute("Outcome"), r.getAttribute("Page"));
		return r;
	}

	@Test
	public void backroomPickGoesToItemScanOnlyWhenAsked() throws Exception {
		String rule = "backroomPick/BackroomPickIsScanCompletedWizardRule";
		assertEquals("ItemScanMobile", run(rule, "GoToItemScan_input", "ItemScanMobile").getAttribute("Outcome"));
		// With no parameter the rule goes on to UpdateHoldLocation.
		assertEquals("UpdateHoldLocation", run(rule, null, null).getAttribute("Outcome"));
	}

	@Test
	public void customerPickupGoesToResolutionOnlyWhenAsked() throws Exception {
		String rule = "customerPickup/CustomerPickupAfterPVWizardRule";
		assertEquals("Resolution", run(rule, "GoToResolution_input", "Resolution").getAttribute("Outcome"));
		// Asking for Summary on the same parameter gives Summary, so the outcome follows the
		// Action asked for.
		assertEquals("Summary", run(rule, "GoToResolution_input", "Summary").getAttribute("Outcome"));
	}
}
