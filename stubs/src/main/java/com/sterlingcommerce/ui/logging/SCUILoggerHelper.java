/* Stand-in for the UI framework's logger factory: hands out slf4j loggers, written from its
 * callers in this project. */
package com.sterlingcommerce.ui.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SCUILoggerHelper {

	public static Logger getLogger(String name) {
		return LoggerFactory.getLogger(name);
	}
}
