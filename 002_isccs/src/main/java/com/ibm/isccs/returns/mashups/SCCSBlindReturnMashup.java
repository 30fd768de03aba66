/*
 * Checks a permission before a blind-return mashup runs, then adds a return price to the result
 * when exactly one item comes back. massageInput passes the input through unchanged only if the
 * user holds the resource permission, and otherwise throws. massageOutput reads the currency and
 * calling organization from the output root and hands its only child to stampLowestPrice. That
 * method builds an ItemPrice request, calls a second mashup and writes the returned UnitPrice onto
 * the item's ComputedPrice as ReturnPrice.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIAuthorizationException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class includes the validaitons and returnPrice calculation at 
 * the time return create of blind return item.
 *
 */
@SuppressWarnings("serial")
public class SCCSBlindReturnMashup extends SCCSBaseMashup {
	/**
	 * Resource checked in massageInput and also set as the ResourceId attribute on the thrown
	 * exception.
	 */
	protected static String blindReturnResourceId = "ISCCSBLRTN001";
	
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if(SCUIAuthorizationHelper.hasPermission(uiContext, blindReturnResourceId))
			return inputEl;
		else{
			SCUIAuthorizationException authEx = new SCUIAuthorizationException(); 
		    authEx.setAttribute("ResourceId", blindReturnResourceId); 
		    throw authEx;
		}			
	}
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The currency and organization are read from the root, so every line looked up shares
		// them.
		if(!SCUtil.isVoid(outEl)){
			String currency = outEl.getAttribute("Currency");
			String callingOrgCode = outEl.getAttribute("CallingOrganizationCode");
			List<?> lItemList = SCXmlUtil.getChildrenList(outEl);
			if(!SCUtil.isVoid(lItemList) && lItemList.size()>0){
				Iterator<?> itemListItr = lItemList.iterator();
				// Only the first child is taken; with two or more children it is read but never
				// priced.
				Element eItem = (Element) itemListItr.next();
				if(lItemList.size() == 1)
					stampLowestPrice(uiContext, eItem, currency, callingOrgCode);				
			}
		}
		return outEl;
	}

	private void stampLowestPrice(SCUIContext uiContext, Element eItem, 
			String currency, String callingOrgCode) {
		Element computedPrice = SCXmlUtil.getChildElement(eItem, "ComputedPrice");
		// An item without a ComputedPrice child gets no lookup and no extra mashup call.
		if(SCUIUtils.isVoid(computedPrice))
			return;
		Document getLowestPriceDoc = SCXmlUtil.createDocument("ItemPrice");
		Element getLowestPriceInput = getLowestPriceDoc.getDocumentElement();
		getLowestPriceInput.setAttribute("Currency", currency);
		getLowestPriceInput.setAttribute("OrganizationCode", callingOrgCode);
		// The calling organization is used as both the organization and the enterprise for the
		// lookup.
		getLowestPriceInput.setAttribute("EnterpriseCode", callingOrgCode);
		Element itemInput = SCXmlUtil.createChild(SCXmlUtil.createChild(getLowestPriceInput, "LineItems"), 
				"LineItem");
		itemInput.setAttribute("ItemID", eItem.getAttribute("ItemID"));
		itemInput.setAttribute("UnitOfMeasure", eItem.getAttribute("UnitOfMeasure"));
		
		// Asks for the lowest price of this one ItemID and UnitOfMeasure.
		Element getLowestPriceOutput = (Element)SCUIMashupHelper.invokeMashup("blindreturns_getLowestPriceForItem", getLowestPriceInput, uiContext);
		Element itemOutput = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(getLowestPriceOutput, "LineItems"), "LineItem");
		computedPrice.setAttribute("ReturnPrice", itemOutput.getAttribute("UnitPrice"));
	}
	
}
