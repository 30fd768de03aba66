/*
 * After the base class handles the request input, the shared order-by processing is applied to it,
 * and the same input element is returned.
 */
package com.ibm.isccs.common.mashups;

import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSOrderByAPIMashup extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		SCCSMashupUtils.processOrderBy(inputEl);
		return inputEl;
	}
}
