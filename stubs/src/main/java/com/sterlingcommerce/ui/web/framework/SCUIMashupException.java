/* Stand-in for the UI framework's mashup exception. */
package com.sterlingcommerce.ui.web.framework;

public class SCUIMashupException extends SCUIException {
	private static final long serialVersionUID = 1L;

	public SCUIMashupException(String message) {
		super(message);
	}
}
