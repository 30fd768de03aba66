package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Reshapes the paginated price-match output into PriceMatch/OrderLineList/AvailableOrderLines,
 * holding the complete details of each matched order line.
 */
public class SCCSOrderLinePriceMatchListPaginatedMashup extends SCCSBasePaginatedMashup {
	
	@Override
	public void massageAPIInput(Element apiInput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		super.massageAPIInput(apiInput, mashupMetaData, uiContext);
		// massageOutput does not see the API input, so the key is kept in the UI context under a
		// class-specific name and read back there.
		uiContext.setAttribute("SCCSOrderLinePriceMatchListPaginatedMashup_PriceMatchKey", apiInput.getAttribute("PriceMatchKey"));		
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		// Get the output element
		Element elemOutput = SCXmlUtil.getChildElement(outEl, "Output", true);
		// The API result is taken as the first child of Output.
		Element apiOutput  = SCXmlUtil.getFirstChildElement(elemOutput);

		// Get the PriceMatchKey from context
		String priceMatchKey = (String)uiContext.getAttribute("SCCSOrderLinePriceMatchListPaginatedMashup_PriceMatchKey");

		// Create element PriceMatch
		Element elemNewOutput = SCXmlUtil.createDocument("PriceMatch").getDocumentElement();
		elemNewOutput.setAttribute("PriceMatchKey", priceMatchKey);

		// Create element OrderLineList
		// Create AvailableOrderLines
		Element elemAvailableOrderLines = SCXmlUtil.createChild(SCXmlUtil.createChild(elemNewOutput, "OrderLineList"), "AvailableOrderLines");

		// Iterate through list of OrderLinePriceMatch from original output. If list has elements, then we need get orderline details.
		List<Element> list = SCXmlUtil.getChildren(apiOutput, "OrderLinePriceMatch");
		// With no matches, the line lookup is skipped and AvailableOrderLines stays empty.
		if (list.size() > 0) {

			// Create Element 'OrderLine'
			Element elemOrderLineListInput = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
			
			// Create Element 'ComplexQuery' and 'Or'
			Element elemOr = SCXmlUtil.createChild(SCXmlUtil.createChild(elemOrderLineListInput, "ComplexQuery"), "Or");
			
			// One OrderLineKey expression per match, ORed together, so all lines come back in a
			// single call.
			for(Element eOLPM : list) {
				// Create Element 'Exp' and set attribute 'Name' and 'Value' 
				Element elemExp = SCXmlUtil.createChild(elemOr, "Exp");
				elemExp.setAttribute("Name", "OrderLineKey");
				elemExp.setAttribute("Value", eOLPM.getAttribute("OrderLineKey"));
			}

			// Now we have filter OrderLineKey list
			Element elemOrderLineList = (Element)SCUIMashupHelper.invokeMashup("OrderLinesPriceMatch_getCompleteOrderLineList", elemOrderLineListInput, uiContext);

			// Import complete OrderLine details to returned document under 'AvailableOrderLines'
			for (Element elemOrderLine : SCXmlUtil.getChildren(elemOrderLineList, "OrderLine")) {
				SCXmlUtil.importElement(elemAvailableOrderLines, elemOrderLine);
			}
		}
		
		// The API result is swapped for the new PriceMatch inside Output, so the pagination
		// wrapper around it is kept.
		elemOutput.removeChild(apiOutput);
		SCXmlUtil.importElement(elemOutput, elemNewOutput);
		
		return outEl;
	}	
}
