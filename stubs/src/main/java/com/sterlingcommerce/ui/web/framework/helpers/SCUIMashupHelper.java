/* Stand-in for the UI framework's mashup registry and pipeline, written from its callers in this
 * project. loadMashupXml registers the <mashup> definitions of a /mashups file; invokeMashup finds
 * the definition by id, creates its class and runs it: an ISCUIMashup computes its own result, an
 * SCUIXAPIMashup runs massageInput, the backend call and massageOutput. flushMashups empties the
 * registry; the files loaded before are read again at the next lookup. */
package com.sterlingcommerce.ui.web.framework.helpers;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.mashup.SCUITemplateRefsHelper;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIXAPIMashup;
import com.sterlingcommerce.ui.web.framework.utils.SCUIHostUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;

public class SCUIMashupHelper {
	private static final Map<String, SCUIMashupMetaData> mashups = new ConcurrentHashMap<String, SCUIMashupMetaData>();
	private static final Map<String, ServletContext> loadedFiles = new ConcurrentHashMap<String, ServletContext>();

	public static void loadMashupXml(String path, ServletContext context) {
		for (Element mashup : SCXmlUtil.getChildren(SCUIHostUtils.readXml(context, path, "mashup_file_not_found"), "mashup")) {
			SCUITemplateRefsHelper.resolve(mashup);
			mashups.put(mashup.getAttribute("id"), new SCUIMashupMetaData(mashup));
		}
		loadedFiles.put(path, context);
	}

	public static int getMashupCount() {
		return mashups.size();
	}

	public static void flushMashups(SCUIContext uiContext) {
		mashups.clear();
	}

	public static SCUIMashupMetaData getMashupMetaData(String mashupId) {
		if (mashups.isEmpty()) {
			for (Map.Entry<String, ServletContext> file : loadedFiles.entrySet())
				loadMashupXml(file.getKey(), file.getValue());
		}
		SCUIMashupMetaData metaData = mashups.get(mashupId);
		if (metaData == null)
			throw new SCUIMashupException("Mashup not found: " + mashupId);
		return metaData;
	}

	public static Object invokeMashup(String mashupId, Object input, SCUIContext uiContext) {
		SCUIMashupMetaData metaData = getMashupMetaData(mashupId);
		Object mashup;
		try {
			String className = metaData.getMashupClass().isEmpty() ? SCUIXAPIMashup.class.getName() : metaData.getMashupClass();
			mashup = Class.forName(className, true, Thread.currentThread().getContextClassLoader())
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SCUIMashupException("Cannot create mashup class " + metaData.getMashupClass() + ": " + e);
		}
		if (mashup instanceof ISCUIMashup)
			return ((ISCUIMashup) mashup).execute(input, metaData, uiContext);
		return ((SCUIXAPIMashup) mashup).execute(input, metaData, uiContext);
	}
}
