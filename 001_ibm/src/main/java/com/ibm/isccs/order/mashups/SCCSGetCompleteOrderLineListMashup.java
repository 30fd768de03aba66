package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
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
 * Full order line list; the paginated variant repeats the same input and output handling.
 */
public class SCCSGetCompleteOrderLineListMashup extends
		SCCSBaseMashup {
	
	private static final String CPL = "CPL";
	private static final String CPU = "CPU"; 
	
	private static final String CHARGE_TYPE = "ChargeType";
	private static final String CHARGE_AMOUNT = "ChargeAmount";
	private static final String CHARGE_PER_LINE = "ChargePerLine";
	private static final String CHARGE_PER_UNIT = "ChargePerUnit";
	private static final String LINE_CHARGES = "LineCharges";
	
	/**
	 * Builds the order line list input. Depending on the mashup's Config/Rule settings, bundle
	 * components are excluded, and an Item/ItemID filter is turned into an ItemID OR ItemShortDesc
	 * complex query.
	 * 
	 * @param inputEl input element for the mashup call; a new OrderLine element is created if void.
	 * @param mashupMetaData metadata of the mashup being invoked.
	 * @param uiContext UI context for current request
	 * @return the input element for the mashup call.
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		Element elemInput = null;
		// With no input, a new OrderLine element receives the query filters, while the order keys
		// are still read from the controller input stored on the request.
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
            // Passing true creates Rule when absent, so both flag lookups below fall back to
            // false.
            Element eRule = SCXmlUtil.getChildElement(eConfig, "Rule", true);

            // UseBundleRule takes precedence; when it is set, HideBundleComponents is not
            // consulted.
            if (SCXmlUtil.getBooleanAttribute(eRule, "UseBundleRule", false)) {
                String sOrderHeaderKey = null;
                String sSellerOrg = null;
                if (!SCUtil.isVoid(elemInput.getAttribute("OrderHeaderKey"))) {
                    sOrderHeaderKey = elemInput.getAttribute("OrderHeaderKey");
                    sSellerOrg = elemInput.getAttribute("EnterpriseCode");
                }
                // An Order child overrides the EnterpriseCode taken above; SellerOrganizationCode
                // is preferred, EnterpriseCode is the fallback.
                if (!SCUtil.isVoid(SCXmlUtil.getChildElement(elemInput, "Order"))) {
                    Element eOrder = SCXmlUtil.getChildElement(elemInput, "Order");
                    sSellerOrg = eOrder.getAttribute("SellerOrganizationCode");
                    if (SCUtil.isVoid(sSellerOrg)) {
                        sSellerOrg = eOrder.getAttribute("EnterpriseCode");
                    }
                }
                // The order is fetched only when no organization was found but a header key was.
                if (SCUtil.isVoid(sSellerOrg) && !SCUtil.isVoid(sOrderHeaderKey)) {
                    Element eOrder = SCCSMashupUtils.getCommonOrderElement(uiContext, sOrderHeaderKey);
                    // When the returned element is named OrderList, its first child element is
                    // read as the order.
                    if (eOrder.getNodeName().equals("OrderList")) {
                        eOrder = SCXmlUtil.getFirstChildElement(eOrder);
                    }
                    sSellerOrg = eOrder.getAttribute("SellerOrganizationCode");
                    if (SCUtil.isVoid(sSellerOrg)) {
                        sSellerOrg = eOrder.getAttribute("EnterpriseCode");
                    }
                }
                Element eRuleOutput = SCCSMashupUtils.getRuleValue(uiContext, "YCD_DISPLAY_BUNDLE_COMPONENTS", sSellerOrg, null);
                // Components are hidden only when a rule element comes back with RuleSetValue
                // false; a missing RuleSetValue counts as true and leaves them shown.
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
				
					// Both Exp values are read from eItem, so ItemID can be removed only after
					// this one is set.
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
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Every child of the output is handled as an order line; lines without LineCharges are
		// skipped.
		for(Iterator<Element> it=SCXmlUtil.getChildren(outEl); it.hasNext(); ){
			Element orderLineElem = it.next();
			Element lineCharges = SCXmlUtil.getChildElement(orderLineElem, LINE_CHARGES);
			if(!SCUIUtils.isVoid(lineCharges)){
				for(Iterator<Element> it_line=SCXmlUtil.getChildren(lineCharges); it_line.hasNext(); ){
					Element lineCharge = it_line.next();
					Double dChargePerUnit = SCCSUtils.getDoubleAttribute(lineCharge, CHARGE_PER_UNIT);
					Double dChargePerLine = SCCSUtils.getDoubleAttribute(lineCharge, CHARGE_PER_LINE);
					// The two checks run in sequence, so when both values are positive the
					// per-line values overwrite the per-unit ones. Example: ChargePerUnit 2.5 and
					// ChargePerLine 10 give ChargeAmount 10 and ChargeType CPL. When neither is
					// positive, both attributes stay as returned.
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
