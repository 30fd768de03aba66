/* Stand-in for the UI framework's holder of a wizard rule: the namespaces of its models. */
package com.sterlingcommerce.ui.web.platform.wizard;

import java.util.ArrayList;

public interface ISCUIWizardRuleHolder {
	ArrayList getNamespaces();
}
