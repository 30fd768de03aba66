/*
 * Checks sign-in against one static web app: the response and cookie a permitted user gets, the
 * refusal of a user without resources, the page an action forwards to, and what the include tag
 * adds in a dev war. One test instead calls the credentials provider directly, with proxied
 * request and session objects, inside a Subject.
 */
package com.ibm.isccs.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.isccs.core.auth.impl.ibmId.SCCSIbmIdProvider;
import com.ibm.isccs.testing.TestApp;
import com.ibm.websphere.security.cred.WSCredential;
import com.sterlingcommerce.security.dv.web.SCUIWebValidationHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sign-in, pages, the action, the JSP tag and the validation rule of the call center. */
public class SignInTest {
	/**
	 * Sign-in user holding resource ISCCSSYS002; the user with no resources below is refused.
	 */
	private static final String USER = "<User Loginid=\"u\"><Resources><Resource ResourceId=\"ISCCSSYS002\"/></Resources></User>";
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
	public void signInStoresTheEnterpriseCookieUnencodedAndAnswersTheHomePage() throws Exception {
		HttpResponse<String> r = app.signIn(USER, "EnterpriseCode=A%3CB");
		assertEquals(r.body(), 200, r.statusCode());
		assertTrue(r.body(), r.body().contains("HomePage=\"/isccs/home.jsp\""));
		// The percent-encoded A%3CB is stored in the cookie decoded, as A<B.
		assertTrue(r.headers().allValues("Set-Cookie").toString(), r.headers().allValues("Set-Cookie").toString().contains("ISCCSLoginEnterpriseCode=A<B"));
		// The request values go through the validation that the start servlet set up; the user id is under the encoding rule.
		SCUIWebValidationHelper helper = (SCUIWebValidationHelper) app.servletContext().getAttribute(SCUIWebValidationHelper.class.getName());
		// Under the UserId rule the same text comes back with < encoded as &lt;.
		assertEquals("A&lt;B", helper.getValidInput("UserId", "A<B"));
	}

	@Test
	public void userWithoutTheAppPermissionIsRefused() throws Exception {
		HttpResponse<String> r = app.signIn("<User Loginid=\"u\"/>", "");
		assertEquals(401, r.statusCode());
		assertTrue(r.body(), r.body().contains("ErrorMessage=\"login_failed_authorization_error\""));
		assertTrue(r.body(), r.body().contains("ForwardURL=\"/isccs/login.jsp\""));
	}

	@Test
	public void actionForwardsToItsPageWhichLeavesOutDevToolsOutsideADevWar() throws Exception {
		String page = app.get("/isccs/home.do").body();
		assertTrue(page, page.contains("<h1>Call Center</h1>"));
		// The dev-tools include is left out because this app was started without isDevWar.
		assertFalse(page, page.contains("Development tools"));
	}

	@Test
	public void includeTagIncludesItsFileInADevWar() throws Exception {
		// A second app is started with isDevWar true; stopping it in finally keeps a failed
		// assertion from leaving it running.
		TestApp dev = TestApp.start("src/main/webapp", "/isccs", Collections.singletonMap("isDevWar", "true"));
		try {
			assertTrue(dev.get("/isccs/home.jsp").body().contains("Development tools"));
		} finally {
			dev.stop();
		}
	}

	@Test
	public void ibmIdIsTheCallersSecurityName() {
		final Map<String, Object> session = new HashMap<String, Object>();
		// The session proxy stores only setAttribute calls in the map and answers every other call
		// with null; the request proxy answers getSession with that session.
		HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpSession.class },
				(p, m, a) -> m.getName().equals("setAttribute") ? session.put((String) a[0], a[1]) : null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getSession") ? httpSession : null);
		Subject subject = new Subject();
		subject.getPublicCredentials().add(new WSCredential("alice"));
		// Runs inside doAs so the credential added to the subject is the caller identity the
		// provider reads.
		Subject.doAs(subject, (PrivilegedAction<Void>) () -> {
			SCCSIbmIdProvider.setIBMIDCredentials(new SCUIContext(request, null));
			return null;
		});
		assertEquals("alice", session.get("CURRENT_USER_IBMID"));
	}
}
