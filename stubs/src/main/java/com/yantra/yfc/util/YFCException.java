/* Stand-in for the utility library's error: an unchecked exception carrying an error code and
 * named attributes that describe it. Written from its callers in this project. */
package com.yantra.yfc.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class YFCException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public YFCException(String errorCode) {
		super(errorCode);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/** The error code followed by the attributes, e.g. "YCD00044 {Rule=..., Organization=...}". */
	@Override
	public String getMessage() {
		return attributes.isEmpty() ? super.getMessage() : super.getMessage() + " " + attributes;
	}
}
