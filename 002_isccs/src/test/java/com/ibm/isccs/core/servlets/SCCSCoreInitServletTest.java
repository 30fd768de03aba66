/*
 * Starts the web app from src/main/webapp under /isccs once for the class and checks that startup
 * registers the call center component, that mashup requests reach their mashups, when a session
 * cookie is issued, and that a missing db-localize list stops startup. The shared app is started
 * in start and stopped in stop. The last test starts a second app of its own from a copied web
 * root that lacks that one file.
 */
package com.ibm.isccs.core.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.isccs.testing.TestApp;
import com.yantra.ycp.sys.admin.YantraServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SCCSCoreInitServletTest {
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
	public void appStartsAndRequestsPassItsFilters() throws Exception {
		assertTrue(YantraServer.getTraceableComponents().contains("Call Center"));
		// getProperty is loaded from /mashups; with no backend answer the API input comes back.
		assertEquals("<GetProperty PropertyName=\"p\"/>", app.mashup("getProperty", "<GetProperty PropertyName=\"p\"/>"));
	}

	@Test
	public void loginPageRequestStartsANewSession() throws Exception {
		// After sign-in, a mashup response sets no cookie, while a request for the login page gets
		// a Set-Cookie header for a new session.
		app.signIn("<User Loginid=\"u\"><Resources><Resource ResourceId=\"ISCCSSYS002\"/></Resources></User>", "");
		assertTrue(app.get("/mashup/getProperty").headers().firstValue("Set-Cookie").isEmpty());
		assertTrue(app.get("/isccs/login.jsp").headers().firstValue("Set-Cookie").isPresent());
	}

	@Test
	public void missingDbLocalizeListStopsTheStart() throws Exception {
		Path webRoot = Files.createTempDirectory("webroot");
		Path source = Paths.get("src/main/webapp");
		try (Stream<Path> files = Files.walk(source)) {
			// The walk stream is cast to Iterable through its iterator so a for-each can run over
			// it. Each file except the db-localize list is copied, with its parent folders created
			// first.
			for (Path f : (Iterable<Path>) files::iterator)
				if (!f.endsWith("isccs-dblocalize-attrib-list.xml") && !Files.isDirectory(f)) {
					Files.createDirectories(webRoot.resolve(source.relativize(f)).getParent());
					Files.copy(f, webRoot.resolve(source.relativize(f)));
				}
		}
		try {
			TestApp.start(webRoot.toString(), "/isccs").stop();
			// fail throws an AssertionError, which catch (Exception) does not catch, so a start
			// that succeeds fails the test.
			fail("started without its db-localize list");
		} catch (Exception e) {
			// The innermost cause in the chain must carry mashup_file_not_found.
			Throwable cause = e;
			while (cause.getCause() != null)
				cause = cause.getCause();
			assertEquals("mashup_file_not_found", cause.getMessage());
		}
	}
}
