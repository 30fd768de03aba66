/*
 * Labels each transfer order element under TransferToDetails and TransferFromDetails with a
 * ReferenceBundleEntry attribute. Orders of the sales order document type get the sales or
 * exchange format, depending on ExchangeType, and all others get the return format. The sales
 * order document type is looked up once and cached in a static field.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * The transfer mashup
 * 
 */
public class SCCSOrderReferenceMashup extends SCCSBaseMashup {
    
    /**
     * Shared by all instances; it stays empty until a lookup finds a SALES_ORDER entry.
     */
    private static String sSalesOrder = "";

    /**
     * Passes the input to the base class unchanged.
     */
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext context)
    {
        return super.massageInput(inputEl, mashupMetaData, context);
    }


    /**
     * Each of the two detail sections is scanned for both TransferToOrder and TransferFromOrder
     * children.
     */
    public Element massageOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext context)
    {
    	Element outputElem = outputEl;
        String sDocType = getSalesOrderType(context);
        
        if (!SCUIUtils.isVoid(outputElem)) {
            Element transferToDetail = SCXmlUtil.getChildElement(outputElem,"TransferToDetails");
            if (!SCUIUtils.isVoid(transferToDetail)) {
                setReferenceBundleEntry (transferToDetail, sDocType,"TransferToOrder");
                setReferenceBundleEntry (transferToDetail, sDocType,"TransferFromOrder");
            }
    
            Element transferFromDetail = SCXmlUtil.getChildElement(outputElem,"TransferFromDetails");
            if (!SCUIUtils.isVoid(transferFromDetail)) {
                setReferenceBundleEntry (transferFromDetail, sDocType,"TransferToOrder");
                setReferenceBundleEntry (transferFromDetail, sDocType,"TransferFromOrder");
            }
        }
        return super.massageOutput(outputElem, mashupMetaData, context);
    }

    /**
     * Children without the requested transfer element are skipped. An empty ExchangeType on a
     * sales-type order selects the sales format, a non-empty one selects the exchange format, and
     * any other document type selects the return format.
     */
    private void setReferenceBundleEntry (Element transferDetails, String sDocType, String transferType) {
        
        Iterator<Element> transferDetailIter = SCXmlUtil.getChildren(transferDetails);
        while ( transferDetailIter.hasNext()) {
            Element transferDetail = transferDetailIter.next();
            
            Element transferOrder = SCXmlUtil.getChildElement(transferDetail,transferType);
            if (SCUIUtils.isVoid(transferOrder)) continue;
            
            String docType = SCXmlUtil.getAttribute(transferOrder,"DocumentType");
            if (docType.compareTo(sDocType)==0) {

                String exchangeType = SCXmlUtil.getAttribute(transferOrder,"ExchangeType");
                if (SCUIUtils.isVoid(exchangeType))
                    SCXmlUtil.setAttribute(transferOrder,"ReferenceBundleEntry","Reference_Sales_Order_Format");
                else 
                    SCXmlUtil.setAttribute(transferOrder,"ReferenceBundleEntry","Reference_Exchange_Order_Format");
            }
            else {
                    SCXmlUtil.setAttribute(transferOrder,"ReferenceBundleEntry","Reference_Return_Order_Format");                
            }
        }        
    }
    
    /**
     * Returns the cached value when it is set. When the lookup gives no list, or no entry has
     * DocumentTypeName SALES_ORDER, it returns an empty string and leaves nothing cached, so the
     * next call repeats the lookup.
     */
    private static String getSalesOrderType(SCUIContext context) {
        Element eDocTypeDeter;
        
        if(!SCUtil.isVoid(sSalesOrder)) return sSalesOrder;
        
        Element list = SCCSDataProviderUtils.getDocTypeDeter(context);
        
        if (SCUtil.isVoid(list))
            return sSalesOrder;
        
        Iterator docTypeIter = SCXmlUtil.getChildrenList(list).iterator();
        
        while (docTypeIter.hasNext()) {
            eDocTypeDeter = (Element)docTypeIter.next();
            if(SCUtil.equals(eDocTypeDeter.getAttribute("DocumentTypeName"),"SALES_ORDER")) {
                sSalesOrder = eDocTypeDeter.getAttribute("DocumentType");
                break;
            }
        }
 
        return sSalesOrder;
    }
}
