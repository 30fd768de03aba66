/* Stand-in for the platform's message-translation helper: looks the message up in the named
 * resource bundle (e.g. "resources/afc"), falls back to the message itself, and fills the
 * 1-based placeholders {1}, {2}, ... from the arguments. Written from its callers in this project. */
package com.ibm.sterling;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class G11N {

	public static String getString(String bundle, String message) {
		return getString(bundle, message, new String[0]);
	}

	public static String getString(String bundle, String message, String[] args) {
		String text = message;
		try {
			text = ResourceBundle.getBundle(bundle.replace('/', '.')).getString(message);
		} catch (MissingResourceException e) {
			// no bundle or entry: the message is its own text
		}
		for (int i = 0; args != null && i < args.length; i++) {
			text = text.replace("{" + (i + 1) + "}", String.valueOf(args[i]));
		}
		return text;
	}
}
