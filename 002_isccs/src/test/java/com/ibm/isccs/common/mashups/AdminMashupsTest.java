/*
 * Starts the call center app once without a sign-in and checks its admin mashups: the version box,
 * the cache flush, and the sample customer data loader listed and run. After stopping the app, the
 * class deletes Temp.xml from the working directory.
 */
package com.ibm.isccs.common.mashups;

import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.isccs.testing.TestApp;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;

import java.io.File;
import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The about box, the cache flush and the data loaders of the call center. */
public class AdminMashupsTest {
	private static TestApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = TestApp.start("src/main/webapp", "/isccs");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
		new File("Temp.xml").delete();
	}

	@Test
	public void versionsAreThoseStampedIntoTheDeployedComponents() throws Exception {
		String out = app.mashup("about_getVersionManager", "");
		String version = xpath(out, "/Versions/WCCVersion/Version/@Version");
		assertEquals("local.apps:isccs", xpath(out, "/Versions/WCCVersion/Version/@Comment"));
		assertEquals(version, xpath(out, "concat(//WCCVersion/Version/@BuildVersion,' (',//WCCVersion/Version/@BuildNumber,')')"));
		// Version must read 'BuildVersion (BuildNumber)' with no space or $ before the bracket and
		// a number of digits only.
		assertTrue(version, version.matches("[^ $]+ \\(\\d+\\)"));
		assertEquals("local.apps:stubs", xpath(out, "/Versions/AddtionalVersion/Version/@Comment"));
	}

	@Test
	public void flushEmptiesTheMashupRegistryWhichReloadsAtTheNextCall() throws Exception {
		String out = app.mashup("common_flushCaches", "");
		// All four registries report flushed, and IsSuccessful is Y.
		assertEquals("Y flushed flushed flushed flushed", xpath(out, "concat(/Cache/@IsSuccessful,' ',/Cache/@Mashup,' ',/Cache/@Controller,' ',"
				+ "/Cache/@Wizard,' ',/Cache/@DataProvider)"));
		// The flush leaves no mashup registered; the next mashup call reloads them, and
		// common_getMonthList still answers one CommonCode.
		assertEquals(0, SCUIMashupHelper.getMashupCount());
		assertEquals("1", xpath(app.mashup("common_getMonthList", ""), "count(/CommonCode)"));
		assertTrue(SCUIMashupHelper.getMashupCount() > 0);
	}

	@Test
	public void loadersAreListedWithDescriptionAndParameters() throws Exception {
		String out = app.mashup("common_getDataLoaderList", "");
		// The loader is keyed by its path and named by its file.
		String loader = "/Loaders/Loader[@Path='/dataloaders/customer/SampleCustomer.xml']";
		assertEquals("SampleCustomer.xml", xpath(out, loader + "/@Name"));
		assertTrue(xpath(out, loader + "/@Description").contains("consumer customer"));
		// Defaults: OrganizationCode is DEFAULT, and EMailID a pattern built on #{CustomerID}.
		assertEquals("DEFAULT #{CustomerID}@example.com", xpath(out, "concat(" + loader + "/Attribute[@Name='OrganizationCode']/@Default,' ',"
				+ loader + "/Attribute[@Name='EMailID']/@Default)"));
	}

	@Test
	public void loaderRunsItsStepsOnlyWithEveryParameterGiven() throws Exception {
		String loader = "<DataLoader Name=\"/dataloaders/customer/SampleCustomer.xml\" CustomerID=\"C1\"/>";
		// Given only CustomerID, the other parameters take their defaults and the load answers a
		// Success root.
		assertEquals("Success", xpath(app.mashup("common_dataLoader", loader), "name(/*)"));
		// a value with markup characters is written into the steps as text
		assertEquals("Success", xpath(app.mashup("common_dataLoader", loader.replace("/>", " FirstName=\"Ann &amp; Bo\"/>")), "name(/*)"));
		// a step the backend refuses stops the load
		app.answer("multiApi", "<Errors><Error ErrorDescription=\"refused\"/></Errors>");
		assertEquals(500, app.post("/mashup/common_dataLoader", loader).statusCode());
		// Cleared so the canned multiApi error does not refuse the requests that follow.
		app.clearAnswers();
		// CustomerID has no default
		HttpResponse<String> r = app.post("/mashup/common_dataLoader", "<DataLoader Name=\"/dataloaders/customer/SampleCustomer.xml\"/>");
		assertEquals(500, r.statusCode());
		// The failure carries the message Error Loading Data.
		assertTrue(r.body(), r.body().contains("Error Loading Data."));
	}
}
