/*
 * Starts the store app once for the class with a user holding the store resource signed in, then
 * runs the base and paginated base mashups and checks how each rewrites its input.
 */
package com.ibm.wsc.common.mashups;

import static org.junit.Assert.assertTrue;

import com.ibm.isccs.testing.TestApp;
import com.yantra.ycp.sys.admin.YantraServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The store app's start, and its base mashups' shared steps. */
public class WSCBaseMashupsTest {
	private static TestApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = TestApp.start("src/main/webapp", "/wsc");
		// The status data provider on Shipment outputs falls back to the signed-in user's enterprise.
		app.signIn("<User Loginid=\"u\" ShipNode=\"S1\"><Resources><Resource ResourceId=\"WSCSYS00001\"/></Resources></User>", "");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Test
	public void baseMashupCleansInputAndAppliesQueryTimeout() throws Exception {
		// Starting the app registers the store's component as traceable.
		assertTrue(YantraServer.getTraceableComponents().contains("Web Store"));
		// The QueryTimeout of 60 expected below comes from this canned getProperty answer.
		app.answer("getProperty", "<GetProperty PropertyValue=\"60\"/>");
		String out = app.mashup("wscBaseMashup", "<Shipment ApplyQueryTimeout=\"Y\"><PersonInfoShipTo City=\"C\" Phone=\"1\"/></Shipment>");
		// Phone is stripped from the ship-to person while City is kept.
		assertTrue(out, out.contains("<PersonInfoShipTo City=\"C\"/>"));
		assertTrue(out, out.contains("IgnoreOrdering=\"N\"") && out.contains("QueryTimeout=\"60\""));
	}

	@Test
	public void paginatedMashupSplitsOrderBy() throws Exception {
		// A -N suffix on an OrderBy attribute name is expected back as Desc N on the bare name.
		String out = app.mashup("wscBasePaginatedMashup", "<Page PageNumber=\"1\" PageSize=\"10\"><API Name=\"getShipmentList\">"
				+ "<Input><Shipment><OrderBy><Attribute Name=\"ExpectedShipmentDate-N\"/></OrderBy></Shipment></Input></API></Page>");
		assertTrue(out, out.contains("<Attribute Desc=\"N\" Name=\"ExpectedShipmentDate\"/>"));
	}
}
