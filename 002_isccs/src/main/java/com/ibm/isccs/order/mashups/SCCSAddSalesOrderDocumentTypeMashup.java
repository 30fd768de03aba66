package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSOrderByAPIMashup;
import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * The sales order document type is cached in a static field, so all instances and requests share
 * it.
 */
public class SCCSAddSalesOrderDocumentTypeMashup extends SCCSOrderByAPIMashup {

	// Static variable defined for sales order type 
	private static String sSalesOrder = "";	
	
	public SCCSAddSalesOrderDocumentTypeMashup()
	{
		super();
	}
	
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		
        // With no posted input, an empty root is built, named after the first element under the
        // mashup's API Input template. If the template has no Input, inputEl stays void.
        if (SCUtil.isVoid(inputEl))
        {
	           Element eMashupElement = mashupMetaData.getMashupElement();
	           Element eAPIElement = SCXmlUtil.getChildElement(eMashupElement, "API");
	           Element eInput = SCXmlUtil.getChildElement(eAPIElement, "Input");
	           if (!SCUtil.isVoid(eInput)){
		              inputEl =  SCXmlUtil.createDocument(SCXmlUtil.getFirstChildElement(eInput).getNodeName()).getDocumentElement();
	           }
           
        }
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		String sDocType = getSalesOrderType(uiContext);				
		eInput.setAttribute("DocumentType", sDocType);
		// If the order hold type is entered at the header level we need to add to the body only for hold types which are applicable at order line level
		// otherwise keep it at header level
		Element eOrderHoldType = SCXmlUtil.getChildElement(eInput, "OrderHoldType");
		if (!SCUtil.isVoid(eOrderHoldType))
		{
			String sHoldType = eOrderHoldType.getAttribute("HoldType");
			if (!SCUtil.isVoid(sHoldType))
			{
				// The hold lookup filter uses StatusQryType "NE", so it matches statuses not equal
				// to "1300".
				eOrderHoldType.setAttribute("Status", "1300");
				eOrderHoldType.setAttribute("StatusQryType", "NE");
				
				Element eHoldInput = SCXmlUtil.createDocument("HoldType").getDocumentElement();
				eHoldInput.setAttribute("CallingOrganizationCode", eInput.getAttribute("EnterpriseCode"));
				String sHoldLevel = getHoldTypeLevel(eHoldInput, sHoldType,uiContext);
				// Only the ORDER_LINE level moves the hold under an OrderLine child, which is
				// created if absent. Any other level, including the "Order" default, keeps it on
				// the header.
				if (SCUtil.equals(sHoldLevel, "ORDER_LINE"))
				{
					Element eOrderLine = SCXmlUtil.getChildElement(eInput, "OrderLine", true);
					SCXmlUtil.importElement(eOrderLine, eOrderHoldType);	
					eInput.removeChild(eOrderHoldType);
				}
			}
		}				
		// Edits made to eInput reach the caller only where the parent returned inputEl itself.
		return inputEl;
	}

	private static String getSalesOrderType(SCUIContext uiContext)
	{
		// An empty cache means no match yet, so the lookup repeats on every call. When nothing
		// matches, "" is returned and becomes the DocumentType.
		if(!SCUtil.isVoid(sSalesOrder)){ return sSalesOrder;}
		
		Element  docTypeDeterList = SCCSDataProviderUtils.getDocTypeDeter(uiContext);
		if(!SCUtil.isVoid(docTypeDeterList))
		{
			for(Iterator iterator = SCXmlUtil.getChildrenList(docTypeDeterList).iterator(); iterator.hasNext();)
			{
				Element eDocTypeDeter = (Element)iterator.next();
				if(SCUtil.equals(eDocTypeDeter.getAttribute("DocumentTypeName"), "SALES_ORDER"))
				{
					sSalesOrder = eDocTypeDeter.getAttribute("DocumentType");
					break;
				}
			}
		}						
		return sSalesOrder;
	}
	
	/**
	 * This method is responsible to return the configured hold level of the given hold type
	 *
	 * @param input HoldTypeList input document
	 * @param sHoldType holdtype
	 * @param uiContext
	 * @return hold level of the matching hold type, or "Order" if none matches
	 */
	private static String getHoldTypeLevel(Element input, String sHoldType,SCUIContext uiContext) {
		if (!SCUtil.isVoid(input))
		{
			try
			{
				// The first hold type with a matching HoldType wins. Exceptions propagate
				// unchanged, and an unmatched or void input gives "Order".
				Element holdTypeList = (Element)SCUIMashupHelper.invokeMashup("orderSearch_getHoldTypeList", input, uiContext);
				 for (Iterator iterator = SCXmlUtil.getChildrenList(holdTypeList).iterator(); iterator.hasNext();)
				 {
					Element eHoldType = (Element)iterator.next(); 
					if(SCUtil.equals(sHoldType,eHoldType.getAttribute("HoldType")))
					{
						return eHoldType.getAttribute("HoldLevel");
					}
				 }
		} 
		catch (APIManager.XMLExceptionWrapper e)
	    {				
			throw e;
		}
		
	 }
		return  "Order";
	  }
}
