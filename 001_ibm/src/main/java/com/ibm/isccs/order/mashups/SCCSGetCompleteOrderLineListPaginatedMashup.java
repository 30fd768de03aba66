package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.ibm.isccs.core.utils.SCCSUtils;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Paginated counterpart of the complete order line list mashup, with identical massaging.
 */
public class SCCSGetCompleteOrderLineListPaginatedMashup extends
		SCCSBasePaginatedMashup {
	
	private static final String CPL = "CPL";
	private static final String CPU = "CPU"; 
	
	private static final String CHARGE_TYPE = "ChargeType";
	private static final String CHARGE_AMOUNT = "ChargeAmount";
	private static final String CHARGE_PER_LINE = "ChargePerLine";
	private static final String CHARGE_PER_UNIT = "ChargePerUnit";
	private static final String LINE_CHARGES = "LineCharges";
	
	/**
	 * Builds the paginated order line list input. Depending on the mashup's Config/Rule settings,
	 * bundle components are excluded, and an Item/ItemID filter is turned into an ItemID OR
	 * ItemShortDesc complex query.
	 * @param inputEl input element for the mashup call; a new OrderLine element is created if void.
	 * @param mashupMetaData metadata of the mashup being invoked.
	 * @param uiContext UI context for current request
	 * @return the input element for the mashup call.
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		Element elemInput = null;
		// Without input, a new OrderLine element carries the filters, while order keys come from
		// the controller input on the request.
		if(SCUtil.isVoid(inputEl)){
			Document doc = SCXmlUtil.createDocument("OrderLine");
			inputEl = doc.getDocumentElement(); 
			elemInput = (Element)uiContext.getRequest().getAttribute("scControllerInput");
		}else{
			elemInput = inputEl;
		}
		
		Element eMashup = mashupMetaData.getMashupElement();
        if (!SCUtil.isVoid(SCXmlUtil.getChildElement(eMashup, "Config"))) {
            Element eConfig = SCXmlUtil.getChildElement(eMashup, "Config");
            // Passing true creates Rule if missing, so the flags below default to false.
            Element eRule = SCXmlUtil.getChildElement(eConfig, "Rule", true);

            // When UseBundleRule is set, HideBundleComponents is ignored.
            if (SCXmlUtil.getBooleanAttribute(eRule, "UseBundleRule", false)) {
                String sOrderHeaderKey = null;
                String sSellerOrg = null;
                if (!SCUtil.isVoid(elemInput.getAttribute("OrderHeaderKey"))) {
                    sOrderHeaderKey = elemInput.getAttribute("OrderHeaderKey");
                    sSellerOrg = elemInput.getAttribute("EnterpriseCode");
                }
                // An Order child replaces the EnterpriseCode read above, preferring
                // SellerOrganizationCode over EnterpriseCode.
                if (!SCUtil.isVoid(SCXmlUtil.getChildElement(elemInput, "Order"))) {
                    Element eOrder = SCXmlUtil.getChildElement(elemInput, "Order");
                    sSellerOrg = eOrder.getAttribute("SellerOrganizationCode");
                    if (SCUtil.isVoid(sSellerOrg)) {
                        sSellerOrg = eOrder.getAttribute("EnterpriseCode");
                    }
                }
                // The order lookup runs only when a header key exists but no organization has been
                // found yet.
                if (SCUtil.isVoid(sSellerOrg) && !SCUtil.isVoid(sOrderHeaderKey)) {
                    Element eOrder = SCCSMashupUtils.getCommonOrderElement(uiContext, sOrderHeaderKey);
                    // If the returned element is named OrderList, its first child element
                    // supplies the organization codes.
                    if (eOrder.getNodeName().equals("OrderList")) {
                        eOrder = SCXmlUtil.getFirstChildElement(eOrder);
                    }
                    sSellerOrg = eOrder.getAttribute("SellerOrganizationCode");
                    if (SCUtil.isVoid(sSellerOrg)) {
                        sSellerOrg = eOrder.getAttribute("EnterpriseCode");
                    }
                }
                Element eRuleOutput = SCCSMashupUtils.getRuleValue(uiContext, "YCD_DISPLAY_BUNDLE_COMPONENTS", sSellerOrg, null);
                // Only a returned rule with RuleSetValue false hides components; without
                // RuleSetValue the default true keeps them shown.
                if (!SCUtil.isVoid(eRuleOutput) && !SCXmlUtil.getBooleanAttribute(eRuleOutput, "RuleSetValue", true)) {
                    inputEl.setAttribute("BundleParentOrderLineKeyQryType", "ISNULL");
                }
            } else if (SCXmlUtil.getBooleanAttribute(eRule, "HideBundleComponents", false)) {
                if (!SCUtil.isVoid(inputEl)) {
                    inputEl.setAttribute("BundleParentOrderLineKeyQryType", "ISNULL");
                }
            }
        }
    
		if(!SCUtil.isVoid(inputEl)){
			Element eItem = SCXmlUtil.getChildElement(inputEl, "Item");
			if(!SCUtil.isVoid(eItem)){
				if (!SCUtil.isVoid(eItem.getAttribute("ItemID"))) {
					// alter the query to be Item OR Description.
					Element eOr = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(inputEl, "ComplexQuery", true), "Or", true);
					Element eExp = SCXmlUtil.createChild(eOr, "Exp");
					eExp.setAttribute("Name", "ItemID");
					eExp.setAttribute("Value", eItem.getAttribute("ItemID"));
				
					// Both Exp values read ItemID from eItem, so its removal has to follow this
					// step.
					eExp = SCXmlUtil.createChild(eOr, "Exp");
					eExp.setAttribute("Name", "ItemShortDesc");
					eExp.setAttribute("Value", eItem.getAttribute("ItemID"));
					
					// remove the preceding item id attribute from input, it no longer needed.
					eItem.removeAttribute("ItemID");
				}
			}
		}
		
		return inputEl;
	}
	
	/**
	 * Sets ChargeAmount and ChargeType on each line charge of every order line, taken from
	 * ChargePerUnit (CPU) or ChargePerLine (CPL), whichever is positive; ChargePerLine wins
	 * when both are.
	 * 
	 * @param outEl element returned from the mashup call.
	 * @param mashupMetaData metadata of the mashup being invoked.
	 * @param uiContext UI context for current request
	 * @return the same output element.
	 */
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Each output child is treated as an order line; those lacking LineCharges are passed
		// over.
		for(Iterator<Element> it=SCXmlUtil.getChildren(outEl); it.hasNext(); ){
			Element orderLineElem = it.next();
			Element lineCharges = SCXmlUtil.getChildElement(orderLineElem, LINE_CHARGES);
			if(!SCUIUtils.isVoid(lineCharges)){
				for(Iterator<Element> it_line=SCXmlUtil.getChildren(lineCharges); it_line.hasNext(); ){
					Element lineCharge = it_line.next();
					Double dChargePerUnit = SCCSUtils.getDoubleAttribute(lineCharge, CHARGE_PER_UNIT);
					Double dChargePerLine = SCCSUtils.getDoubleAttribute(lineCharge, CHARGE_PER_LINE);
					// Checks run in sequence, so a positive ChargePerLine overwrites what a
					// positive ChargePerUnit set. Example: ChargePerUnit 4 and ChargePerLine 12
					// give ChargeAmount 12 and ChargeType CPL. With neither positive, ChargeAmount
					// and ChargeType are left untouched.
					if(dChargePerUnit > 0){
						SCXmlUtil.setAttribute(lineCharge, CHARGE_AMOUNT, dChargePerUnit.doubleValue());
						SCXmlUtil.setAttribute(lineCharge, CHARGE_TYPE, CPU);
					}
					if(dChargePerLine > 0){
						SCXmlUtil.setAttribute(lineCharge, CHARGE_AMOUNT, dChargePerLine.doubleValue());
						SCXmlUtil.setAttribute(lineCharge, CHARGE_TYPE, CPL);
					}
				}
			}
		}
		
		return outEl;
	}	
}
