/*
 * Fills in description attributes for up to five code attributes of one element: InvoiceType,
 * InvoiceDisplay, ChargeName, TaxName and ChargeCategory. Each block runs only when its code is
 * present and non-void and its description attribute is absent, so no block overwrites a value and
 * one element may get several descriptions. Each block first settles an enterprise code and
 * document type, taken from the element, the output root, its InvoiceHeader child, its first
 * OrderLine or an order fetched by OrderHeaderKey. It then passes them with the code to a lookup
 * in SCCSDataProviderUtils. ChargeName, TaxName and ChargeCategory fall back to the raw code when
 * the lookup is void; the two invoice blocks then leave the description unset.
 */
package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

/**
 * An additional data provider that adds descriptions for the InvoiceType,
 * InvoiceDisplay, ChargeName, TaxName and ChargeCategory attributes
 * under the corresponding <i>...Description</i> attributes.
 *
 *
 */
public class SCCSInvoiceDataProvider
    implements ISCUIAdditionalDataProvider
{

    /**
     * Constructor for the SCCSInvoiceDataProvider object
     */
    public SCCSInvoiceDataProvider()
    {
    }

    /**
     * Sets the InvoiceTypeDescription, InvoiceDisplayDescription, ChargeNameDescription,
     * TaxNameDescription and ChargeCategoryDescription attributes on the interesting element.
     * A description that is already present on the element is left unchanged.
     *
     * @param context                       The UI context
     * @param apiInput                      The api input
     * @param apiOutput                     The api output
     * @param interestingElement            The interesting element(s)
     * @see     ISCUIAdditionalDataProvider#addAdditionalData(SCUIContext, Element, Element, Element)
     */
    public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement)
    {
        // A null element adds nothing. The five blocks share no local state; each builds its own
        // org code and document type.
        if(interestingElement != null)
        {
        	/*
        	 * InvoiceType
        	 */
            if(interestingElement.hasAttribute("InvoiceType") && 
            	!interestingElement.hasAttribute("InvoiceTypeDescription") && 
            	!SCUtil.isVoid(interestingElement.getAttribute("InvoiceType")))
            {
                // InvoiceType takes its org code and document type from the element itself, while
                // the other blocks look at the API output.
                String sOrgCode = interestingElement.getAttribute("EnterpriseCode");
                String sDocumentType = interestingElement.getAttribute("DocumentType");

                // If org code and/or doctype is void, find it from the Order
                if( SCUtil.isVoid(sOrgCode) ||
                	SCUtil.isVoid(sDocumentType))
                {
                    // The order is fetched when either value is void, and both are then replaced
                    // from it; the returned element is used directly, so the lookup must return
                    // one.
                    Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, interestingElement.getAttribute("OrderHeaderKey"));
					sOrgCode  = eOrder.getAttribute("EnterpriseCode");
					sDocumentType  = eOrder.getAttribute("DocumentType");
                }

                String temp = "";
                // Looked up as a common code of type INVOICE_TYPE; a void result leaves
                // InvoiceTypeDescription unset.
                temp = SCCSDataProviderUtils.getCommonCodeShortDescription(context, interestingElement.getAttribute("InvoiceType"), "INVOICE_TYPE", sOrgCode, sDocumentType);
                
                if(!SCUtil.isVoid(temp))
                {
                    interestingElement.setAttribute("InvoiceTypeDescription", temp);
                }
            }
            
            /*
             * InvoiceDisplay
             */
            if(interestingElement.hasAttribute("InvoiceDisplay") && 
            	!interestingElement.hasAttribute("InvoiceDisplayDescription") && 
            	!SCUtil.isVoid(interestingElement.getAttribute("InvoiceDisplay")))
            {
                // InvoiceDisplay reads org code and document type from the output root rather than
                // from the element.
                String sOrgCode = apiOutput.getAttribute("EnterpriseCode");
                String sDocumentType = apiOutput.getAttribute("DocumentType");

                // If org code and/or doctype is void, find it from the Order
                if( SCUtil.isVoid(sOrgCode) ||
                	SCUtil.isVoid(sDocumentType))
                {
				    // Falls back to the order named by the root's OrderHeaderKey, not the
				    // element's.
				    Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, apiOutput.getAttribute("OrderHeaderKey"));
					sOrgCode  = eOrder.getAttribute("EnterpriseCode");
					sDocumentType  = eOrder.getAttribute("DocumentType");
                }

                String temp = "";
                
                String invoiceDisplay = interestingElement.getAttribute("InvoiceDisplay");
                // The value Multiple_Invoices is copied as its own description without a lookup;
                // any other value is looked up under the same INVOICE_TYPE code type as
                // InvoiceType.
                if (SCUtil.isVoid(invoiceDisplay) || invoiceDisplay.equals("Multiple_Invoices"))
                {
                	interestingElement.setAttribute("InvoiceDisplayDescription", invoiceDisplay);
                }
                else
                {
                	temp = SCCSDataProviderUtils.getCommonCodeShortDescription(context, invoiceDisplay, "INVOICE_TYPE", sOrgCode, sDocumentType);
					if(!SCUtil.isVoid(temp))
					{
						interestingElement.setAttribute("InvoiceDisplayDescription", temp);
					}
                }

                
            }
            
            /*
             * ChargeName
             * This might be in either an InvoiceHeader element inside Invoice or directly 
             * inside Invoice, depending on the API. 
             */
             
   			if(interestingElement.hasAttribute("ChargeName") && 
   				!interestingElement.hasAttribute("ChargeNameDescription") && 
   				!SCUtil.isVoid(interestingElement.getAttribute("ChargeName")))
    		{
    			String sOrgCode = null;
    			String sDocumentType = null;
    			
    			// Org code and document type come from the InvoiceHeader child of the output root
    			// when there is one; otherwise both stay null.
    			Element invoiceHeader = SCXmlUtil.getChildElement(apiOutput, "InvoiceHeader");
    			if (!SCUtil.isVoid(invoiceHeader))
    			{
    			    sOrgCode = invoiceHeader.getAttribute("EnterpriseCode");
    			    sDocumentType = invoiceHeader.getAttribute("DocumentType");
    			}
                
                // The order is consulted only if the root carries an OrderHeaderKey, so a root
                // without one can pass null values to the lookup.
                if( (SCUtil.isVoid(sOrgCode) ||
                	SCUtil.isVoid(sDocumentType)) && 
                	apiOutput.hasAttribute("OrderHeaderKey"))
                {
                    Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, apiOutput.getAttribute("OrderHeaderKey"));
                    sOrgCode  = eOrder.getAttribute("EnterpriseCode");
                    sDocumentType  = eOrder.getAttribute("DocumentType");
                }
                
                /* For an OrderLineList output, take org code and doc type from the first order line's order. */
                if(apiOutput.getNodeName().equals("OrderLineList"))
                    {
                    	// For an OrderLineList root, this replaces any values found above with
                    	// those of the first OrderLine's order, when that line has an
                    	// OrderHeaderKey.
                    	Element orderLine = SCXmlUtil.getChildElement(apiOutput, "OrderLine");
                        if (orderLine.hasAttribute("OrderHeaderKey"))
                        {
                            Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, orderLine.getAttribute("OrderHeaderKey"));
                            sOrgCode  = eOrder.getAttribute("EnterpriseCode");
                            sDocumentType  = eOrder.getAttribute("DocumentType");
                        }
                    }

                String temp = "";
                String chargeName = interestingElement.getAttribute("ChargeName");
                if (!SCUtil.isVoid(chargeName)) 
                {
                	// A void lookup result falls back to the raw charge name, so once this block
                	// runs ChargeNameDescription is always set; e.g. a charge name X with no
                	// configured description yields ChargeNameDescription=X.
                	temp = SCCSDataProviderUtils.getChargeNameDescription(context, chargeName, sOrgCode, sDocumentType);
                	if(!SCUtil.isVoid(temp))
                	{
                		interestingElement.setAttribute("ChargeNameDescription", temp);
                	}
                	else
                   	{
						interestingElement.setAttribute("ChargeNameDescription", chargeName);
                   	}
					
               	}
                
    		}

			/*
			 * TaxName
			 * This might be in either an InvoiceHeader element inside Invoice or directly 
			 * inside Invoice, depending on the API. 
			 */
             
			if(interestingElement.hasAttribute("TaxName") && 
			   !interestingElement.hasAttribute("TaxNameDescription")  &&
			   !SCUtil.isVoid(interestingElement.getAttribute("TaxName"))
			  )
			{
				String sOrgCode = null;
				String sDocumentType = null;
		
				Element invoiceHeader = SCXmlUtil.getChildElement(apiOutput, "InvoiceHeader");
				if (!SCUtil.isVoid(invoiceHeader))
				{
					sOrgCode = invoiceHeader.getAttribute("EnterpriseCode");
					sDocumentType = invoiceHeader.getAttribute("DocumentType");
				}
		                
				// The root's OrderHeaderKey is read whether or not the root has that attribute;
				// DOM getAttribute returns an empty string when it is missing.
				if( SCUtil.isVoid(sOrgCode) ||
					SCUtil.isVoid(sDocumentType))
				{
					Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, apiOutput.getAttribute("OrderHeaderKey"));
					sOrgCode  = eOrder.getAttribute("EnterpriseCode");
					sDocumentType  = eOrder.getAttribute("DocumentType");
				}

				String temp = "";
				String taxName = interestingElement.getAttribute("TaxName");
				if (!SCUtil.isVoid(taxName)) 
				{
				   	// Tax names are looked up as common codes of type TAX_NAME and fall back to
				   	// the raw tax name, so TaxNameDescription is always set here.
				   	temp = SCCSDataProviderUtils.getCommonCodeShortDescription(context, taxName, "TAX_NAME", sOrgCode, sDocumentType);
					if(!SCUtil.isVoid(temp))
					{
						interestingElement.setAttribute("TaxNameDescription", temp);
					}
					else
				   	{
						interestingElement.setAttribute("TaxNameDescription", taxName);
				   	}
				}
				  
			}
			
			/*
             * ChargeCategory
             * Org code and doc type come from the order of the api output.
             */
             
   			if(interestingElement.hasAttribute("ChargeCategory") && 
   				!interestingElement.hasAttribute("ChargeCategoryDescription") && 
   				!SCUtil.isVoid(interestingElement.getAttribute("ChargeCategory")))
    		{
    			// ChargeCategory has no InvoiceHeader step. Org code and document type come only
    			// from the order of the root's OrderHeaderKey or, for an OrderLineList root, from
    			// the first OrderLine's order, which takes precedence.
    			String sOrgCode = null;
    			String sDocumentType = null;
                
                if(apiOutput.hasAttribute("OrderHeaderKey"))
                {
                    Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, apiOutput.getAttribute("OrderHeaderKey"));
                    sOrgCode  = eOrder.getAttribute("EnterpriseCode");
                    sDocumentType  = eOrder.getAttribute("DocumentType");
                }
                
                /* For an OrderLineList output, take org code and doc type from the first order line's order. */
                if(apiOutput.getNodeName().equals("OrderLineList"))
                    {
                    	Element orderLine = SCXmlUtil.getChildElement(apiOutput, "OrderLine");
                        if (orderLine.hasAttribute("OrderHeaderKey"))
                        {
                            Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, orderLine.getAttribute("OrderHeaderKey"));
                            sOrgCode  = eOrder.getAttribute("EnterpriseCode");
                            sDocumentType  = eOrder.getAttribute("DocumentType");
                        }
                    }

                String temp = "";
                String chargeCategory = interestingElement.getAttribute("ChargeCategory");
                if (!SCUtil.isVoid(chargeCategory)) 
                {
                	// Uses the charge category lookup and falls back to the raw category, so
                	// ChargeCategoryDescription is always set once this block runs.
                	temp = SCCSDataProviderUtils.getChargeCategoryDescription(context, chargeCategory, sOrgCode, sDocumentType);
                	if(!SCUtil.isVoid(temp))
                	{
                		interestingElement.setAttribute("ChargeCategoryDescription", temp);
                	}
                	else
                   	{
						interestingElement.setAttribute("ChargeCategoryDescription", chargeCategory);
                   	}
					
               	}
                
    		}

        }
       
    }

}
