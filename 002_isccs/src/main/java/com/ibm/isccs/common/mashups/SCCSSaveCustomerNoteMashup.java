/*
 * Converts note priority flags in a save request, both in the top-level NoteList and in the
 * NoteList under each customer contact, and edits the input in place.
 */
package com.ibm.isccs.common.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * 
 * Maps the HighPriority attribute of the notes to their Priority attribute.
 *
 */
public class SCCSSaveCustomerNoteMashup extends SCCSBaseMashup {

	/**
	 * The base massageInput is not called here, so the note conversion is the only change made to
	 * the input.
	 */
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eNoteList = SCXmlUtil.getChildElement(inputEl, "NoteList");
		updateNote(eNoteList);
		
		Element eCustomerContactList = SCXmlUtil.getChildElement(inputEl, "CustomerContactList");
		if (!SCUtil.isVoid(eCustomerContactList)){
			for (Element eCustomerContact : SCXmlUtil.getChildrenList(eCustomerContactList)){
				updateNote(SCXmlUtil.getChildElement(eCustomerContact, "NoteList"));
			}
		}		
		return inputEl;
	}
	
	/**
	 * A missing NoteList is tolerated, so contacts without notes are passed over.
	 */
	private void updateNote(Element eNoteList){
		if (!SCUtil.isVoid(eNoteList)){
			for (Element eNote : SCXmlUtil.getChildrenList(eNoteList)){
				// Notes without HighPriority keep their existing Priority. Otherwise a flag read
				// as true becomes Priority 1 and anything else becomes 0, and the flag is then
				// removed.
				if (eNote.hasAttribute("HighPriority")){
					if (SCXmlUtil.getBooleanAttribute(eNote, "HighPriority", false)){
						eNote.setAttribute("Priority", "1");
					} else {
						eNote.setAttribute("Priority", "0");
					}
					eNote.removeAttribute("HighPriority");
				}
			}
		}
	}

}
