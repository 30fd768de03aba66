/*
 * Picks the login page to show. A mobile login page, read from a servlet context init parameter,
 * is returned when the login type (from the session or the request) is mobile, or when the request
 * URI starts with the context path plus /wsc/mobile/. Otherwise the scui-login-page init parameter
 * is returned.
 */
package com.ibm.wsc.mobile.providers;

import com.ibm.wsc.core.WSCConstants;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.extensions.ISCUILoginPageProvider;

import javax.servlet.http.HttpSessionEvent;

public class WSCLoginPageProvider implements ISCUILoginPageProvider {

	@Override
	public void init() {
	}

	@Override
	public String getLoginPage(SCUIContext context) {
		String loginType = null;
		
		// Check session for login type information.
		if (context.getRequest().getSession(false) != null) {
			// getSession(false) does not create a session. A login type stored in the session
			// wins; the request parameter is read only when the session holds none.
			loginType = (String) context.getRequest().getSession(false).getAttribute(WSCConstants.LOGIN_TYPE);
		}
		if (SCUIUtils.isVoid(loginType)) {
			// Login type not found in session. Check request parameter
			loginType = context.getRequest().getParameter(WSCConstants.LOGIN_TYPE);
		}
		if (WSCConstants.LOGIN_TYPE_MOBILE.equals(loginType)) {
			String landingPage = context.getServletContext().getInitParameter
		          (WSCConstants.MOBILE_LOGIN_PAGE_CONTEXT_PARAMETER);
			if (!SCUIUtils.isVoid(landingPage)) {
				return landingPage;
			}
		}

		// Check if this is a request for mobile
		String path = context.getRequest().getRequestURI();
		String mobileContext = context.getRequest().getContextPath() + "/wsc/mobile/";
		if (path.startsWith(mobileContext)) {
			String landingPage = context.getServletContext().getInitParameter
			          (WSCConstants.MOBILE_LOGIN_PAGE_CONTEXT_PARAMETER);
				if (!SCUIUtils.isVoid(landingPage)) {
					return landingPage;
				}			
		}
		return context.getServletContext().getInitParameter("scui-login-page");
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent sessionEvent) {
	}

}
