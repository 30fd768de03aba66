/*
 * Sends XML by mashup id through one web app shared by the class and checks how the base mashups
 * rewrite input and output, refuse a forbidden value, take the query timeout, split order-by names
 * and pick a page size. Answers and sign-ins stay in place across tests, since the app is static.
 */
package com.ibm.isccs.common.mashups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.isccs.testing.TestApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BaseMashupsTest {
	private static TestApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = TestApp.start("src/main/webapp", "/isccs");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Test
	public void inputAndOutputAreMassagedAroundTheBackendCall() throws Exception {
		String out = app.mashup("sccsBaseMashup", "<Order OrderHeaderKey=\"1\"><PersonInfoShipTo FirstName=\"A\" Phone=\"5\"/>"
				+ "<PersonInfo City=\"X\" Createts=\"2020\"/></Order>");
		// massageInput cleans PersonInfoShipTo against the template; massageOutput drops audit attributes.
		assertTrue(out, out.contains("<PersonInfoShipTo FirstName=\"A\"/>"));
		assertTrue(out, out.contains("<PersonInfo City=\"X\"/>"));
	}

	@Test
	public void forbiddenInputValueIsRefusedWithoutThePermission() throws Exception {
		// EnterpriseCode DEFAULT is refused with 403 for this session, while another value, here
		// OTHER, gets 200.
		assertEquals(403, app.post("/mashup/sccsBaseMashup", "<Order EnterpriseCode=\"DEFAULT\"/>").statusCode());
		assertEquals(200, app.post("/mashup/sccsBaseMashup", "<Order EnterpriseCode=\"OTHER\"/>").statusCode());
	}

	@Test
	public void queryTimeoutComesFromGetProperty() throws Exception {
		app.answer("getProperty", "<GetProperty PropertyValue=\"45\"/>");
		String out = app.mashup("sccsBaseMashup", "<Order ApplyQueryTimeout=\"Y\"/>");
		assertTrue(out, out.contains("QueryTimeout=\"45\"") && !out.contains("ApplyQueryTimeout"));
	}

	@Test
	public void orderByIsSplitIntoNameAndDescending() throws Exception {
		String out = app.mashup("sccsOrderByAPIMashup", "<Order><OrderBy><Attribute Name=\"OrderDate-Y\"/></OrderBy></Order>");
		// OrderDate-Y splits at the hyphen into Name OrderDate and Desc Y.
		assertTrue(out, out.contains("<Attribute Desc=\"Y\" Name=\"OrderDate\"/>"));
	}

	@Test
	public void paginatedMashupTakesTheSessionsPageSize() throws Exception {
		String page = "<Page PageNumber=\"1\" PageSize=\"10\"><API Name=\"getOrderList\"><Input><Order/></Input></API></Page>";
		// Before sign-in the page keeps its own PageSize of 10; after signIn the session's size,
		// 25, replaces it, so these two calls must stay in this order.
		assertTrue(app.mashup("sccsBasePaginatedMashup", page).contains("PageSize=\"10\""));
		app.signIn("<User Loginid=\"u\"><Resources><Resource ResourceId=\"ISCCSSYS002\"/></Resources></User>", "");
		String out = app.mashup("sccsBasePaginatedMashup", page);
		assertTrue(out, out.contains("PageSize=\"25\""));
		assertFalse(out, out.contains("PageSize=\"10\""));
	}
}
