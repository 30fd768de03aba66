/* Stand-in for the application server's registry of components that the log console traces. */
package com.yantra.ycp.sys.admin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class YantraServer {
	private static final Set<String> traceableComponents = ConcurrentHashMap.newKeySet();

	public static void addTraceableComponentsForWUFConsole(String component) {
		traceableComponents.add(component);
	}

	public static Set<String> getTraceableComponents() {
		return traceableComponents;
	}
}
