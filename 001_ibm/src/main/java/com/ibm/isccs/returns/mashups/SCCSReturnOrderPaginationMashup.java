/*
 * Prepares the input of a paginated return order search before the base mashup sends it. It sets
 * the return document type on the API input. When an OrderHoldType filter names a hold type, it
 * adds default status attributes and looks up that hold type's level through the
 * orderSearch_getHoldTypeList mashup. A hold type at the ORDER_LINE level has its filter moved
 * from the order element to an OrderLine element. The return document type is looked up once and
 * then cached in a static field that every instance shares.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCCSReturnOrderPaginationMashup extends  SCCSBasePaginatedMashup{		

	/**
	 * Empty means not yet resolved; once a non-empty document type is stored here, all later calls
	 * reuse it and never look it up again.
	 */
	private static String sReturnOrder = "";
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		Element eRequestApi = SCXmlUtil.getChildElement(eInput, "API", true);
		Element eRequestApiInput = SCXmlUtil.getChildElement(eRequestApi, "Input", true);		
		// The API's own input element is the first child of API/Input; when it is void, nothing is
		// changed.
		Element apiInput = SCXmlUtil.getFirstChildElement(eRequestApiInput);
		if(!(SCUtil.isVoid(apiInput))){			
			String sDocType = getReturnOrderType(uiContext);			
			apiInput.setAttribute("DocumentType", sDocType);			
			
			Element eOrderHoldType = SCXmlUtil.getChildElement(apiInput, "OrderHoldType");
			if(!SCUtil.isVoid(eOrderHoldType)){				
				String sHoldType = eOrderHoldType.getAttribute("HoldType");
		
				if(!SCUtil.isVoid(sHoldType)){
					//setting the default attributes
					eOrderHoldType.setAttribute("Status", "1300");
					eOrderHoldType.setAttribute("StatusQryType", "NE");
					
					// prepare input for the hold type list mashup
					Document docHoldType = SCXmlUtil.createDocument("HoldType");
					Element eHoldInput = docHoldType.getDocumentElement();
					eHoldInput.setAttribute("CallingOrganizationCode", apiInput.getAttribute("EnterpriseCode"));					
					
					// If no listed hold type matches, the level comes back as "Order", so the
					// filter stays on the order element.
					String sHoldLevel = getHoldTypeLevel(eHoldInput, sHoldType, uiContext);
					if(SCUtil.equals(sHoldLevel, "ORDER_LINE")){
						Element eOrderLine = SCXmlUtil.getChildElement(apiInput, "OrderLine",true);
						SCXmlUtil.importElement(eOrderLine, eOrderHoldType);
						// After the import the original is removed, so the filter is not sent at
						// both the order and the line level.
						apiInput.removeChild(eOrderHoldType);
					}
				}			
			}
		}
		SCXmlUtil.getString(eInput);
		
		return eInput;
	}
	
	private static String getReturnOrderType(SCUIContext uiContext){		
		
		// Fast path from the static cache; if no RETURN_ORDER entry is found, the empty value is
		// returned and the lookup runs again on the next call.
		if (!SCUtil.isVoid(sReturnOrder)) {
			return sReturnOrder;
		}		
		Element list = SCCSDataProviderUtils.getDocTypeDeter(uiContext);
		
		if (!SCUtil.isVoid(list)) {
			for (Iterator iterator =( SCXmlUtil.getChildrenList(list)).iterator(); iterator
					.hasNext();) {
				Element eDocTypeDeter = (Element) iterator.next();
				// Only the first entry named RETURN_ORDER is used.
				if (SCUtil.equals(eDocTypeDeter.getAttribute("DocumentTypeName"),
						"RETURN_ORDER")) {
					sReturnOrder = eDocTypeDeter.getAttribute("DocumentType");
					break;
				}
			} 
		 
		}
		return sReturnOrder;
	}
	
	private static String getHoldTypeLevel(Element input, String sHoldType, SCUIContext uiContext){
		if(!SCUtil.isVoid(input)){
			try {			
				
			// Walks the returned hold type list in order and returns the HoldLevel of the first
			// entry whose HoldType equals the requested one.
			Element list = (Element)SCUIMashupHelper.invokeMashup("orderSearch_getHoldTypeList", input, uiContext);
				for (Iterator iterator =( SCXmlUtil.getChildrenList(list)).iterator(); iterator
						.hasNext();) {
					Element eHoldType = (Element) iterator.next();
					if (SCUtil.equals(sHoldType, eHoldType.getAttribute("HoldType"))) {					
						return eHoldType.getAttribute("HoldLevel");
					}
					}
			 
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			} 
		}
		return "Order";
	}

}
