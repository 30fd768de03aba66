/*
 * Moves a request's top-level Notes onto a new OrderLine that carries the request's OrderLineKey,
 * when no line under OrderLines has that key yet. Input with no OrderLineKey is returned
 * unchanged. When a matching line already exists, nothing is moved.
 */
package com.ibm.isccs.common.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * Set the notes element into the proper orderline.
 *
 */
public class SCCSSaveNoteMashup extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (SCUtil.isVoid(inputEl) || SCUtil.isVoid(inputEl.getAttribute("OrderLineKey"))){
			return inputEl;
		}
		Element eOrderLines = SCXmlUtil.getChildElement(inputEl, "OrderLines", true);
		Element eSelectedLine = null;
		// The loop does not stop at the first match, so if several lines share the key, the last
		// one is selected.
		for (Element eOrderLine : SCXmlUtil.getChildrenList(eOrderLines)){
			if (SCUtil.equals(eOrderLine.getAttribute("OrderLineKey"), inputEl.getAttribute("OrderLineKey"))){
				eSelectedLine = eOrderLine;
			}
		}
		
		// A matching line is created only when none exists.
		if (SCUtil.isVoid(eSelectedLine)){
			eSelectedLine = SCXmlUtil.createChild(eOrderLines, "OrderLine");
			eSelectedLine.setAttribute("OrderLineKey", inputEl.getAttribute("OrderLineKey"));
			// With no Notes to attach, the whole OrderLines element is detached from the request,
			// together with any lines it already held.
			if (SCUtil.isVoid(SCXmlUtil.getChildElement(inputEl, "Notes"))){
				if (!SCUtil.isVoid(eSelectedLine)){
					inputEl.removeChild(eOrderLines);
				}
				
			} else {
				Element eNotes = SCXmlUtil.getChildElement(inputEl, "Notes");
				// The Notes are copied under the new line and then removed from the root, so they
				// are sent only at line level.
				SCXmlUtil.importElement(eSelectedLine, eNotes);
				inputEl.removeChild(eNotes);
			}
			
		}
		return inputEl;
	}

}
