/*
 * Loads related items for one item across two calls on the same instance. massageInput keeps the
 * request input in the inputElem field, falling back to the request's scControllerInput attribute,
 * and appends an ItemAssociationTypeList whose MaximumRecords comes from a rule lookup.
 * massageOutput, when the result holds exactly one item, takes its first association type and
 * builds a new getCompleteItemList input from inputElem for just that type. It then fetches the
 * list with the same record limit and grafts the returned AssociationList under that association
 * type. Because of the shared field, massageInput must run on the same instance before
 * massageOutput.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.List;

import org.w3c.dom.Element;

public class SCCSRelatedItemsGetAssociationList extends SCCSBaseMashup {
	Element inputElem = null;

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		super.massageOutput(outEl, mashupMetaData, uiContext);
		
		// The organisation code is taken from the output root here, while the currency, unit and
		// item values come from the stored input.
		String callOrgCode = outEl.getAttribute("CallingOrganizationCode");
		List<Element> lItemList = SCXmlUtil.getChildrenList(outEl);
		// Only a single-item result is expanded; empty or multi-item results are returned
		// unchanged.
		if(lItemList.size() == 1){
			Element eItem = lItemList.get(0);
			Element eAssociationList = SCXmlUtil.getChildElement(eItem,"AssociationTypeList");
			List<Element> associationType = SCXmlUtil.getChildrenList(eAssociationList);
			
			if(null!=associationType && !associationType.isEmpty()){
				Element eAssociation = associationType.get(0);
				String sAssociationTypeValue = eAssociation.getAttribute("CodeValue");
				
				Element eAssocationTypeItemDetails = getCompleteItemListInput(callOrgCode, sAssociationTypeValue);
		
				Element ruleInput = SCXmlUtil.createDocument("Rules").getDocumentElement();
				ruleInput.setAttribute("CallingOrganizationCode", callOrgCode);
				
				Element ruleOutput = (Element) SCUIMashupHelper.invokeMashup("relatedItems_getRuleDetails", ruleInput, uiContext);
				// Twenty is used only when the rule mashup returns nothing. When it returns an
				// element without RuleSetValue, DOM getAttribute yields an empty string, which is
				// then sent as the limit.
				String maxRecord = "20";
				if (!SCUIUtils.isVoid(ruleOutput)) {
					maxRecord = ruleOutput.getAttribute("RuleSetValue");
				}
				Element itemAssociationTypeList = SCXmlUtil.getChildElement(eAssocationTypeItemDetails, "ItemAssociationTypeList");
				// The request built just above always contains this list, so the lookup finds it.
				itemAssociationTypeList.setAttribute("MaximumRecords", maxRecord);
	
				Element eAssocationTypeItemDetailsOutput = (Element)SCUIMashupHelper.invokeMashup("relatedItemsFirstAssociationType_getCompleteItemList",eAssocationTypeItemDetails,uiContext);
				
				Element eChildAssociationList = getAssociationList(eAssocationTypeItemDetailsOutput);
				SCXmlUtil.importElement(eAssociation, eChildAssociationList);
			}
		}
		return outEl;
	}

	/**
	 * Returns null unless the result has exactly one item whose association type list has an
	 * AssociationType child; only the first such child is read.
	 */
	private Element getAssociationList(Element outEl){
		Element eAssociationList = null ;
		
		List<Element> lItemList = SCXmlUtil.getChildrenList(outEl);
		if(lItemList.size() == 1){
			Element eItem = lItemList.get(0);
			Element eAssociationTypeList = SCXmlUtil.getChildElement(eItem, "AssociationTypeList");
			Element eAssociationType = SCXmlUtil.getChildElement(eAssociationTypeList, "AssociationType");
			if(null!=eAssociationType){
				eAssociationList = SCXmlUtil.getChildElement(eAssociationType, "AssociationList");
			}
		}
		return eAssociationList;
	}
	/**
	 * This method is used to create the input which calls the getCompleteItemList api
	 * The input is created using the attributes of the inputElem
	 * Only one associationType will be present in the input.
	 */
	
	private Element getCompleteItemListInput(String callOrgCode, String sAssociationTypeValue){
		// Reads inputElem, so it relies on massageInput having run first on this instance.
		Element eInput = SCXmlUtil.createDocument("Item").getDocumentElement();
		eInput.setAttribute("CallingOrganizationCode",callOrgCode);
		eInput.setAttribute("Currency", inputElem.getAttribute("Currency"));
		eInput.setAttribute("UnitOfMeasure", inputElem.getAttribute("UnitOfMeasure"));
		eInput.setAttribute("ItemID", inputElem.getAttribute("ItemID"));
		
		// Only CustomerID is carried over from the customer information; other customer attributes
		// are dropped.
		if(!SCUtil.isVoid(SCXmlUtil.getChildElement(inputElem, "CustomerInformation"))){
			String customerID = SCXmlUtil.getChildElement(inputElem, "CustomerInformation").getAttribute("CustomerID");
			Element eCustomerInfo = SCXmlUtil.createChild(eInput, "CustomerInformation");
			eCustomerInfo.setAttribute("CustomerID", customerID);
		}
		
		Element eAssociationTypeList = SCXmlUtil.createChild(eInput, "ItemAssociationTypeList");
		Element eAssociationType = SCXmlUtil.createChild(eAssociationTypeList, "ItemAssociationType");
		eAssociationType.setAttribute("Type", sAssociationTypeValue);
		
		return eInput;
	}
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		// The caller's element is kept and changed in place, so the child appended below is part
		// of both the returned input and the stored reference.
		inputElem = inputEl;
		if(inputEl==null){
			inputElem = (Element)uiContext.getRequest().getAttribute("scControllerInput");
		}
		String sCallingOrgCode = inputElem.getAttribute("CallingOrganizationCode");
		Element ruleInput = SCXmlUtil.createDocument("Rules").getDocumentElement();
		ruleInput.setAttribute("CallingOrganizationCode", sCallingOrgCode);
		
		Element ruleOutput = (Element) SCUIMashupHelper.invokeMashup("relatedItems_getRuleDetails", ruleInput, uiContext);
		String maxRecord = "20";
		if (!SCUIUtils.isVoid(ruleOutput)) {
			maxRecord = ruleOutput.getAttribute("RuleSetValue");
		}
		// A new list is always appended, even if the input already has one. The SetMaxRecs variant
		// instead updates only an existing list.
		Element itemAssociationTypeList = SCXmlUtil.createChild(inputElem, "ItemAssociationTypeList");
		itemAssociationTypeList.setAttribute("MaximumRecords", maxRecord);

		return inputElem;
	}
}
