/* Stand-in for the UI framework's authorization exception: thrown when the user lacks a
 * permission the request needs. */
package com.sterlingcommerce.ui.web.framework;

public class SCUIAuthorizationException extends SCUIException {
	private static final long serialVersionUID = 1L;

	public SCUIAuthorizationException() {
		super("Not authorized");
	}
}
