/* Stand-in for the UI framework's wizard rule interface: run when a wizard leaves a page, it
 * returns the outcome that the wizard definition maps to the next page. */
package com.sterlingcommerce.ui.web.platform.wizard;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

public interface ISCUIWizardRule {
	String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext);
}
