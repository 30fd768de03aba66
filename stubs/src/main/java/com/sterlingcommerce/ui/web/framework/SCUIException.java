/* Stand-in for the UI framework's exception, written from its callers in this project: a message
 * plus named attributes (such as filePath), which the request endpoints answer with. */
package com.sterlingcommerce.ui.web.framework;

import java.util.LinkedHashMap;
import java.util.Map;

public class SCUIException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public SCUIException(String message) {
		super(message);
	}

	public SCUIException(String message, Throwable cause) {
		super(message, cause);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public String getExceptionString() {
		return getMessage() + (attributes.isEmpty() ? "" : " " + attributes);
	}
}
