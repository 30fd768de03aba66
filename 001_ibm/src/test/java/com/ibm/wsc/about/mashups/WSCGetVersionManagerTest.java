/*
 * Runs the store app's version mashup on empty input and checks the whole output through one XPath
 * string.
 */
package com.ibm.wsc.about.mashups;

import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;

import com.ibm.isccs.testing.TestApp;

import org.junit.Test;

public class WSCGetVersionManagerTest {

	@Test
	public void storeVersionIsSplitIntoBuildVersionAndNumber() throws Exception {
		TestApp app = TestApp.start("src/main/webapp", "/wsc");
		try {
			String out = app.mashup("about_getVersionManager", "");
			// Spaces join the store version's Comment, whether Version equals 'BuildVersion
			// (BuildNumber)', the additional version's Comment, and the child count of Versions.
			String check = "concat(//WSCVersion/Version/@Comment,' ',//WSCVersion/Version/@Version = concat(//WSCVersion/Version/@BuildVersion,' (',"
					+ "//WSCVersion/Version/@BuildNumber,')'),' ',//AddtionalVersion/Version/@Comment,' ',count(/Versions/*))";
			assertEquals("local.apps:wsc true local.apps:stubs 2", xpath(out, check));
		} finally {
			app.stop();
		}
	}
}
