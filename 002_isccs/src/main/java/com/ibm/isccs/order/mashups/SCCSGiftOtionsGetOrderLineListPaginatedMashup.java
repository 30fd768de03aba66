package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This SCCSGiftOtionsGetOrderLineListPaginatedMashup mashup has been implemented to keep only the relevant Instructions of an order line element.
 *
 */

public class SCCSGiftOtionsGetOrderLineListPaginatedMashup extends
		SCCSBasePaginatedMashup {

	/**
	 * Method which overrides to massageAPIOutput to remove the non-relevant Instructions from an order line element.
	 *
	 * @param apiOutput
	 *            The API output.
	 * @param mashupMetaData
	 *            SCUIMashupMetaData
	 * @param uiContext
	 *            SCUIContext
	 */
	@Override
	public void massageAPIOutput(Element apiOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIOutput(apiOutput, mashupMetaData, uiContext);
		removeNonGiftInstructions(apiOutput, mashupMetaData);
	}

	
	/**
	 * Method to remove NonGiftInstructions from an order line element.
	 *
	 * @param apiOutput
	 *            The API output.
	 * @param mashupMetaData
	 *            SCUIMashupMetaData
	 *
	 */
	private void removeNonGiftInstructions(Element apiOutput, SCUIMashupMetaData mashupMetaData) {
		
		// The filter value comes from the first Instruction in the first Template of the mashup
		// definition. If there is no template, no Instruction in it, or no InstructionType on it,
		// the output is left untouched.
		Element mashupElem = mashupMetaData.getMashupElement();
		Element templateElem = (Element) mashupElem.getElementsByTagName("Template").item(0);
		if (templateElem == null) {
			return;
		}
		Element instructionTemplateElem = (Element) templateElem.getElementsByTagName("Instruction").item(0);
		if (instructionTemplateElem == null) {
			return;
		}
		
		if (!SCUIUtils.isVoid(instructionTemplateElem.getAttribute("InstructionType"))) {
			// The search covers the whole output, so instructions at any depth are filtered. The
			// NodeList is live and shrinks on removal, so i-- keeps the index on the node that
			// moved into slot i. For example, removing item 0 of [A,B,C] leaves [B,C], and B is
			// checked next.
			NodeList instructionsElemList = apiOutput.getElementsByTagName("Instruction");
			for (int i = 0; i < instructionsElemList.getLength(); i++) {
				Element instructionElem = (Element) instructionsElemList.item(i);
				if (!instructionTemplateElem.getAttribute("InstructionType").equals(instructionElem.getAttribute("InstructionType"))) {
					instructionElem.getParentNode().removeChild(instructionElem);
					i--;
				}
			}
		}
	}
	
}
