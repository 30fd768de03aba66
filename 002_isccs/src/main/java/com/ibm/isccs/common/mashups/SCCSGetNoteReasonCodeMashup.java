/*
 * Finds the NoteReasons entry in the mashup Config whose ScreenType equals the request's
 * ScreenType and returns that element itself, or null.
 */
package com.ibm.isccs.common.mashups;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * 
 * =================================================================================
 * SCCSGetNoteReasonCodeMashup.java
 * =================================================================================
 * Purpose: Returns the NoteReasons entry of the mashup Config whose
 * ScreenType matches the ScreenType of the input, or null if none matches.
 * =================================================================================
 * 
 */

public class SCCSGetNoteReasonCodeMashup implements ISCUIMashup {

	public Object execute(Object input, SCUIMashupMetaData mashup,
			SCUIContext ctx) {

		// The input is cast to Element, so input of any other type fails here.
		String inputScreenType = SCXmlUtil.getAttribute((Element) input, "ScreenType");

		if (!SCUIUtils.isVoid(inputScreenType)) {
			Element mashupElem = mashup.getMashupElement();
			Element config = SCXmlUtil.getChildElement(mashupElem, "Config");

			if (!SCUIUtils.isVoid(config)) {
				Element noteReasons = SCXmlUtil.getChildElement(config,
						"NoteReasons");

				if (!SCUIUtils.isVoid(noteReasons)) {
					Iterator<Element> noteReasonIter = SCXmlUtil.getChildren(noteReasons);
					
					// The first matching entry is returned; later entries with the same ScreenType
					// are never reached.
					while (noteReasonIter.hasNext()) {
						Element noteReason = noteReasonIter.next();
						String screenType = noteReason.getAttribute("ScreenType");
						
						if (inputScreenType.equals(screenType)) {
							return noteReason;
						}						
					}
				}
			}
		}

		// Reached when ScreenType is empty, Config or NoteReasons is missing, or no entry matches.
		return null;
	}
}
