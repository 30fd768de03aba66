/* Stand-in for the UI framework's struts-style action: the *.do endpoint runs onExecute and
 * forwards to the page that the controller metadata maps to its result. */
package com.sterlingcommerce.ui.web.platform.struts;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

public abstract class SCUIAction {
	protected abstract String onExecute(SCUIContext uiContext);

	public String execute(SCUIContext uiContext) {
		return onExecute(uiContext);
	}
}
