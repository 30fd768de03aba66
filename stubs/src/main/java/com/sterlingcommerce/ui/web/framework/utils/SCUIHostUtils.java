/* Part of the UI framework stand-in (the host): the steps its registries and endpoints share,
 * reading a metadata file of the web application and creating a class that one names. */
package com.sterlingcommerce.ui.web.framework.utils;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIException;

import java.io.InputStream;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;

public class SCUIHostUtils {

	/** The root element of the web application's file at path; a missing file throws errorKey. */
	public static Element readXml(ServletContext context, String path, String errorKey) {
		InputStream in = context.getResourceAsStream(path);
		if (in == null) {
			SCUIException ex = new SCUIException(errorKey);
			ex.setAttribute("filePath", path);
			throw ex;
		}
		return SCXmlUtil.createFromStream(in).getDocumentElement();
	}

	/** A new instance of the class named, or null when no class is named. */
	public static Object newInstance(String className) {
		if (className == null || className.isEmpty())
			return null;
		try {
			return Class.forName(className, true, Thread.currentThread().getContextClassLoader())
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SCUIException("Cannot create " + className, e);
		}
	}
}
