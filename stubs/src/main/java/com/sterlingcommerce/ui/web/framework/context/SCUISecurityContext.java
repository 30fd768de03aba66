/* Stand-in for the UI framework's security context: the login id and name of the signed-in
 * user, read from the user record in the session. */
package com.sterlingcommerce.ui.web.framework.context;

import com.yantra.yfc.dom.YFCElement;

public class SCUISecurityContext {
	private final YFCElement user;

	SCUISecurityContext(YFCElement user) {
		this.user = user;
	}

	public String getLoginId() {
		return user == null ? null : user.getAttribute("Loginid");
	}

	public String getUsername() {
		return user == null ? null : user.getAttribute("Username");
	}
}
