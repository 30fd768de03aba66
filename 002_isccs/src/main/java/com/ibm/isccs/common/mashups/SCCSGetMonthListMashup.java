/*
 * Gives this mashup a default input element when none is supplied, then runs the base class's
 * input handling.
 */
package com.ibm.isccs.common.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSGetMonthListMashup extends SCCSBaseMashup {

    @Override
    public Element  massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
     	// A void input is replaced with an empty CommonCode root element.
     	if (SCUtil.isVoid(inputEl))
        {
    		inputEl = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
        	
        }
        super.massageInput(inputEl, mashupMetaData, uiContext);
        // This returns the element given to the base class, so only the base class's in-place
        // changes to it carry through.
        return inputEl;
    }
    
}
