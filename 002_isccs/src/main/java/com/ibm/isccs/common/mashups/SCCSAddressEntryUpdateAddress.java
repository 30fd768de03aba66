/*
 * After the base mashup processing, checks whether the order is of the return-order document type
 * for this context and, if so, calls a follow-up mashup keyed by the order header key to update
 * return-line fulfillment defaults; the output element is returned unchanged.
 */
package com.ibm.isccs.common.mashups;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSAddressEntryUpdateAddress extends SCCSBaseMashup
{
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		super.massageOutput(outEl, mashupMetaData, uiContext);
		String sDocumentType = outEl.getAttribute("DocumentType");
		String sOrderHeaderKey = outEl.getAttribute("OrderHeaderKey");
		
		if(sDocumentType.equals(SCCSDataProviderUtils.getReturnOrderType(uiContext)))
		{
			// The follow-up input is a bare Order element carrying only the header key.
			Element changeOrderInput = SCXmlUtil.createDocument("Order").getDocumentElement();
			changeOrderInput.setAttribute("OrderHeaderKey", sOrderHeaderKey);
			Element changeOrderOutputEl = (Element)SCUIMashupHelper.invokeMashup("returnFSDetails_updateReturnLinesFulfillmentDefaults",
					changeOrderInput, uiContext);
		}									
		return outEl;
	}
}
