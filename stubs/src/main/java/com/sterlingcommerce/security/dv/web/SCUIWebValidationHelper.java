/* Stand-in for the input-validation library's web helper: one instance per web application,
 * created at start by the app's adapter initializer servlet. It reads the app's validation
 * settings, /WEB-INF/validation.xml: <validation><parameter name="EnterpriseCode" rule="a.Rule"/>
 * </validation>, and gives each request value so named through its rule (the rule validates it
 * and hands back the value to use); other values pass as they are. */
package com.sterlingcommerce.security.dv.web;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.security.dv.SCByPassValidationRule;
import com.sterlingcommerce.security.dv.SCValidationException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;

public class SCUIWebValidationHelper {
	static final String ATTRIBUTE = SCUIWebValidationHelper.class.getName();
	private final Map<String, SCByPassValidationRule> rules = new HashMap<String, SCByPassValidationRule>();

	public static synchronized SCUIWebValidationHelper getInstanceFor(ServletContext context, ClassLoader loader) {
		SCUIWebValidationHelper helper = (SCUIWebValidationHelper) context.getAttribute(ATTRIBUTE);
		if (helper == null) {
			helper = new SCUIWebValidationHelper();
			InputStream in = context.getResourceAsStream("/WEB-INF/validation.xml");
			if (in != null)
				for (Element p : SCXmlUtil.getChildren(SCXmlUtil.createFromStream(in).getDocumentElement(), "parameter")) {
					try {
						helper.rules.put(p.getAttribute("name"), (SCByPassValidationRule) Class
								.forName(p.getAttribute("rule"), true, loader).getDeclaredConstructor().newInstance());
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException("Cannot create validation rule " + p.getAttribute("rule"), e);
					}
				}
			context.setAttribute(ATTRIBUTE, helper);
		}
		return helper;
	}

	public String getValidInput(String name, String value) throws SCValidationException {
		SCByPassValidationRule rule = rules.get(name);
		return rule == null ? value : rule.getValidInput(name, value);
	}
}
