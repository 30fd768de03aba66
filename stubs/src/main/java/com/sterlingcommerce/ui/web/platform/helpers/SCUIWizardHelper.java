/* Stand-in for the UI framework's wizard registry, filled at start from the /wizardxmls files:
 * <wizards><wizard id="w"><rule id="r" class="a.B" namespaces="n1,n2"><outcome value="Yes" page="P"/>
 * </rule></wizard></wizards>. runRule runs a rule of a definition, with the controller input as
 * the model of its namespaces, and gives its outcome. flushWizards empties the registry; the files
 * loaded before are read again at the next lookup. */
package com.sterlingcommerce.ui.web.platform.helpers;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRuleHolder;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIHostUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;

public class SCUIWizardHelper {
	private static final Map<String, Element> wizards = new ConcurrentHashMap<String, Element>();
	private static final Map<String, ServletContext> loadedFiles = new ConcurrentHashMap<String, ServletContext>();

	public static void loadWizardXml(String path, ServletContext context) {
		for (Element wizard : SCXmlUtil.getChildren(SCUIHostUtils.readXml(context, path, "wizard_file_not_found"), "wizard"))
			wizards.put(wizard.getAttribute("id"), wizard);
		loadedFiles.put(path, context);
	}

	public static int getWizardCount() {
		return wizards.size();
	}

	public static void flushWizards(SCUIContext uiContext) {
		wizards.clear();
	}

	/** The rule's element of a wizard definition, with its outcome elements. */
	public static Element getRule(String wizardId, String ruleId) {
		if (wizards.isEmpty())
			for (Map.Entry<String, ServletContext> file : loadedFiles.entrySet())
				loadWizardXml(file.getKey(), file.getValue());
		Element wizard = wizards.get(wizardId);
		if (wizard != null)
			for (Element rule : SCXmlUtil.getChildren(wizard, "rule"))
				if (rule.getAttribute("id").equals(ruleId))
					return rule;
		throw new SCUIException("Wizard rule not found: " + wizardId + "/" + ruleId);
	}

	public static String runRule(Element rule, Object model, SCUIContext uiContext) {
		final ArrayList<String> namespaces = new ArrayList<String>();
		if (!rule.getAttribute("namespaces").isEmpty())
			namespaces.addAll(Arrays.asList(rule.getAttribute("namespaces").split(",")));
		ISCUIWizardRuleHolder holder = new ISCUIWizardRuleHolder() {
			public ArrayList getNamespaces() {
				return namespaces;
			}
		};
		ISCUIWizardRule instance = (ISCUIWizardRule) SCUIHostUtils.newInstance(rule.getAttribute("class"));
		return instance.execute(new SCUIWizardRuleContext(holder, model), uiContext);
	}
}
