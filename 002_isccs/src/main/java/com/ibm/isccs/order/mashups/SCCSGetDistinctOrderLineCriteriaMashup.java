package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * This class is used get the output of 'getDistinctOrderLineCriteria' API and extract
 * the DistinctOrderLineList element from the output
 *
 */
public class SCCSGetDistinctOrderLineCriteriaMashup extends SCCSBaseMashup {

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Only the child is returned, so the screen gets the distinct line list as its root.
		return SCXmlUtil.getChildElement(outEl,"DistinctOrderLineList", true);
	}

	
	
	
}
