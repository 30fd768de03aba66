/*
 * Reuses the sales order input preparation of its parent, then removes DocumentType again when the
 * input already names an OrderNo, so a request for a known order carries only its number.
 */
package com.ibm.isccs.order.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSAddSalesOrderDocumentTypePortletMashup extends SCCSAddSalesOrderDocumentTypeMashup {

	/**
	 * Constructor.
	 */
	public SCCSAddSalesOrderDocumentTypePortletMashup() 
	{
		super();
	}

	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		inputEl =  super.massageInput(inputEl, mashupMetaData, uiContext);
		// Both attributes must be non-empty; without an OrderNo, the DocumentType set by the
		// parent stays in the input.
		if (!SCUtil.isVoid(inputEl.getAttribute("OrderNo")) && !SCUtil.isVoid(inputEl.getAttribute("DocumentType")))
		{
			inputEl.removeAttribute("DocumentType");
		}
		return inputEl;
	}
}
