/* Stand-in for the UI framework's controller metadata, loaded at start from
 * /WEB-INF/controllers/<name>.xml: <controllers><action path="/home" class="a.B">
 * <forward name="success" path="/home.jsp"/></action></controllers>. The *.do endpoint looks an
 * action up by its path. flushControllerMetaData empties it; the files loaded before are read
 * again at the next lookup. */
package com.sterlingcommerce.ui.web.platform.controller;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIHostUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;

public class SCUIControllerRegistry {
	private static final Map<String, Element> actions = new ConcurrentHashMap<String, Element>();
	private static final Map<String, ServletContext> loadedFiles = new ConcurrentHashMap<String, ServletContext>();

	public static void loadControllerMetaData(ServletContext context, String name) {
		String path = "/WEB-INF/controllers/" + name + ".xml";
		for (Element action : SCXmlUtil.getChildren(SCUIHostUtils.readXml(context, path, "controller_file_not_found"), "action"))
			actions.put(action.getAttribute("path"), action);
		loadedFiles.put(name, context);
	}

	public static int getActionCount() {
		return actions.size();
	}

	public static void flushControllerMetaData(SCUIContext uiContext) {
		actions.clear();
	}

	public static Element getAction(String path) {
		if (actions.isEmpty())
			for (Map.Entry<String, ServletContext> file : loadedFiles.entrySet())
				loadControllerMetaData(file.getValue(), file.getKey());
		return actions.get(path);
	}
}
