/*
 * Common base for non-paginated mashups. massageInput runs the platform input processing and then
 * SCCSMashupUtils.processBaseMashupInput on the same element. massageOutput runs
 * processBaseMashupOutput before handing the element to the platform output processing.
 */
package com.ibm.isccs.common.mashups;

import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIXAPIMashup;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class SCCSBaseMashup extends SCUIXAPIMashup {
	
	Logger logger = SCUILoggerHelper.getLogger(SCCSBaseMashup.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The result of the platform call is not used; the element passed in is edited in place
		// and returned.
		super.massageInput(inputEl, mashupMetaData, uiContext);
		
		SCCSMashupUtils.processBaseMashupInput(inputEl, mashupMetaData, uiContext, logger);
		
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// The shared output processing sees the raw API output, before the platform output step.
		SCCSMashupUtils.processBaseMashupOutput(outEl);
		
		return super.massageOutput(outEl, mashupMetaData, uiContext);
	}
}
