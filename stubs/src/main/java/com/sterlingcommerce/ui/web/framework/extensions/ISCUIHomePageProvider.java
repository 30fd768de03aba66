/* Stand-in for the UI framework's home-page provider interface, asked for the page after sign-in. */
package com.sterlingcommerce.ui.web.framework.extensions;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

public interface ISCUIHomePageProvider {
	String getHomePagePath(SCUIContext context);
}
