/*
 * Rewrites the lines in place before the order update. The first Instruction of each line that has
 * InstructionText is typed GIFT. Lines whose GiftFlag is "N" have gift wrap turned off, MarkForKey
 * set to a single space, the PersonInfoMarkFor child removed, and that instruction marked REMOVE.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * 
 *
 * This class is used to save the gift instructions on the order lines.
 *
 */

public class SCCSGiftOptionsLinesUpdateOrderMashup extends SCCSBaseMashup {

	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		super.massageInput(inputEl,mashupMetaData,uiContext);
		Element	orderLineList = SCXmlUtil.getChildElement(inputEl, "OrderLines");
		ArrayList<Element> orderLines = SCXmlUtil.getChildren(orderLineList, "OrderLine");
		
		if (!SCUtil.isVoid(orderLines)) {
			for (Element orderLine : orderLines) {
				// Only the first Instruction under Instructions is handled. Any later instructions
				// on the line pass through unchanged.
				Element instructionsList = SCXmlUtil.getChildElement(orderLine, "Instructions");
				if (!SCUtil.isVoid(instructionsList)) {
					Element instructionElem = SCXmlUtil.getChildElement(instructionsList, "Instruction");
					if (!SCUtil.isVoid(instructionElem) && instructionElem.hasAttribute("InstructionText")) {
							instructionElem.setAttribute("InstructionType", "GIFT");
						}
					}
				String giftFlag = SCXmlUtil.getAttribute(orderLine, "GiftFlag");
				// Lines with no GiftFlag, or any value other than "N", keep their gift wrap,
				// mark-for data and instructions.
				if("N".equals(giftFlag)){
					orderLine.setAttribute("GiftWrap", "N");
					orderLine.setAttribute("MarkForKey", " ");
				
					// Removing the child stops the update from sending a mark-for address that the
					// blank MarkForKey above would contradict.
					Element personInfoMarkFor = SCXmlUtil.getChildElement(orderLine, "PersonInfoMarkFor");
					if(!SCUtil.isVoid(personInfoMarkFor)){
						orderLine.removeChild(personInfoMarkFor);
					}
				
					Element instructions = SCXmlUtil.getChildElement(orderLine, "Instructions");
					if(!SCUtil.isVoid(instructions)){
						Element instruction = SCXmlUtil.getChildElement(instructions, "Instruction");
						// Instructions without InstructionText are left alone, so the update has
						// nothing to remove for them.
						if (!SCUtil.isVoid(instruction) && instruction.hasAttribute("InstructionText")) {
								instruction.setAttribute("InstructionType", "GIFT");
								instruction.setAttribute("Action", "REMOVE");
							}
					}
					
				}
			}	
		}
		return inputEl;
	}
	
	
}
