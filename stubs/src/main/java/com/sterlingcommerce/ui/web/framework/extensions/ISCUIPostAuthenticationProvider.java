/* Stand-in for the UI framework's post-authentication provider interface, run after sign-in. */
package com.sterlingcommerce.ui.web.framework.extensions;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.security.SCUISecurityResponse;

import javax.servlet.http.HttpSessionEvent;

public interface ISCUIPostAuthenticationProvider {
	void init();

	SCUISecurityResponse postAuthenticate(SCUIContext uiContext);

	void sessionDestroyed(HttpSessionEvent sessionEvent);
}
