/* Stand-in for the input-validation library's exception: a request value failed its rule. */
package com.sterlingcommerce.security.dv;

public class SCValidationException extends Exception {
	private static final long serialVersionUID = 1L;
}
