/*
 * Fills in readable descriptions on one XML element from a UI API response, for the InvoiceType,
 * InvoiceDisplay, ChargeName, TaxName and ChargeCategory codes. Five blocks run one after another,
 * each on its own. A block runs only when its code attribute is present and non-void and its
 * description attribute is missing, so an existing description is never overwritten. Each lookup
 * is scoped by an enterprise code and document type. These are taken from the element, from
 * apiOutput or its InvoiceHeader child, or from an order fetched by OrderHeaderKey.
 */
package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

/**
 * Has no fields, so each call depends only on its arguments and the lookups made through
 * SCCSDataProviderUtils.
 */
public class SCCSInvoiceDataProvider implements ISCUIAdditionalDataProvider {

	
	/**
	 * This method will add description attributes to the interesting element.
	 * @param context
	 * The context.
	 * @param apiInput
	 * The API Input element to consider.
	 * @param interestingElement
	 * Any interesting element.
	 */
	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {
		// A null interestingElement leaves the call with nothing to do; apiOutput and context are
		// used without such a check.
		if (interestingElement != null){
			// For InvoiceType, the enterprise code and document type come from the element itself,
			// not from apiOutput.
			if (interestingElement.hasAttribute("InvoiceType") && 
				!interestingElement.hasAttribute("InvoiceTypeDescription") &&
				(!SCUtil.isVoid(interestingElement.getAttribute("InvoiceType")))) {
				
				String sOrgCode = interestingElement.getAttribute("EnterpriseCode");
				String sDocumentType = interestingElement.getAttribute("DocumentType");
				// If either value is void, both are replaced with values from the order found by
				// the element's OrderHeaderKey, even when one of them was already set.
				if (SCUtil.isVoid(sOrgCode) || SCUtil.isVoid(sDocumentType)) {
					Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context,interestingElement.getAttribute("OrderHeaderKey"));
					sOrgCode = eOrder.getAttribute("EnterpriseCode");
					sDocumentType = eOrder.getAttribute("DocumentType");
				}
								
				String temp = "";
				// Looks up the invoice type in the INVOICE_TYPE common code list for that
				// enterprise and document type.
				temp = SCCSDataProviderUtils.getCommonCodeShortDescription(context, interestingElement.getAttribute("InvoiceType"), "INVOICE_TYPE", 
					sOrgCode, sDocumentType);
				
				//If description is null then don't set description

				if(!SCUtil.isVoid(temp)){
				// With no fallback, a failed lookup leaves InvoiceTypeDescription unset, so a
				// later call on the same element will try the lookup again.
				interestingElement.setAttribute("InvoiceTypeDescription", temp);
				}
			}
			
			
			// For InvoiceDisplay, the enterprise and document type come from apiOutput rather than
			// from the element.
			if (interestingElement.hasAttribute("InvoiceDisplay") && 
				!interestingElement.hasAttribute("InvoiceDisplayDescription") &&
				(!SCUtil.isVoid(interestingElement.getAttribute("InvoiceDisplay")))) {
				
				
				String sOrgCode = apiOutput.getAttribute("EnterpriseCode");
				String sDocumentType = apiOutput.getAttribute("DocumentType");
				if (SCUtil.isVoid(sOrgCode) || SCUtil.isVoid(sDocumentType)) {
					Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context,apiOutput.getAttribute("OrderHeaderKey"));
					sOrgCode = eOrder.getAttribute("EnterpriseCode");
					sDocumentType = eOrder.getAttribute("DocumentType");
				}
				
				String temp = "";
				
				String invoiceDisplay = interestingElement.getAttribute("InvoiceDisplay");
				// The value Multiple_Invoices is copied as its own description without any lookup.
				if(SCUtil.isVoid(invoiceDisplay) || invoiceDisplay.equals("Multiple_Invoices")){
						interestingElement.setAttribute("InvoiceDisplayDescription", invoiceDisplay);
				}
				else{
											
				// InvoiceDisplay is looked up in the same INVOICE_TYPE list as InvoiceType.
				temp = SCCSDataProviderUtils.getCommonCodeShortDescription(context, invoiceDisplay, "INVOICE_TYPE", 
					sOrgCode, sDocumentType);

				//If description is null then don't set description
				
				if(!SCUtil.isVoid(temp)){
					interestingElement.setAttribute("InvoiceDisplayDescription", temp);
					
				}
				}
			}
			
			
			// For ChargeName, the scope sources are tried in turn, and a later one replaces an
			// earlier one. The order is: the InvoiceHeader child, then apiOutput's OrderHeaderKey,
			// then the order of an OrderLine child or an Order child, depending on apiOutput's
			// node name.
			if (interestingElement.hasAttribute("ChargeName") && 
					!interestingElement.hasAttribute("ChargeNameDescription") &&
					(!SCUtil.isVoid(interestingElement.getAttribute("ChargeName")))) {
					
					String sOrgCode = null;
					String sDocumentType = null;
					Element invoiceHeader = SCXmlUtil.getChildElement(apiOutput, "InvoiceHeader");
					if(!SCUtil.isVoid(invoiceHeader)){
						sOrgCode = invoiceHeader.getAttribute("EnterpriseCode");
						sDocumentType = invoiceHeader.getAttribute("DocumentType");
					}
					if (SCUtil.isVoid(sOrgCode) || SCUtil.isVoid(sDocumentType)) {
						// Unlike the InvoiceType and TaxName blocks, the order lookup here happens
						// only when apiOutput has an OrderHeaderKey, so both values can stay null.
						if(apiOutput.hasAttribute("OrderHeaderKey")) {
							Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context,apiOutput.getAttribute("OrderHeaderKey"));
							sOrgCode = eOrder.getAttribute("EnterpriseCode");
							sDocumentType = eOrder.getAttribute("DocumentType");
						}
					}
					
					// For an OrderLineList output, the OrderLine child's order replaces the scope
					// even when the header already gave complete values. For example, with no
					// InvoiceHeader and no OrderHeaderKey on apiOutput, both values are null until
					// this step fills them.
					if (apiOutput.getNodeName().equals("OrderLineList")) {
						Element orderLine = SCXmlUtil.getChildElement(apiOutput, "OrderLine");
						if(!SCUIUtils.isVoid(orderLine) && orderLine.hasAttribute("OrderHeaderKey")) {
							Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, orderLine.getAttribute("OrderHeaderKey"));
							sOrgCode = eOrder.getAttribute("EnterpriseCode");
							sDocumentType = eOrder.getAttribute("DocumentType");
						}
					}
					
					// For a single OrderLine output, the scope comes from its nested Order child
					// instead.
					if (apiOutput.getNodeName().equals("OrderLine")) {
						Element order = SCXmlUtil.getChildElement(apiOutput, "Order");
						if(!SCUIUtils.isVoid(order) && order.hasAttribute("OrderHeaderKey")) {
							Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, order.getAttribute("OrderHeaderKey"));
							sOrgCode = eOrder.getAttribute("EnterpriseCode");
							sDocumentType = eOrder.getAttribute("DocumentType");
						}
					}
					
					
					String temp = "";
					String chargeName = interestingElement.getAttribute("ChargeName");
					String chargeCategory = interestingElement.getAttribute("ChargeCategory");
					if(!SCUtil.isVoid(chargeName)){
					
					// The lookup passes both the charge category and the charge name, so the same
					// name under two categories can give different descriptions.
					temp = SCCSDataProviderUtils.getChargeNameDescription(context, chargeCategory,chargeName, sOrgCode, sDocumentType);
										
					//If description is null then fall back to the charge name
					if(!SCUtil.isVoid(temp)){
					interestingElement.setAttribute("ChargeNameDescription", temp);
					}else{
						// Falling back to the raw name means ChargeNameDescription is always set
						// once this block runs, so later calls skip the block.
						interestingElement.setAttribute("ChargeNameDescription", chargeName);
					}
					}
				}
				
			// For TaxName, the scope comes from the InvoiceHeader child, or else from the order
			// found by apiOutput's OrderHeaderKey.
			if (interestingElement.hasAttribute("TaxName") && 
					!interestingElement.hasAttribute("TaxNameDescription") &&
					(!SCUtil.isVoid(interestingElement.getAttribute("TaxName")))) {
					
					String sOrgCode = null;
					String sDocumentType = null;
					Element invoiceHeader = SCXmlUtil.getChildElement(apiOutput, "InvoiceHeader");
					if(!SCUtil.isVoid(invoiceHeader)){
						sOrgCode = invoiceHeader.getAttribute("EnterpriseCode");
						sDocumentType = invoiceHeader.getAttribute("DocumentType");
					}
					if (SCUtil.isVoid(sOrgCode) || SCUtil.isVoid(sDocumentType)) {
					
					Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context,apiOutput.getAttribute("OrderHeaderKey"));
					sOrgCode = eOrder.getAttribute("EnterpriseCode");
					sDocumentType = eOrder.getAttribute("DocumentType");
					}
					
					String temp = "";
					String taxName = interestingElement.getAttribute("TaxName");
					if(!SCUtil.isVoid(taxName)){
					
					// Tax names are looked up in the TAX_NAME list, and the raw name is used when
					// nothing is found.
					temp = SCCSDataProviderUtils.getCommonCodeShortDescription(context, taxName, "TAX_NAME", 
							sOrgCode, sDocumentType);
										
					//If description is null then fall back to the tax name
					if(!SCUtil.isVoid(temp)){
					interestingElement.setAttribute("TaxNameDescription", temp);
					}else{
						interestingElement.setAttribute("TaxNameDescription", taxName);
					}
					}
				}


				// For ChargeCategory, the InvoiceHeader is not checked. The scope starts from
				// apiOutput's OrderHeaderKey and is then replaced in the same OrderLineList and
				// OrderLine cases as for ChargeName.
				if (interestingElement.hasAttribute("ChargeCategory") && 
						!interestingElement.hasAttribute("ChargeCategoryDescription") &&
						(!SCUtil.isVoid(interestingElement.getAttribute("ChargeCategory")))) {
						
						String sOrgCode = null;
						String sDocumentType = null;
						
						if(apiOutput.hasAttribute("OrderHeaderKey")) {
							Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context,apiOutput.getAttribute("OrderHeaderKey"));
							sOrgCode = eOrder.getAttribute("EnterpriseCode");
							sDocumentType = eOrder.getAttribute("DocumentType");
						}
						
						if (apiOutput.getNodeName().equals("OrderLineList")) {
							Element orderLine = SCXmlUtil.getChildElement(apiOutput, "OrderLine");
							if(!SCUIUtils.isVoid(orderLine) && orderLine.hasAttribute("OrderHeaderKey")) {
								Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, orderLine.getAttribute("OrderHeaderKey"));
								sOrgCode = eOrder.getAttribute("EnterpriseCode");
								sDocumentType = eOrder.getAttribute("DocumentType");
							}
						}
						
						if (apiOutput.getNodeName().equals("OrderLine")) {
							Element order = SCXmlUtil.getChildElement(apiOutput, "Order");
							if(!SCUIUtils.isVoid(order) && order.hasAttribute("OrderHeaderKey")) {
								Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, order.getAttribute("OrderHeaderKey"));
								sOrgCode = eOrder.getAttribute("EnterpriseCode");
								sDocumentType = eOrder.getAttribute("DocumentType");
							}
						}
						
						String temp = "";
						String chargeCategory = interestingElement.getAttribute("ChargeCategory");
						if(!SCUtil.isVoid(chargeCategory)){
													
						// The category lookup has its own helper, and the raw category is used as
						// the description when the helper returns a void value.
						temp = SCCSDataProviderUtils.getChargeCategoryDescription(context, chargeCategory, sOrgCode, sDocumentType);
											
						//If description is null then fall back to the charge category
						if(!SCUtil.isVoid(temp)){
						interestingElement.setAttribute("ChargeCategoryDescription", temp);
						}else{
							interestingElement.setAttribute("ChargeCategoryDescription", chargeCategory);
						}
						}
					}
				
		}
	}


}
