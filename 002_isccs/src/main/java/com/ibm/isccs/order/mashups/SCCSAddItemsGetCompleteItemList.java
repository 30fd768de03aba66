/*
 * Enriches a single-item complete item list result with data fetched through further mashups.
 * massageInput only records the request element in inputElem, and the input builders later read
 * Currency and CustomerInformation from it, so massageInput must run before massageOutput on the
 * same instance. When exactly one item comes back, massageOutput may attach three things:
 * substitution associations for a superseded item that may not be substituted on the order, a
 * VariationList for a model item, or the item's visible related-item associations.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.dom.YFCDocument;

import java.util.List;

import org.w3c.dom.Element;

public class SCCSAddItemsGetCompleteItemList extends SCCSBaseMashup {

	 /**
	  * Holds the request element last passed to massageInput; the two builder methods depend on
	  * it.
	  */
	 Element inputElem=null;

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		super.massageOutput(outEl, mashupMetaData, uiContext);
		
		String callOrgCode = outEl.getAttribute("CallingOrganizationCode");
		
		List<Element> lItemList = SCXmlUtil.getChildrenList(outEl);
		// Extra lookups happen only for a single-item result; an empty or multi-item list is
		// returned as it came.
		if(lItemList.size() == 1){
		Element eItem = lItemList.get(0);
		
		Element ePrimaryInformation = SCXmlUtil.getChildElement(eItem, "PrimaryInformation", true);
		String isModelItem = ePrimaryInformation.getAttribute("IsModelItem");
		String sHasVisibleAssociations = eItem.getAttribute("HasVisibleAssociations");
		
		String sIsItemSuperseded = eItem.getAttribute("IsItemSuperseded");
		String IsSubOnOrderAllowed =ePrimaryInformation.getAttribute("IsSubOnOrderAllowed");
		boolean itemSubstitued = false;
		// A superseded item whose IsSubOnOrderAllowed is N gets its Substitutions associations
		// fetched here. The flag set here also keeps the general related-items lookup below from
		// running for it.
		if("Y".equalsIgnoreCase(sIsItemSuperseded) && "N".equalsIgnoreCase(IsSubOnOrderAllowed)){
			itemSubstitued = true;
			
			Element getAssociationListApiInput = getAssociationListApiInput(callOrgCode, eItem, itemSubstitued);
			Element eAssocationTypeItemDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("relatedItemsFirstAssociationType_getCompleteItemList", 
    				getAssociationListApiInput, uiContext);
			Element eAssociationTypeList = getAssociationTypeListFromApiResult(eAssocationTypeItemDetailsOutput);
			SCXmlUtil.importElement(eItem, eAssociationTypeList);
		}
		// For a model item, variations are fetched with the model's ItemID as the classification
		// Model. They are attached under a new VariationList on the root output, not under the
		// item.
		if(isModelItem.equalsIgnoreCase("Y")){

			Element input = getCompleteItemListInput(callOrgCode, eItem);
			Element eVariationList = SCXmlUtil.createChild(outEl, "VariationList");
			
			Element vitemlistOutput = (Element) SCUIMashupHelper
					.invokeMashup("additems_getCompleteItemListVariation", input, uiContext);
			SCXmlUtil.importElement(eVariationList, vitemlistOutput);
		}
		// related items are fetched here only when the substitutions
		// were not already fetched above
		if(!itemSubstitued && "Y".equalsIgnoreCase(sHasVisibleAssociations)){
			Element getAssociationListApiInput = getAssociationListApiInput(callOrgCode, eItem, itemSubstitued);
			Element getAssociationListApiOutput = (Element) SCUIMashupHelper.invokeMashup("relatedItemsAssociationType_getCompleteItemList", 
					getAssociationListApiInput, uiContext);
			Element eAssociationTypeList = getAssociationTypeListFromApiResult(getAssociationListApiOutput);
			SCXmlUtil.importElement(eItem, eAssociationTypeList);
		}
		}
		
		return outEl;
	}
	
	/**
	 * Takes AssociationTypeList from the sole child of a mashup response; returns null when the
	 * response has zero or several children.
	 */
	private Element getAssociationTypeListFromApiResult(Element eApiOutput){
		Element eAssociationTypeList = null;
		List<Element> lItemList = SCXmlUtil.getChildrenList(eApiOutput);
		if(lItemList.size() == 1){
			Element eItem = lItemList.get(0);
			eAssociationTypeList = SCXmlUtil.getChildElement(eItem, "AssociationTypeList");
		}
		return eAssociationTypeList;
	}
	
	/**
	 * Builds the Item input for the association mashups from the calling organization, the stored
	 * request's Currency, and the item's UnitOfMeasure and ItemID. CustomerID is copied only when
	 * the request had CustomerInformation. With isItemSubstituted, the query is narrowed to the
	 * Substitutions association type.
	 */
	private Element getAssociationListApiInput(String callOrgCode,Element eItem,boolean isItemSubstituted){
		Element eInput = SCXmlUtil.createDocument("Item").getDocumentElement();
		eInput.setAttribute("CallingOrganizationCode", callOrgCode);
		eInput.setAttribute("Currency",inputElem.getAttribute("Currency"));
		eInput.setAttribute("UnitOfMeasure", eItem.getAttribute("UnitOfMeasure"));
		eInput.setAttribute("ItemID", eItem.getAttribute("ItemID"));
		if(!SCUtil.isVoid(SCXmlUtil.getChildElement(inputElem,"CustomerInformation"))){
		String customerID=SCXmlUtil.getChildElement(inputElem,"CustomerInformation").getAttribute("CustomerID");
			Element eCustomerInfo = SCXmlUtil.createChild(eInput, "CustomerInformation");
		eCustomerInfo.setAttribute("CustomerID",customerID);}
		if(isItemSubstituted){
			Element eAssociationTypeList = SCXmlUtil.createChild(eInput, "ItemAssociationTypeList");
			Element eAssociationType = SCXmlUtil.createChild(eAssociationTypeList, "ItemAssociationType");
			eAssociationType.setAttribute("Type", "Substitutions");
		}
		return eInput;
	}
	/**
	 * Builds the variation lookup input: the model's ItemID goes into ClassificationCodes Model
	 * and its unit of measure into PrimaryInformation ModelItemUnitOfMeasure. It also carries the
	 * same organization, currency and customer data as the association input.
	 */
	private Element getCompleteItemListInput(String callOrgCode,Element eItem){
		Element eInput = SCXmlUtil.createDocument("Item").getDocumentElement();
		eInput.setAttribute("CallingOrganizationCode", callOrgCode);
		eInput.setAttribute("Currency",inputElem.getAttribute("Currency"));
		if(!SCUtil.isVoid(SCXmlUtil.getChildElement(inputElem,"CustomerInformation"))){
		String customerID=SCXmlUtil.getChildElement(inputElem,"CustomerInformation").getAttribute("CustomerID");
			Element eCustomerInfo = SCXmlUtil.createChild(eInput, "CustomerInformation");
		eCustomerInfo.setAttribute("CustomerID",customerID);}
		Element eCodes = SCXmlUtil.createChild(eInput, "ClassificationCodes");
		eCodes.setAttribute("Model", eItem.getAttribute("ItemID"));
		Element ePrimaryInformation = SCXmlUtil.createChild(eInput, "PrimaryInformation");
		ePrimaryInformation.setAttribute(
				"ModelItemUnitOfMeasure",
				eItem.getAttribute("UnitOfMeasure"));
		YFCDocument.getDocumentFor(eInput.getOwnerDocument())
				.getDocumentElement();
		return eInput;
	}
	
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The element is stored and returned unchanged; the base class massageInput is not invoked
		// here.
		inputElem=inputEl;
		return inputEl;
	}

}
