/* Stand-in for the UI framework's wizard rule context: the rule's holder, and the model of each
 * of its namespaces (the controller input, in this stand-in). */
package com.sterlingcommerce.ui.web.platform.wizard;

import java.util.HashMap;
import java.util.Map;

public class SCUIWizardRuleContext {
	private final ISCUIWizardRuleHolder ruleHolder;
	private final Map<Object, Object> namespaceModelMap = new HashMap<Object, Object>();

	public SCUIWizardRuleContext(ISCUIWizardRuleHolder ruleHolder, Object model) {
		this.ruleHolder = ruleHolder;
		for (Object namespace : ruleHolder.getNamespaces())
			namespaceModelMap.put(namespace, model);
	}

	public ISCUIWizardRuleHolder getRuleHolder() {
		return ruleHolder;
	}

	public Map getNamespaceModelMap() {
		return namespaceModelMap;
	}
}
