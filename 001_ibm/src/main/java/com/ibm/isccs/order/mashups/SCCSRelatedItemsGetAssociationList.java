/*
 * For a single-item association result, loads the full association list of the item's first
 * association type and attaches it under that type. massageInput keeps the request element,
 * falling back to a request attribute. massageOutput uses that stored element to build an Item
 * query and invokes a second mashup. It then grafts the returned AssociationList onto the first
 * AssociationType of the original output.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.List;

import org.w3c.dom.Element;

public class SCCSRelatedItemsGetAssociationList extends SCCSBaseMashup {
	/**
	 * Instance state shared between the two overrides. massageInput must run before massageOutput,
	 * because getCompleteItemListInput reads Currency, UnitOfMeasure, ItemID and
	 * CustomerInformation from it.
	 */
	Element inputElem = null;
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		super.massageOutput(outEl, mashupMetaData, uiContext);
		
		// for a single item, load the associations of its first association type
		String callOrgCode = outEl.getAttribute("CallingOrganizationCode");
		List<Element> lItemList = SCXmlUtil.getChildrenList(outEl);
		
		// With zero items or more than one, the output is returned after base processing with
		// nothing added.
		if (lItemList.size() == 1) {
			Element eItem = lItemList.get(0);
			Element eAssociationList = SCXmlUtil.getChildElement(eItem, 
					"AssociationTypeList");
			
			List<Element> associationType = SCXmlUtil.getChildrenList(eAssociationList);
			if (null != associationType && !associationType.isEmpty()) {
				Element eAssociation = associationType.get(0);
				String sAssociationTypeValue = eAssociation.getAttribute("CodeValue");
				
				
				Element eAssocationTypeItemDetails = getCompleteItemListInput(callOrgCode,
						sAssociationTypeValue);
				 
				// The response's item list is expected to hold the same single item, now with the
				// associations of the requested type.
				Element eAssocationTypeItemDetailsOutput = 
					(Element)SCUIMashupHelper.invokeMashup("relatedItemsFirstAssociationType_getCompleteItemList", 
							eAssocationTypeItemDetails, uiContext);
				
				
				// May be null when the response has more or fewer than one item, or when it has no
				// AssociationType. The result is imported under the first association type of the
				// original output.
				Element eChildAssociationList = getAssociationList(eAssocationTypeItemDetailsOutput);
				SCXmlUtil.importElement(eAssociation, eChildAssociationList);
			}
		}
		return outEl;
	}
	
	/**
	 * Follows the path item, AssociationTypeList, first AssociationType, AssociationList. Returns
	 * null when the element holds anything other than exactly one child, or when the
	 * AssociationType is missing.
	 */
	private Element getAssociationList(Element outEl) {
		Element eAssociationList = null;
		List<Element> lItemList = SCXmlUtil.getChildrenList(outEl);
		if (lItemList.size() == 1) {
			Element eItem = lItemList.get(0);
			Element eAssociationTypeList = 
				SCXmlUtil.getChildElement(eItem, "AssociationTypeList");
			Element eAssociationType = 
				SCXmlUtil.getChildElement(eAssociationTypeList, "AssociationType");
			if (null != eAssociationType) {
				eAssociationList = SCXmlUtil.getChildElement(eAssociationType, 
						"AssociationList");
			}
		}
		return eAssociationList;
		
	}
	
	/**
	 * CallingOrganizationCode comes from the output; the item, currency and unit of measure come
	 * from the stored request. The query asks for a single ItemAssociationType whose Type is the
	 * association's CodeValue.
	 */
	private Element getCompleteItemListInput(String callOrgCode, String sAssociationTypeValue) {
		/*
		<Item CallingOrganizationCode="" ItemID="" Currency="" UnitOfMeasure="" >
			<CustomerInformation CustomerID="">
			</CustomerInformation>
			<ItemAssociationTypeList>
			</ItemAssociationTypeList>
		</Item>
		*/
		
		Element eInput = SCXmlUtil.createDocument("Item").getDocumentElement();
		
		eInput.setAttribute("CallingOrganizationCode", callOrgCode);
		eInput.setAttribute("Currency", inputElem.getAttribute("Currency"));
		eInput.setAttribute("UnitOfMeasure", inputElem.getAttribute("UnitOfMeasure"));
		eInput.setAttribute("ItemID", inputElem.getAttribute("ItemID"));
		
		if (!SCUtil.isVoid(SCXmlUtil.getChildElement(inputElem, "CustomerInformation"))) {
			String customerID = 
				SCXmlUtil.getChildElement(inputElem, "CustomerInformation").getAttribute("CustomerID");
			Element eCustomerInfo = 
				SCXmlUtil.createChild(eInput, "CustomerInformation");
			eCustomerInfo.setAttribute("CustomerID", customerID);
		}
		
		Element eAssociationTypeList = SCXmlUtil.createChild(eInput, "ItemAssociationTypeList");
		Element eAssociationType = SCXmlUtil.createChild(eAssociationTypeList, "ItemAssociationType");
		eAssociationType.setAttribute("Type", sAssociationTypeValue);
		
		return eInput;
	}
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		// Falls back to the request's "scControllerInput" attribute when no input is passed.
		inputElem = inputEl;
		if(inputEl==null) {
			inputElem = (Element)uiContext.getRequest().getAttribute("scControllerInput");
		}
		return inputElem;
	}

}
