/* Stand-in for the UI framework's platform utilities, written from their callers in this project:
 * the login page (from the app's login-page provider, else the scui-login-page parameter), the
 * signed-in user's locale, and a direct API call through the backend stand-in. */
package com.sterlingcommerce.ui.web.platform.utils;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIHostUtils;
import com.sterlingcommerce.ui.web.platform.extensions.ISCUILoginPageProvider;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APICall;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Element;

public class SCUIPlatformUtils {
	public static final String LOGIN_PAGE_PROVIDER = "scui-login-page-provider";

	public static String getLoginPage(SCUIContext uiContext) {
		ISCUILoginPageProvider provider = (ISCUILoginPageProvider) SCUIHostUtils
				.newInstance(uiContext.getServletContext().getInitParameter(LOGIN_PAGE_PROVIDER));
		if (provider == null)
			return uiContext.getServletContext().getInitParameter("scui-login-page");
		provider.init();
		return provider.getLoginPage(uiContext);
	}

	public static void changeLocaleForUser(SCUIContext uiContext, String localeCode) {
		YFCElement user = uiContext.getCurrentUser();
		if (user != null)
			user.setAttribute("Localecode", localeCode);
	}

	public static YFCElement getYFCElementFor(Element element) {
		return new YFCElement(element);
	}

	public static YFCElement invokeXAPI(APICall apiCall, YFCElement input, SCUIContext uiContext) {
		Element out = APIManager.invoke(null, apiCall.getApiName(), input == null ? null : input.getDOMNode());
		return out == null ? null : new YFCElement(out);
	}
}
