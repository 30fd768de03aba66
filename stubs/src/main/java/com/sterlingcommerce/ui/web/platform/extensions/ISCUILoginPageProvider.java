/* Stand-in for the UI framework's login-page provider interface. */
package com.sterlingcommerce.ui.web.platform.extensions;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

import javax.servlet.http.HttpSessionEvent;

public interface ISCUILoginPageProvider {
	void init();

	String getLoginPage(SCUIContext context);

	void sessionDestroyed(HttpSessionEvent sessionEvent);
}
