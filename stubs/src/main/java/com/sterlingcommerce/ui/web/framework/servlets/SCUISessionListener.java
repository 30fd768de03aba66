/* Part of the UI framework stand-in (the host): when a session ends it tells the app's
 * post-authentication and login-page providers (context parameters
 * scui-post-authentication-provider and scui-login-page-provider). */
package com.sterlingcommerce.ui.web.framework.servlets;

import com.sterlingcommerce.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.sterlingcommerce.ui.web.framework.utils.SCUIHostUtils;
import com.sterlingcommerce.ui.web.platform.extensions.ISCUILoginPageProvider;
import com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SCUISessionListener implements HttpSessionListener {

	@Override
	public void sessionCreated(HttpSessionEvent event) {
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		ServletContext context = event.getSession().getServletContext();
		Object postAuth = SCUIHostUtils.newInstance(context.getInitParameter("scui-post-authentication-provider"));
		if (postAuth != null)
			((ISCUIPostAuthenticationProvider) postAuth).sessionDestroyed(event);
		Object loginPage = SCUIHostUtils.newInstance(context.getInitParameter(SCUIPlatformUtils.LOGIN_PAGE_PROVIDER));
		if (loginPage != null)
			((ISCUILoginPageProvider) loginPage).sessionDestroyed(event);
	}
}
