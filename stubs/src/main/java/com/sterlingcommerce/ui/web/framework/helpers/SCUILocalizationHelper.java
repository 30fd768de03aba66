/* Stand-in for the UI framework's localization helper: texts of the app's resource bundle in the
 * signed-in user's locale. */
package com.sterlingcommerce.ui.web.framework.helpers;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.yantra.yfc.util.YFCI18NUtils;

public class SCUILocalizationHelper {
	public static String getString(SCUIContext uiContext, String key) {
		return YFCI18NUtils.getString(key, uiContext.getUserPreferences().getLocale());
	}

	/** A value stored in the database (a status description ...), localized by the same bundle. */
	public static String getDBString(SCUIContext uiContext, String value) {
		return getString(uiContext, value);
	}
}
