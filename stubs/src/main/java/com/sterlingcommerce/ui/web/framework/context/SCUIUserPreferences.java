/* Stand-in for the UI framework's user preferences: the locale of the signed-in user (its
 * Localecode), else the default locale. */
package com.sterlingcommerce.ui.web.framework.context;

import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCLocale;

public class SCUIUserPreferences {
	private final YFCElement user;

	SCUIUserPreferences(YFCElement user) {
		this.user = user;
	}

	public YFCLocale getLocale() {
		String code = user == null ? null : user.getAttribute("Localecode");
		return code == null || code.isEmpty() ? YFCLocale.getDefaultLocale() : YFCLocale.getYFCLocale(code);
	}
}
