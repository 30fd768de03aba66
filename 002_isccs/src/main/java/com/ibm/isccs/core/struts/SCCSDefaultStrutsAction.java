/*
 * A Struts action that ignores the UI context and always returns the "success" result.
 */
package com.ibm.isccs.core.struts;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.struts.SCUIAction;

public class SCCSDefaultStrutsAction extends SCUIAction
{
   protected String onExecute(SCUIContext uiContext)
   {      	 
		return "success";
   }
}
