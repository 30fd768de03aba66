/*
 * Adjusts a customer search in both directions. massageInput sets a query type on the contact's
 * DisplayUserID in the request. massageOutput adds each returned Customer's first contact and one
 * address PersonInfo directly beneath that Customer. The two methods work independently, and each
 * edits its element in place and returns it.
 */
package com.ibm.isccs.common.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SCCSGetSimpleCustomerListMashup extends SCCSBaseMashup {

	static boolean bDebug = false;
	/**
	 * Debug traces are guarded by isDebugEnabled, so the XML strings are built only when debug
	 * logging is on.
	 */
	public static YFCLogCategory logger = YFCLogCategory
						.instance(SCCSGetSimpleCustomerListMashup.class);

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The base massageInput runs before the null check, so a null input still reaches it.
		super.massageInput(inputEl,
				mashupMetaData,
				uiContext);
		if (inputEl == null) {
			return inputEl;
		}

		// Only the first CustomerContactList, CustomerContact and User are examined; later
		// contacts keep their criteria as sent.
		Element eCustomerContactList = SCXmlUtil.getChildElement(inputEl,
				"CustomerContactList");
		if (!SCUtil.isVoid(eCustomerContactList)) {
			Element eCustomerContact = SCXmlUtil.getChildElement(
					eCustomerContactList, "CustomerContact");
			if (!SCUtil.isVoid(eCustomerContact)) {
				Element eUser = SCXmlUtil.getChildElement(eCustomerContact,
						"User");
				if (!SCUtil.isVoid(eUser)) {
					// FLIKE is set only when a DisplayUserID value is given, so an empty search
					// field adds no query type.
					if (!SCUtil.isVoid(eUser.getAttribute("DisplayUserID"))) {
						eUser.setAttribute("DisplayUserIDQryType", "FLIKE");
					}
				}
			}
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// copies the first contact and the default ship-to person info onto each customer
		try {
			if (logger.isDebugEnabled()){logger.debug("========================== OutputElement (END): ============================\n" + SCXmlUtil.getString(outEl));}
			// persoInfos is reassigned for every customer and is null when no address is found.
			NodeList persoInfos = null;
			List<Element> customerList = SCXmlUtil.getElements(outEl,"Customer");
			for(Element customer : customerList)
			{
				if (logger.isDebugEnabled()){logger.debug("Customer:\n" + SCXmlUtil.getString(customer));}
				
				Element customerContactListNode = SCXmlUtil.getChildElement(customer, "CustomerContactList");
				Element customerContact = (customerContactListNode!=null)?SCXmlUtil.getFirstChildElement(customerContactListNode):null;
				if(customerContact!=null) {
					if (logger.isDebugEnabled()){logger.debug("Adding CustomerContact:\n" + SCXmlUtil.getString(customerContact));}
					SCXmlUtil.importElement(customer,customerContact);
				}
				
				Element customerAdditionalAddressListNode = SCXmlUtil.getChildElement(customer, "CustomerAdditionalAddressList");
				// An address flagged IsDefaultShipTo Y is preferred, and otherwise the first
				// address is used; addresses A (N) and B (Y) give B, while A (N) and C (N) give A.
				ArrayList<Element> customerAdditionalAddressShipTo = SCXmlUtil.getElementsByAttribute(customerAdditionalAddressListNode, "IsDefaultShipTo", "Y", "");
				Element customerAdditionalAddress = customerAdditionalAddressShipTo.size()>0?customerAdditionalAddressShipTo.get(0):SCXmlUtil.getFirstChildElement(customerAdditionalAddressListNode);
				// getElementsByTagName searches at any depth, so the first PersonInfo anywhere
				// inside the chosen address is taken.
				persoInfos = customerAdditionalAddress!=null?customerAdditionalAddress.getElementsByTagName("PersonInfo"):null;
				Element personInfo = persoInfos!=null && persoInfos.getLength()>0 ?(Element)persoInfos.item(0):null;
				if(personInfo!=null) {
					if (logger.isDebugEnabled()){logger.debug("Adding PersonInfo:\n" + SCXmlUtil.getString(personInfo));}
					SCXmlUtil.importElement(customer,personInfo);
				}
			}
		} catch (Exception e) {
			// An exception stops the loop and only its message is logged; customers handled before
			// it keep their additions and the output is still returned.
			logger.error("Error found while massaging Output : " + e.getLocalizedMessage());
		}
		if (logger.isDebugEnabled()){logger.debug("========================== OutputElement (END): ============================\n" + SCXmlUtil.getString(outEl));}
		return outEl;
	}
}
