/*
 * Adds readable description attributes to an element of an API output for invoice type, invoice
 * display, charge name, tax name and charge category. Each description is looked up through
 * SCCSDataProviderUtils by code value together with an enterprise code and a document type. Those
 * two values come from the element, from the API output, or from an order lookup by
 * OrderHeaderKey. Each of the three blocks is entered only when at least one of its code
 * attributes is non-empty and lacks its description. The element is changed in place.
 */
package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

public class SCCSInvoiceDataProvider implements ISCUIAdditionalDataProvider {

	@Override
	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {
		if(interestingElement != null){
			
			// InvoiceTypeDescription is built from the INVOICE_TYPE common code, and an empty
			// lookup leaves the attribute absent.
			if (interestingElement.hasAttribute("InvoiceType") && !interestingElement.hasAttribute("InvoiceTypeDescription") && !SCUtil.isVoid(interestingElement.getAttribute("InvoiceType"))) {
				
				String sOrgCode = interestingElement.getAttribute("EnterpriseCode");
				String sDocumentType = interestingElement.getAttribute("DocumentType");
				
				// If the element lacks either EnterpriseCode or DocumentType, both are replaced by
				// those of the order named by the element's OrderHeaderKey.
				if(SCUtil.isVoid(sOrgCode) || SCUtil.isVoid(sDocumentType)){
		    		Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, interestingElement.getAttribute("OrderHeaderKey"));
		    		sOrgCode = eOrder.getAttribute("EnterpriseCode");
					sDocumentType = eOrder.getAttribute("DocumentType");
		    	}
				
				String temp = "";
				temp = SCCSDataProviderUtils.getCommonCodeShortDescription(context, interestingElement.getAttribute("InvoiceType"), "INVOICE_TYPE", sOrgCode, sDocumentType);
				if(!SCUtil.isVoid(temp)){
					interestingElement.setAttribute("InvoiceTypeDescription", temp);
				}
			}
			
			// Unlike the invoice type block, this block reads the enterprise code and document
			// type from the API output root, not from interestingElement.
			if(interestingElement.hasAttribute("InvoiceDisplay") && !interestingElement.hasAttribute("InvoiceDisplayDescription") && !SCUtil.isVoid(interestingElement.getAttribute("InvoiceDisplay"))){
				
				String sOrgCode = apiOutput.getAttribute("EnterpriseCode");
				String sDocumentType = apiOutput.getAttribute("DocumentType");
				
				if(SCUtil.isVoid(sOrgCode) || SCUtil.isVoid(sDocumentType)){
		    		Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, apiOutput.getAttribute("OrderHeaderKey"));
		    		sOrgCode = eOrder.getAttribute("EnterpriseCode");
					sDocumentType = eOrder.getAttribute("DocumentType");
		    	}
				
				String temp = "";
				String invoiceDisplay = interestingElement.getAttribute("InvoiceDisplay");
				
				// Multiple_Invoices is copied as is rather than looked up, so
				// InvoiceDisplay=Multiple_Invoices yields
				// InvoiceDisplayDescription=Multiple_Invoices.
				if(SCUtil.isVoid(invoiceDisplay) || invoiceDisplay.equals("Multiple_Invoices")){
					interestingElement.setAttribute( "InvoiceDisplayDescription", invoiceDisplay );
				} else {
					temp = SCCSDataProviderUtils.getCommonCodeShortDescription(context, invoiceDisplay, "INVOICE_TYPE", sOrgCode, sDocumentType);
					if(!SCUtil.isVoid(temp)){
						interestingElement.setAttribute("InvoiceDisplayDescription", temp);
					}
				}
			}
			
			// Entered when any one of charge name, tax name or charge category needs a
			// description. Once inside, every non-empty one of the three gets its description set,
			// replacing one that was already there.
			if(	(interestingElement.hasAttribute("ChargeName") && !interestingElement.hasAttribute("ChargeNameDescription") && !SCUtil.isVoid(interestingElement.getAttribute("ChargeName"))) || 
				(interestingElement.hasAttribute("TaxName") && !interestingElement.hasAttribute("TaxNameDescription") && !SCUtil.isVoid(interestingElement.getAttribute("TaxName"))) || 
				(interestingElement.hasAttribute("ChargeCategory") && !interestingElement.hasAttribute("ChargeCategoryDescription") && !SCUtil.isVoid(interestingElement.getAttribute("ChargeCategory")))){
				
				
				String tempChargeNameDesc = "";
				String tempTaxNameDesc = "";
				String tempChargeCategoryDesc = "";
				
				String chargeName = interestingElement.getAttribute("ChargeName");
				String taxName = interestingElement.getAttribute("TaxName");
				String chargeCategory = interestingElement.getAttribute("ChargeCategory");
				
				String sOrgCode = null;
				String sDocumentType = null;
				
				/** Resolve EnterpriseCode and DocumentType from the API output. */
				Element elemOrderInvoiceDetail = null;
				Element elemInvoiceHeader = null;
				Element elmOrder = null;
				Element invoiceHeader = null;
				Element orderLine = null;
				Element order = null;
				Element eOrder = null;
				Element Output = null;
				
				// Where the enterprise code and document type are found depends on the API
				// output's root name. Each branch reads them from the nested order or invoice
				// header, or looks up the order by an OrderHeaderKey it finds.
				if(apiOutput.getNodeName().equals("OrderInvoiceDetailList")){
					
					elemOrderInvoiceDetail = SCXmlUtil.getChildElement(apiOutput, "OrderInvoiceDetail");
					elemInvoiceHeader = SCXmlUtil.getChildElement(elemOrderInvoiceDetail, "InvoiceHeader");
					elmOrder = SCXmlUtil.getChildElement(elemInvoiceHeader, "Order");
					
					if(!SCUtil.isVoid(elmOrder)){
						sOrgCode = elmOrder.getAttribute("EnterpriseCode");
						sDocumentType = elmOrder.getAttribute("DocumentType");
					
					}
					// The lookup needs the nested Order to carry OrderHeaderKey; otherwise the
					// codes stay as read and the fallback below decides.
					if(SCUtil.isVoid(sOrgCode) || SCUtil.isVoid(sDocumentType)){
						if(!SCUtil.isVoid(elmOrder) && (elmOrder.hasAttribute("OrderHeaderKey"))){
							eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, elmOrder.getAttribute("OrderHeaderKey"));
							sOrgCode = eOrder.getAttribute("EnterpriseCode");
							sDocumentType = eOrder.getAttribute("DocumentType");
						}
					}
				} else if(apiOutput.getNodeName().equals("OrderLineList")){
					
					// Only the first OrderLine of the list is consulted.
					orderLine = SCXmlUtil.getChildElement(apiOutput, "OrderLine");
					if(!SCUIUtils.isVoid(orderLine) && orderLine.hasAttribute("OrderHeaderKey")){
						eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, orderLine.getAttribute("OrderHeaderKey"));
						sOrgCode = eOrder.getAttribute("EnterpriseCode");
						sDocumentType = eOrder.getAttribute("DocumentType");
					}
				
				} else if(apiOutput.getNodeName().equals("OrderLine")){

					order = SCXmlUtil.getChildElement(apiOutput, "Order");					
					// Attributes on the nested Order are used only when both are non-empty;
					// otherwise its OrderHeaderKey drives a lookup.
					if (!SCUIUtils.isVoid(order) && order.hasAttribute("EnterpriseCode") && order.hasAttribute("DocumentType") && !SCUtil.isVoid(order.getAttribute("EnterpriseCode")) && !SCUtil.isVoid(order.getAttribute("DocumentType"))) {
						sOrgCode = order.getAttribute("EnterpriseCode");
						sDocumentType = order.getAttribute("DocumentType");
					} else if (!SCUIUtils.isVoid(order) && order.hasAttribute("OrderHeaderKey")) {
						eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, order.getAttribute("OrderHeaderKey"));
						sOrgCode = eOrder.getAttribute("EnterpriseCode");
						sDocumentType = eOrder.getAttribute("DocumentType");
					}
					
				} else if(apiOutput.getNodeName().equals("Page")){

					Output = SCXmlUtil.getChildElement(apiOutput, "Output");
					if(!SCUIUtils.isVoid(Output)){
						
						// getElementsByTagName searches all descendants of Output, so the first
						// OrderLine at any depth is used. When there is none, item(0) gives null
						// and the codes stay unset.
						orderLine = (Element)Output.getElementsByTagName("OrderLine").item(0);
						if(!SCUIUtils.isVoid(orderLine) && orderLine.hasAttribute("OrderHeaderKey")){
							eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, orderLine.getAttribute("OrderHeaderKey"));
							sOrgCode = eOrder.getAttribute("EnterpriseCode");
							sDocumentType = eOrder.getAttribute("DocumentType");
						}
					}
					
				} else {
					// For any other root, the codes come from an InvoiceHeader child if one is
					// present.
					invoiceHeader = SCXmlUtil.getChildElement(apiOutput, "InvoiceHeader");
					
					if(!SCUtil.isVoid(invoiceHeader)){
						sOrgCode = invoiceHeader.getAttribute("EnterpriseCode");
						sDocumentType = invoiceHeader.getAttribute("DocumentType");
					}
				}
					
				// As a last resort, the root's own attributes are used when both are non-empty,
				// else the order is looked up by the root's OrderHeaderKey. If neither applies,
				// the codes may stay null and are passed that way to the lookups.
				if(SCUtil.isVoid(sOrgCode) || SCUtil.isVoid(sDocumentType)){
					
					if (apiOutput.hasAttribute("EnterpriseCode") && apiOutput.hasAttribute("DocumentType") && !SCUtil.isVoid(apiOutput.getAttribute("EnterpriseCode")) && !SCUtil.isVoid(apiOutput.getAttribute("DocumentType"))) {
						sOrgCode = apiOutput.getAttribute("EnterpriseCode");
						sDocumentType = apiOutput.getAttribute("DocumentType");
					} else if (apiOutput.hasAttribute("OrderHeaderKey")) {
						eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, apiOutput.getAttribute("OrderHeaderKey"));
						sOrgCode = eOrder.getAttribute("EnterpriseCode");
						sDocumentType = eOrder.getAttribute("DocumentType");
					}
				}
				
				// Each description falls back to the raw code when the lookup returns nothing, so
				// a non-empty code always gets a description attribute.
				if(!SCUtil.isVoid(chargeName)){
					tempChargeNameDesc = SCCSDataProviderUtils.getChargeNameDescription(context, chargeCategory, chargeName, sOrgCode, sDocumentType);
					if(!SCUtil.isVoid(tempChargeNameDesc)){
						interestingElement.setAttribute("ChargeNameDescription", tempChargeNameDesc);
					} else {
						interestingElement.setAttribute("ChargeNameDescription", chargeName);
					}
				}
				
				String sChargeAmount = interestingElement.getAttribute("ChargeAmount");
				// This runs whether or not ChargeName is set. A non-empty award description
				// replaces the ChargeNameDescription set just above, so this step must stay after
				// it.
				String sAwardDesc  = SCCSDataProviderUtils.getAwardDescription(context, chargeCategory, chargeName, sChargeAmount, apiOutput); 
	        	
	        	 if(!SCUtil.isVoid(sAwardDesc)){
	        		 interestingElement.setAttribute("ChargeNameDescription",sAwardDesc);
	             }
				
				// Tax names use the TAX_NAME common code type rather than the invoice type codes.
				if(!SCUtil.isVoid(taxName)){
					tempTaxNameDesc = SCCSDataProviderUtils.getCommonCodeShortDescription(context, taxName, "TAX_NAME", sOrgCode, sDocumentType);
					if(!SCUtil.isVoid(tempTaxNameDesc)){
						interestingElement.setAttribute("TaxNameDescription", tempTaxNameDesc);
					} else {
						interestingElement.setAttribute("TaxNameDescription", taxName);
					}
				}
				
				// Charge category descriptions use their own lookup rather than a common code
				// type.
				if(!SCUtil.isVoid(chargeCategory)){
					tempChargeCategoryDesc = SCCSDataProviderUtils.getChargeCategoryDescription(context, chargeCategory, sOrgCode, sDocumentType);
					if(!SCUtil.isVoid(tempChargeCategoryDesc)){
						interestingElement.setAttribute("ChargeCategoryDescription", tempChargeCategoryDesc);
					} else {
						interestingElement.setAttribute("ChargeCategoryDescription", chargeCategory);
					}
				}
			}
		}
	}

}
