/* Stand-in for the UI framework's registry of presentation data converters, keyed by attribute
 * name; the highest priority registered for an attribute wins. */
package com.sterlingcommerce.ui.web.framework.helpers;

import com.sterlingcommerce.ui.web.framework.presentation.data.SCUIDBLocalizedDataConvertor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

public class SCUIPresentationDataConversionHelper {
	private static final Map<String, Integer> priorities = new ConcurrentHashMap<String, Integer>();
	private static final Map<String, SCUIDBLocalizedDataConvertor> convertors = new ConcurrentHashMap<String, SCUIDBLocalizedDataConvertor>();

	public static void registerConvertor(String attrName, SCUIDBLocalizedDataConvertor convertor, int priority,
			ServletContext servletContext) {
		Integer current = priorities.get(attrName);
		if (current == null || priority >= current) {
			priorities.put(attrName, priority);
			convertors.put(attrName, convertor);
		}
	}

	public static int getConvertorCount() {
		return convertors.size();
	}
}
