/*
 * Fills in a getCommonCodeList request before it is sent. It adds CallingOrganizationCode and
 * DocumentType when the mashup's Config/RequiredAttributes flags them and the input lacks them.
 * Values come first from the screen's request input, then from an order fetched by OrderHeaderKey,
 * or from the organization resolved from CustomerKey. The fetched order is held in eOrder so the
 * organization step and the document type step can share one lookup.
 */
package com.ibm.isccs.common.mashups;

import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * This class is the default implementation of Get Common Code list. This
 * implements massageInput to enhance the input with required attributes
 * 
 * <Mashups> <Mashup name="getCommonCodeList" enabled="true"
 * className ="com.ibm.isccs.common.mashups.SCCSGetCommonCodeListForOrder">
 * <Config> <RequiredAttributes CodeType="false" OrganizationCode="false"
 * ShowCommonCodeValue="false" DocumentType="false"/> </Config> </Mashup>
 * </Mashups>
 * 
 */
public class SCCSGetCommonCodeListForOrder extends SCCSBaseMashup {
	
	
	/***
	 * The mashup is invoked before triggering getCommonCodeList api
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eMashup = mashupMetaData.getMashupElement();
		if (SCUtil.isVoid(inputEl)) {
			// A void input is replaced by a fresh CommonCode root, so the attributes set below
			// always have an element to land on.
			inputEl = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
		}
	
		// The return value of the base call is discarded, so only the changes it makes to inputEl
		// itself carry through.
		super.massageInput(inputEl, mashupMetaData, uiContext);
		
		// Without a Config element, the input is returned after only the base massaging, and no
		// attribute is defaulted.
		if(!SCUtil.isVoid(SCXmlUtil.getChildElement(eMashup, "Config"))){
			
			Element eConfig = SCXmlUtil.getChildElement(eMashup, "Config");
		
			Element eRequiredAttributes = SCXmlUtil.getChildElement(eConfig, "RequiredAttributes", true);
			
			Element screenInput = SCCSMashupUtils.getRequestInput(uiContext);
			
			Element eOrder = null;

			// Every default below is drawn from the screen's request input, so none is added when
			// that input is void.
			if(!SCUtil.isVoid(screenInput)){
				//calling organization
				if (SCXmlUtil.getBooleanAttribute(eRequiredAttributes, "OrganizationCode", false)
						&& SCUtil.isVoid(inputEl.getAttribute("CallingOrganizationCode"))) {
	
					if(!SCUtil.isVoid(screenInput.getAttribute("CallingOrganizationCode"))){
						inputEl.setAttribute("CallingOrganizationCode", screenInput.getAttribute("CallingOrganizationCode"));
					}
					
					// This is set after the screen's CallingOrganizationCode, so a screen
					// OrganizationCode wins when both are present.
					if(!SCUtil.isVoid(screenInput.getAttribute("OrganizationCode"))){
						inputEl.setAttribute("CallingOrganizationCode", screenInput.getAttribute("OrganizationCode"));
					}
					
					// Falls back to the seller of the order named by OrderHeaderKey. The
					// CustomerKey's organization is used only when there is no such key.
					if(SCUtil.isVoid(inputEl.getAttribute("CallingOrganizationCode"))
							&& !SCUtil.isVoid(screenInput.getAttribute("OrderHeaderKey"))){
						if(SCUtil.isVoid(eOrder)){
							Element eOrderList = SCCSMashupUtils.getCommonOrderElement(uiContext, screenInput.getAttribute("OrderHeaderKey"));
							if(!SCUtil.isVoid(eOrderList) && !SCUtil.isVoid(SCXmlUtil.getChildElement(eOrderList, "Order"))){
								eOrder = SCXmlUtil.getChildElement(eOrderList, "Order");
							}
						}
						if(!SCUtil.isVoid(eOrder)){
							inputEl.setAttribute("CallingOrganizationCode", eOrder.getAttribute("SellerOrganizationCode"));
						}
					} else if (SCUtil.isVoid(inputEl.getAttribute("CallingOrganizationCode"))
							&& !SCUtil.isVoid(screenInput.getAttribute("CustomerKey"))) {
						inputEl.setAttribute("CallingOrganizationCode", SCCSMashupUtils.getCustomerOrganizationCode(uiContext, screenInput.getAttribute("CustomerKey")));								
					}
				}
				
				//document type
				if (SCXmlUtil.getBooleanAttribute(eRequiredAttributes, "DocumentType", false)
						&& SCUtil.isVoid(inputEl.getAttribute("DocumentType"))) {
					
					// Sources are tried in order: the screen's DocumentType, then the sales order
					// type when there is no order key or fetched order, then the DocumentType of
					// the order fetched by key.
					if(!SCUtil.isVoid(screenInput.getAttribute("DocumentType"))){
						inputEl.setAttribute("DocumentType", screenInput.getAttribute("DocumentType"));
					} else if(SCUtil.isVoid(screenInput.getAttribute("OrderHeaderKey")) && SCUtil.isVoid(eOrder)){
						inputEl.setAttribute("DocumentType", SCCSMashupUtils.getSalesOrderType(uiContext));
					} else {
						// eOrder may already hold the order fetched in the organization step,
						// which spares a second lookup.
						if(SCUtil.isVoid(eOrder)){
							Element eOrderList = SCCSMashupUtils.getCommonOrderElement(uiContext, screenInput.getAttribute("OrderHeaderKey"));
							if(!SCUtil.isVoid(eOrderList) && !SCUtil.isVoid(SCXmlUtil.getChildElement(eOrderList, "Order"))){
								eOrder = SCXmlUtil.getChildElement(eOrderList, "Order");
							}
						}
						if(!SCUtil.isVoid(eOrder)){
							inputEl.setAttribute("DocumentType", eOrder.getAttribute("DocumentType"));
						}
					}
				}
				
			}
			
		}
		
		return inputEl;
	}

}
