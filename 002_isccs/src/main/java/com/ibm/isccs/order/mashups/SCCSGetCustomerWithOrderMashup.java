/*
 * Adds customer details to an order's output. The order's BillToID and EnterpriseCode are used to
 * look up the customer. The lookup result is placed under a new Customer child of the order
 * element.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSGetCustomerWithOrderMashup extends SCCSBaseMashup {
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String sBillToId = SCXmlUtil.getAttribute(outEl, "BillToID");

		String sEnterpriseCode = SCXmlUtil.getAttribute(outEl, "EnterpriseCode");
		
		// Orders with a null or empty BillToID are returned untouched, and no lookup is made.
		if(sBillToId != null && !"".equals(sBillToId)){
			
			Element apiInput = getCompleteCustomerListApiInput(sBillToId, sEnterpriseCode);
			
			Element getCompleteCustomerList_output = (Element) SCUIMashupHelper.invokeMashup("customerIdentification_getCompleteCustomerList", apiInput, uiContext);
			
			if (!SCUtil.isVoid(getCompleteCustomerList_output)) {
				// The lookup output is imported whole into the new Customer child, so its root
				// element sits one level below Customer rather than replacing it.
				Element eCustomer = SCXmlUtil.createChild(outEl, "Customer");
				SCXmlUtil.importElement(eCustomer, getCompleteCustomerList_output);
			}
		}
		return outEl;
	}

	/**
	 * The enterprise code goes in as CallingOrganizationCode, so the customer is searched in the
	 * order's enterprise.
	 */
	private Element getCompleteCustomerListApiInput(String sBillToId,String sEnterpriseCode) {
		Element apiInput;
		apiInput  = SCXmlUtil.createDocument("Customer").getDocumentElement();
		SCXmlUtil.setAttribute(apiInput, "CustomerID", sBillToId);
		SCXmlUtil.setAttribute(apiInput, "CallingOrganizationCode", sEnterpriseCode);
		return apiInput;
	}
}
