/* Stand-in for the UI framework's mashup security settings: the mode is the context parameter
 * scui-mashup-security-mode (NONE, DEBUG ...), or null when it is not set. */
package com.sterlingcommerce.ui.web.framework.helpers;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

public class SCUIXAPIMashupSecurityHelper {
	public static String getMashupSecurityMode(SCUIContext uiContext) {
		return uiContext.getServletContext().getInitParameter("scui-mashup-security-mode");
	}
}
