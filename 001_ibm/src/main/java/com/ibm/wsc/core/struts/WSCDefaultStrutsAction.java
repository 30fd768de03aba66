/*
 * Struts action that does no processing and returns the "success" result for every call.
 */
package com.ibm.wsc.core.struts;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.struts.SCUIAction;

public class WSCDefaultStrutsAction extends SCUIAction {


	protected String onExecute(SCUIContext ctx) {

		return "success";
	}
}
