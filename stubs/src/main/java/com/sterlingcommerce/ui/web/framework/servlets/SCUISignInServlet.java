/* Part of the UI framework stand-in (the host): a plain sign-in, with no real authentication.
 * POST /signin with the login form (UserId and the app's other fields) asks the backend stand-in
 * for the user's record (API getUserHierarchy, input <User Loginid=".."/>) and the record of the
 * user's organization (API getOrganizationHierarchy, input <Organization OrganizationCode=
 * "(the user's OrganizationKey)"/>), and puts into a new session the user (CurrentUser) and the
 * organization (CurrentOrganization) as YFCElements, and the user's permissions: the ResourceId of
 * every Resource element in the user's record. It then runs the app's post-authentication
 * provider (context parameter scui-post-authentication-provider) and answers
 * <SignIn Status="ok" HomePage=".."/>, the page from the home-page provider (scui-home-page-provider)
 * or else the scui-home-page parameter; when the provider refuses, it answers status 401 with
 * <SignIn Status="failed" ErrorMessage=".." ForwardURL=".."/>. GET /signin answers the login
 * page, <LoginPage Path=".."/>. */
package com.sterlingcommerce.ui.web.framework.servlets;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIHostUtils;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIHomePageProvider;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.security.SCUISecurityResponse;
import com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SCUISignInServlet extends SCUIEndpointServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			Element page = SCXmlUtil.createDocument("LoginPage").getDocumentElement();
			String path = SCUIPlatformUtils.getLoginPage(new SCUIContext(request, response));
			page.setAttribute("Path", path == null ? "" : path);
			writeXml(response, HttpServletResponse.SC_OK, page);
		} catch (RuntimeException e) {
			writeError(response, e);
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			HttpSession old = request.getSession(false);
			if (old != null)
				old.invalidate();
			HttpSession session = request.getSession(true);
			Element user = SCXmlUtil.createDocument("User").getDocumentElement();
			user.setAttribute("Loginid", request.getParameter("UserId"));
			user = APIManager.invoke(null, "getUserHierarchy", user);
			Element org = SCXmlUtil.createDocument("Organization").getDocumentElement();
			org.setAttribute("OrganizationCode", user.getAttribute("OrganizationKey"));
			org = APIManager.invoke(null, "getOrganizationHierarchy", org);
			Set<String> permissions = new HashSet<String>();
			NodeList resources = user.getElementsByTagName("Resource");
			for (int i = 0; i < resources.getLength(); i++)
				permissions.add(((Element) resources.item(i)).getAttribute("ResourceId"));
			session.setAttribute("CurrentUser", new YFCElement(user));
			session.setAttribute("CurrentOrganization", new YFCElement(org));
			session.setAttribute(SCUIAuthorizationHelper.PERMISSIONS, permissions);

			SCUIContext uiContext = new SCUIContext(request, response);
			SCUISecurityResponse securityResponse = new SCUISecurityResponse();
			request.setAttribute("SCUI_SECURITY_RESPONSE", securityResponse);
			ISCUIPostAuthenticationProvider provider = (ISCUIPostAuthenticationProvider) SCUIHostUtils
					.newInstance(getServletContext().getInitParameter("scui-post-authentication-provider"));
			if (provider != null) {
				provider.init();
				securityResponse = provider.postAuthenticate(uiContext);
			}
			Element result = SCXmlUtil.createDocument("SignIn").getDocumentElement();
			if (!securityResponse.getReturnStatus()) {
				session.invalidate();
				result.setAttribute("Status", "failed");
				result.setAttribute("ErrorMessage", securityResponse.getErrorMessage());
				if (securityResponse.getForwardURL() != null)
					result.setAttribute("ForwardURL", securityResponse.getForwardURL());
				writeXml(response, HttpServletResponse.SC_UNAUTHORIZED, result);
				return;
			}
			ISCUIHomePageProvider homePageProvider = (ISCUIHomePageProvider) SCUIHostUtils
					.newInstance(getServletContext().getInitParameter("scui-home-page-provider"));
			String homePage = homePageProvider == null ? null : homePageProvider.getHomePagePath(uiContext);
			if (homePage == null)
				homePage = getServletContext().getInitParameter("scui-home-page");
			result.setAttribute("Status", "ok");
			result.setAttribute("HomePage", homePage);
			writeXml(response, HttpServletResponse.SC_OK, result);
		} catch (RuntimeException e) {
			writeError(response, e);
		}
	}
}
