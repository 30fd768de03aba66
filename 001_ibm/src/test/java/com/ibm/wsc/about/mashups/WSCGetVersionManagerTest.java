package com.ibm.wsc.about.mashups;

import static org.junit.Assert.assertEquals;

import com.ibm.isccs.testing.TestApp;

import java.io.StringReader;

import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

public class WSCGetVersionManagerTest {

	@Test
	public void storeVersionIsSplitIntoBuildVersionAndNumber() throws Exception {
		TestApp app = TestApp.start("src/main/webapp", "/wsc");
		try {
			String out = app.mashup("about_getVersionManager", "");
			String check = "concat(//WSCVersion/Version/@Comment,' ',//WSCVersion/Version/@Version = concat(//WSCVersion/Version/@BuildVersion,' (',"
					+ "//WSCVersion/Version/@BuildNumber,')'),' ',//AddtionalVersion/Version/@Comment,' ',count(/Versions/*))";
			assertEquals("local.apps:wsc true local.apps:stubs 2",
					XPathFactory.newInstance().newXPath().evaluate(check, new InputSource(new StringReader(out))));
		} finally {
			app.stop();
		}
	}
}
