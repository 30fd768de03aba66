/* Stand-in for the UI framework's additional data provider interface: called on each element of a
 * mashup's output that the app's data-provider file registers it for. */
package com.sterlingcommerce.ui.web.platform.handlers;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

import org.w3c.dom.Element;

public interface ISCUIAdditionalDataProvider {
	void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement);
}
