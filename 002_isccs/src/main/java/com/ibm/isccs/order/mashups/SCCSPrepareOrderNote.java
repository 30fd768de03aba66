/*
 * Adds a default order note to a mashup output. It reads ScreenType from the mashup's Config
 * element and asks the common_getNoteReasonCode mashup for a reason code. When a code comes back,
 * it appends a DefaultNote element carrying that code, the current user and a NoteText key.
 * Subclasses call this first through super before doing their own processing.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class SCCSPrepareOrderNote extends SCCSBaseMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		/*
		 * Adds a DefaultNote element to the output based on the screen's note reason code
		 */
		Element mashupElem = mashupMetaData.getMashupElement();
		Element config = SCXmlUtil.getChildElement(mashupElem, "Config");
		
		// Without a Config element the screen type stays empty, but the reason code mashup is
		// still invoked with it.
		String screenType = "";
		if (!SCUIUtils.isVoid(config)) {
			screenType = config.getAttribute("ScreenType");
		}
		
		
		Element screenTypeDeter = SCXmlUtil.createDocument("ScreenTypeDeter").getDocumentElement();
		screenTypeDeter.setAttribute("ScreenType",screenType);
		
		Element noteReason = (Element)SCUIMashupHelper.invokeMashup("common_getNoteReasonCode", screenTypeDeter, uiContext);
		
		if (!SCUIUtils.isVoid(noteReason)) {
		
			String reasonCode = SCXmlUtil.getAttribute(noteReason, "ReasonCode");
		
		
			if (!SCUIUtils.isVoid(reasonCode)) {
				
				Element defaultNote = SCXmlUtil.createChild(outEl, "DefaultNote");
				// NoteText is a key built by prefixing the code; for example, a reason code R1
				// becomes OrderNote_R1.
				SCXmlUtil.setAttribute(defaultNote, "NoteText", "OrderNote_"+reasonCode);
				SCXmlUtil.setAttribute(defaultNote, "ReasonCode", reasonCode);
				SCXmlUtil.setAttribute(defaultNote, "CurrentUser", uiContext.getSecurityContext().getUsername());
			}
		}
		
		return outEl;
	}
	
}
