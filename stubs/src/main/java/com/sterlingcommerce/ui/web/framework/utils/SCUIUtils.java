/* Stand-in for the UI framework's utility class: void/equality/flag checks, extension paths and
 * stack traces as text, written from its callers in this project. */
package com.sterlingcommerce.ui.web.framework.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.sterlingcommerce.baseutil.SCUtil;

public class SCUIUtils {

	public static boolean isVoid(Object o) {
		return SCUtil.isVoid(o);
	}

	public static boolean equals(Object a, Object b) {
		return SCUtil.equals(a, b);
	}

	/** "Y", "true" and "yes" (any case) are true. */
	public static boolean isTrue(String value) {
		return value != null && ("Y".equalsIgnoreCase(value.trim()) || "true".equalsIgnoreCase(value.trim())
				|| "yes".equalsIgnoreCase(value.trim()));
	}

	/**
	 * The web resource path with its extension override: "/extn" + path when that resource exists
	 * in the web application, else the path itself.
	 */
	public static String getExtendedPath(com.sterlingcommerce.ui.web.framework.context.SCUIContext context,
			String path) {
		String extn = "/extn" + (path.startsWith("/") ? path : "/" + path);
		try {
			if (context != null && context.getServletContext().getResource(extn) != null) {
				return extn;
			}
		} catch (java.net.MalformedURLException e) {
			// not a valid resource path: keep the original
		}
		return path;
	}

	/** The throwable's stack trace as text. */
	public static String getExceptionAsString(Throwable t) {
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		return w.toString();
	}
}
