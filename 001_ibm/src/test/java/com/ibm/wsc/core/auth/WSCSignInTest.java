/*
 * Starts the store app once and checks its sign-in: the home page named per login type, that a
 * requested StoreId must be one of the user's ship nodes, refusal of a user lacking the store
 * resource, the login page named by /signin, and a .do action serving its page.
 */
package com.ibm.wsc.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.isccs.testing.TestApp;

import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sign-in, login and home pages, and the action of the store. */
public class WSCSignInTest {
	/**
	 * Holds resource WSCSYS00001; the refusal test shows a user without it gets 401.
	 */
	private static final String USER = "<User Loginid=\"u\" ShipNode=\"S1\"><Resources><Resource ResourceId=\"WSCSYS00001\"/></Resources></User>";
	private static TestApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = TestApp.start("src/main/webapp", "/wsc");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Test
	public void signInAnswersTheHomePageOfTheLoginType() throws Exception {
		assertTrue(app.signIn(USER, "").body().contains("HomePage=\"/wsc/home.jsp\""));
		assertTrue(app.signIn(USER, "logintype=mobile").body().contains("HomePage=\"/wsc/mobile/home.jsp\""));
	}

	@Test
	public void requestedStoreMustBeOneOfTheUsersShipNodes() throws Exception {
		// Only S2 is in the canned hierarchy, so S2 signs in with 200 and S9 gets 401 with the
		// ship-node error key.
		app.answer("currentUser_getUserHierarchyForShipNodeList", "<User><ShipNode ShipNode=\"S2\"/></User>");
		assertEquals(200, app.signIn(USER, "StoreId=S2").statusCode());
		HttpResponse<String> r = app.signIn(USER, "StoreId=S9");
		assertEquals(401, r.statusCode());
		assertTrue(r.body(), r.body().contains("login_failed_shipnode_authorization_error"));
	}

	@Test
	public void userWithoutTheStorePermissionIsRefused() throws Exception {
		HttpResponse<String> r = app.signIn("<User Loginid=\"u\" ShipNode=\"S1\"/>", "");
		assertEquals(401, r.statusCode());
		assertTrue(r.body(), r.body().contains("login_failed_authorization_error"));
	}

	@Test
	public void loginPageIsTheMobileOneForAMobileLogin() throws Exception {
		// The mobile login type switches the named path to the mobile login page.
		assertTrue(app.get("/signin").body().contains("Path=\"/wsc/login.jsp\""));
		assertTrue(app.get("/signin?logintype=mobile").body().contains("Path=\"/wsc/mobile/login.jsp\""));
	}

	@Test
	public void actionForwardsToItsPage() throws Exception {
		assertTrue(app.get("/wsc/home.do").body().contains("<h1>Web Store</h1>"));
	}
}
