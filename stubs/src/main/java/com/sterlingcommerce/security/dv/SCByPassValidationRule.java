/* Stand-in for the input-validation library's bypass rule: the value is not checked against a
 * pattern, only made safe for HTML by encoding its special characters. */
package com.sterlingcommerce.security.dv;

public class SCByPassValidationRule {
	public String getValidInput(String context, String input) throws SCValidationException {
		if (input == null)
			return null;
		StringBuilder out = new StringBuilder(input.length());
		for (char c : input.toCharArray()) {
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#x27;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
