/* Stand-in for the input-validation library's web helper: one instance per web application,
 * created at start by the app's adapter initializer servlet. */
package com.sterlingcommerce.security.dv.web;

import javax.servlet.ServletContext;

public class SCUIWebValidationHelper {
	private static final String ATTRIBUTE = SCUIWebValidationHelper.class.getName();

	public static SCUIWebValidationHelper getInstanceFor(ServletContext context, ClassLoader loader) {
		SCUIWebValidationHelper helper = (SCUIWebValidationHelper) context.getAttribute(ATTRIBUTE);
		if (helper == null) {
			helper = new SCUIWebValidationHelper();
			context.setAttribute(ATTRIBUTE, helper);
		}
		return helper;
	}
}
