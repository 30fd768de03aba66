/* Stand-in for the UI framework's authorization check: a user has the resource permissions that
 * the sign-in stand-in read from the user's record into the session. */
package com.sterlingcommerce.ui.web.framework.helpers;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

import java.util.Set;

import javax.servlet.http.HttpSession;

public class SCUIAuthorizationHelper {
	public static final String PERMISSIONS = "scuiPermissions";

	public static boolean hasPermission(SCUIContext uiContext, String resourceId) {
		HttpSession session = uiContext.getRequest().getSession(false);
		Set<?> permissions = session == null ? null : (Set<?>) session.getAttribute(PERMISSIONS);
		return permissions != null && permissions.contains(resourceId);
	}
}
