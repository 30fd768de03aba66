/*
 * Adds HoldTypeDescription to OrderHoldType elements by looking up the hold type with an
 * enterprise code, a document type and a process type key. The source of the first two depends on
 * the API output root. For an OrderHoldTypes root, or a Page whose Output holds OrderHoldTypes,
 * they come from the order named by the element's OrderHeaderKey. Otherwise they are read by XPath
 * through the two path maps built in the constructor. Any empty input ends the method without
 * writing.
 */
package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.HashMap;

import org.w3c.dom.Element;

public class SCCSHoldTypeDataProvider implements ISCUIAdditionalDataProvider {

	private static YFCLogCategory cat = YFCLogCategory.instance(SCCSHoldTypeDataProvider.class.getName());
	
	public HashMap<String, String> docTypePaths = new HashMap<String, String>();
	public HashMap<String, String> entCodePaths = new HashMap<String, String>();
	
	public SCCSHoldTypeDataProvider() {
		
		docTypePaths.put("Order","@DocumentType");
		docTypePaths.put("OrderList","Order/@DocumentType");
		docTypePaths.put("OrderLine","Order/@DocumentType");
		docTypePaths.put("OrderLineList","OrderLine/Order/@DocumentType");
		
		entCodePaths.put("Order","@EnterpriseCode");
		entCodePaths.put("OrderList","Order/@EnterpriseCode");
		entCodePaths.put("OrderLine","Order/@EnterpriseCode");
		entCodePaths.put("OrderLineList","OrderLine/Order/@EnterpriseCode");
	}

	@Override
	public void addAdditionalData(SCUIContext context,Element apiInput, Element apiOutput,Element interestingElement) {
		
		if(interestingElement != null && interestingElement.getNodeName().equals("OrderHoldType")) 
 		{
			String holdType = interestingElement.getAttribute("HoldType");
			
			String orgCode  = null;
			String docType  = null;
			Element orderHoldTypes=null;
			
			// A paged response wraps the result as Page/Output/OrderHoldTypes. Unwrapping it lets
			// the response take the OrderHeaderKey branch below, like a bare OrderHoldTypes root.
			if(apiOutput.getNodeName().equals("Page"))
			{
				Element output=SCXmlUtil.getChildElement(apiOutput,"Output");
				if(!SCUtil.isVoid(output))
					orderHoldTypes=SCXmlUtil.getChildElement(output, "OrderHoldTypes");
			}
			
			if( apiOutput.getNodeName().equals("OrderHoldTypes") || !SCUtil.isVoid(orderHoldTypes))
			{
				// These roots have no entry in the path maps, so the enterprise code and document
				// type are taken from the order fetched by OrderHeaderKey.
				Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey( context,interestingElement.getAttribute("OrderHeaderKey"));
				orgCode=eOrder.getAttribute("EnterpriseCode");
				docType=eOrder.getAttribute("DocumentType");
			}
			else
			{
				orgCode = getOrgCode(apiOutput);
	 			docType = getDocType(apiOutput);
			}
			String baseProcessTypeKey = getBaseProcessTypeKey(apiOutput);
			
			// The lookup needs all four values, so one empty value means no description and no
			// change to the element.
			if( SCUIUtils.isVoid(holdType) ||
				SCUIUtils.isVoid(orgCode)  ||
				SCUIUtils.isVoid(docType)  ||
				SCUIUtils.isVoid(baseProcessTypeKey)
				)
			{
				return;
			}
			
			String description = SCCSDataProviderUtils.getHoldTypeDescription( context, holdType, orgCode, docType, baseProcessTypeKey );
			if( !SCUtil.isVoid( description) ) {
				interestingElement.setAttribute("HoldTypeDescription", description);
			}
 		}
    }

	
	private String getOrgCode(Element apiOutput) {
		String nodeName   = apiOutput.getNodeName();
		String pathToAttr = entCodePaths.get(nodeName);
		String orgCode    = null;
		
		// An output root with no entry in entCodePaths gives a null path, so orgCode stays null
		// and only a debug line is logged.
		if( !SCUIUtils.isVoid(pathToAttr))  
		{
			orgCode = SCXmlUtil.getXpathAttribute(apiOutput, pathToAttr);
		}
		if( SCUIUtils.isVoid(orgCode) )
		{
			cat.debug("HoldTypeDescription could not be evaluated because Organization Code is missing in the output template");
		}
		return orgCode;
	}

	
	private String getDocType(Element apiOutput) {
 		String nodeName   = apiOutput.getNodeName();
 		String pathToAttr = docTypePaths.get(nodeName);
 		String docType    = null;
 		
 		if( !SCUIUtils.isVoid(pathToAttr) ) 
 		{
 			docType = SCXmlUtil.getXpathAttribute(apiOutput, pathToAttr);
 		}
 		if( SCUIUtils.isVoid(docType) )
		{
			cat.debug("HoldTypeDescription could not be evaluated because DocumentType is missing in the output template");
		}
 		return docType;
	}
	
	
	private String getBaseProcessTypeKey(Element apiOutput){
		// This returns ORDER_FULFILLMENT whatever the output, so the empty check on it in
		// addAdditionalData never stops the lookup.
		return "ORDER_FULFILLMENT";
	}

}
