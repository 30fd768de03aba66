/* Stand-in for the UI framework's wizard utilities: a rule may cancel the wizard's Next, which the
 * wizard endpoint reports. */
package com.sterlingcommerce.ui.web.platform.utils;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

public class SCUIWizardUtils {
	public static final String CANCEL_NEXT = "scWizardCancelNext";

	public static void cancelNextForWizard(SCUIContext uiContext) {
		uiContext.setAttribute(CANCEL_NEXT, Boolean.TRUE);
	}
}
