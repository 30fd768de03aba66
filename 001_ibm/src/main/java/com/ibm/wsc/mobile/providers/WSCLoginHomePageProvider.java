/*
 * Picks the home page after login: when the request's login type parameter is the mobile value,
 * the page comes from a servlet context init parameter; otherwise, or when that parameter is
 * empty, null is returned.
 */
package com.ibm.wsc.mobile.providers;

import com.ibm.wsc.core.WSCConstants;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIHomePageProvider;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

public class WSCLoginHomePageProvider implements ISCUIHomePageProvider {

	@Override
	public String getHomePagePath(SCUIContext context) {
		// Check the login type to find out whether the mobile home page is requested
		String loginType = context.getRequest().getParameter(WSCConstants.LOGIN_TYPE);
		if (WSCConstants.LOGIN_TYPE_MOBILE.equals(loginType)) {
			String landingPage = context.getServletContext().getInitParameter
			          (WSCConstants.MOBILE_LOGIN_HOME_PAGE_CONTEXT_PARAMETER);
			if (!SCUIUtils.isVoid(landingPage)) {
				return landingPage;
			}
		}
		return null;
	}

}
