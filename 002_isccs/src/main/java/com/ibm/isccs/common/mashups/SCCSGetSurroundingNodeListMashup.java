/*
 * Prepares a surrounding-node search request and orders its results by distance. massageInput
 * first lets the base class adjust the input. It then treats the incoming FulfillmentType as a
 * rule name and replaces it with that rule's value for the request's OrganizationCode. Next,
 * doAdditionalValidation fills an empty distance, distance unit and fulfillment type from
 * organization rules, and throws when the distance, the unit or the ship-to address is still
 * missing. massageOutput sorts the Node entries under NodeList by DistanceFromShipToAddress.
 */
package com.ibm.isccs.common.mashups;

import com.ibm.isccs.core.utils.SCCSUtils;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCException;

import org.w3c.dom.Element;

public class SCCSGetSurroundingNodeListMashup extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The base result replaces inputEl, so every later step works on the element the base
		// class returns.
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		if (!SCUtil.isVoid(inputEl) && !SCUtil.isVoid(inputEl.getAttribute("FulfillmentType"))){
		
			String sFulfillmentTypeRule = inputEl.getAttribute("FulfillmentType");
			// For this one type the distance is set here, from
			// YCD_MORE_STORE_DISTANCE_TO_CONSIDER. doAdditionalValidation only looks up
			// YCD_DISTANCE_TO_CONSIDER when DistanceToConsider is empty, so a value set here takes
			// precedence over that general default.
			if (SCUtil.equals(sFulfillmentTypeRule, "YCD_MORE_STORE_SEARCH")) {
				Element eRuleOutput = SCCSMashupUtils.getRuleValue(uiContext, "YCD_MORE_STORE_DISTANCE_TO_CONSIDER", inputEl.getAttribute("OrganizationCode"), null);
				if (!SCUtil.isVoid(eRuleOutput) && ! SCUtil.isVoid(eRuleOutput.getAttribute("RuleSetValue"))) {
					inputEl.setAttribute("DistanceToConsider", eRuleOutput.getAttribute("RuleSetValue"));
				}							
			}
			
			// The incoming value names a rule, and that rule's value replaces it. If the rule
			// yields nothing, the attribute is removed, which lets doAdditionalValidation fall
			// back to the YCD_STORE_SEARCH rule.
			Element eRuleOutput = SCCSMashupUtils.getRuleValue(uiContext, sFulfillmentTypeRule, inputEl.getAttribute("OrganizationCode"), null);
			if (!SCUtil.isVoid(eRuleOutput) && ! SCUtil.isVoid(eRuleOutput.getAttribute("RuleSetValue"))) {
				inputEl.setAttribute("FulfillmentType", eRuleOutput.getAttribute("RuleSetValue"));
			} else {
				inputEl.removeAttribute("FulfillmentType");
			}
		}
		
		// Validation runs whether or not a FulfillmentType was supplied.
		if (!SCUtil.isVoid(inputEl)) {
			doAdditionalValidation(inputEl, uiContext);
		}
		
		return inputEl;
	}
	
	/**
	 * Each default is looked up only when its attribute is empty, so values already in the request
	 * are never overwritten. Each required check comes after its lookup, so a configured rule
	 * value can satisfy it.
	 */
	private void doAdditionalValidation(Element inputEl, SCUIContext uiContext) {
		if (YFCCommon.isVoid(inputEl.getAttribute("DistanceToConsider"))) {
			Element eRuleOutput = SCCSMashupUtils.getRuleValue(uiContext, "YCD_DISTANCE_TO_CONSIDER", inputEl.getAttribute("OrganizationCode"), null);
			if (!SCUtil.isVoid(eRuleOutput) && ! SCUtil.isVoid(eRuleOutput.getAttribute("RuleSetValue"))) {
				inputEl.setAttribute("DistanceToConsider", eRuleOutput.getAttribute("RuleSetValue"));
			}
		}
		if (YFCCommon.isVoid(inputEl.getAttribute("DistanceToConsider"))) {
			// The exception names the missing rule and the organization, which points to the
			// configuration that has to be added.
			YFCException ex = new YFCException("YCD00044");
			ex.setAttribute("Rule", "YCD_DISTANCE_TO_CONSIDER");
			ex.setAttribute("Organization", inputEl.getAttribute("OrganizationCode"));
			throw ex;
		}
		
		if (YFCCommon.isVoid(inputEl.getAttribute("DistanceToConsiderUOM"))) {
			Element eRuleOutput = SCCSMashupUtils.getRuleValue(uiContext, "YCD_DISTANCE_UOM_TO_CONSIDER", inputEl.getAttribute("OrganizationCode"), null);
			if (!SCUtil.isVoid(eRuleOutput) && ! SCUtil.isVoid(eRuleOutput.getAttribute("RuleSetValue"))) {
				inputEl.setAttribute("DistanceToConsiderUOM", eRuleOutput.getAttribute("RuleSetValue"));
			}
		}
		
		if (YFCCommon.isVoid(inputEl.getAttribute("DistanceToConsiderUOM"))) {
			YFCException ex = new YFCException("YCD00044");
			ex.setAttribute("Rule", "YCD_DISTANCE_UOM_TO_CONSIDER");
			ex.setAttribute("Organization", inputEl.getAttribute("OrganizationCode"));
			throw ex;
		}
		
		// A missing value here raises no error, so FulfillmentType stays optional.
		if (YFCCommon.isVoid(inputEl.getAttribute("FulfillmentType"))) {
			Element eRuleOutput = SCCSMashupUtils.getRuleValue(uiContext, "YCD_STORE_SEARCH", inputEl.getAttribute("OrganizationCode"), null);
			if (!SCUtil.isVoid(eRuleOutput) && !SCUtil.isVoid(eRuleOutput.getAttribute("RuleSetValue"))) {
				inputEl.setAttribute("FulfillmentType", eRuleOutput.getAttribute("RuleSetValue"));
			}
		}
		
		Element eShipToAddress = SCXmlUtil.getChildElement(inputEl, "ShipToAddress", true);
		// The address needs a Country and either a ZipCode or both City and State. For example,
		// Country and City with no ZipCode or State is rejected, while Country with a ZipCode
		// passes without City or State.
		if (YFCCommon.isVoid(eShipToAddress.getAttribute("Country"))
				|| (YFCCommon.isVoid(eShipToAddress.getAttribute("ZipCode"))
					&& 
					(YFCCommon.isVoid(eShipToAddress.getAttribute("City"))
							|| YFCCommon.isVoid(eShipToAddress.getAttribute("State")))
				)
		) {
			// All four address values go into the exception, so the message can show exactly what
			// was supplied.
			YFCException ex = new YFCException("YCD00060");
			ex.setAttribute("Country", eShipToAddress.getAttribute("Country"));
			ex.setAttribute("ZipCode", eShipToAddress.getAttribute("ZipCode"));
			ex.setAttribute("City", eShipToAddress.getAttribute("City"));
			ex.setAttribute("State", eShipToAddress.getAttribute("State"));
			throw ex;
		}
				
	}

	@Override
	public Element massageOutput(Element eOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The value returned by the base class is ignored; eOutput itself is processed and
		// returned.
		super.massageOutput(eOutput, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eOutput)){
			return eOutput;
		}
		
		Element eNodeList = SCXmlUtil.getChildElement(eOutput, "NodeList");
		// getElementsByTagName counts Node descendants at any depth, and sorting is skipped when
		// there are none.
		if (!SCUtil.isVoid(eNodeList) && eNodeList.getElementsByTagName("Node").getLength() > 0){
			SCCSUtils.sortChildren(eNodeList, new String[]{"DistanceFromShipToAddress"}, true, true);
		}
		return eOutput;
	}

}
