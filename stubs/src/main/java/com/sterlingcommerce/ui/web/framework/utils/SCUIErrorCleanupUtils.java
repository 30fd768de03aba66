/* Stand-in for the UI framework's error cleanup: only the whitelisted attributes of an exception
 * are passed on to the client. */
package com.sterlingcommerce.ui.web.framework.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SCUIErrorCleanupUtils {
	private static final Set<String> allowed = ConcurrentHashMap.newKeySet();

	public static void addAllowedAttribute(String name) {
		allowed.add(name);
	}

	public static int getAllowedAttributeCount() {
		return allowed.size();
	}

	public static Map<String, String> cleanAttributes(Map<String, String> attributes) {
		Map<String, String> kept = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : attributes.entrySet())
			if (allowed.contains(e.getKey()))
				kept.put(e.getKey(), e.getValue());
		return kept;
	}
}
