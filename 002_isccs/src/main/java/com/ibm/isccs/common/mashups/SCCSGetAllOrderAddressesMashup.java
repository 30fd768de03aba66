/*
 * Collects the addresses linked to an order into one PersonInfoList, with each PersonInfoKey
 * listed at most once. massageInput reduces the request to the OrderHeaderKey and keeps the
 * original input in the inputElement field. massageOutput and appendOrderAddresses read that field
 * later, so one instance holds state for each call and massageInput must run before massageOutput.
 * massageOutput gathers ShipTo keys from the order header and the distinct order lines and fetches
 * each PersonInfo. It then adds the additional addresses of the customer and of a customer
 * contact, and copies everything gathered into the output.
 */
package com.ibm.isccs.common.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This mashup collects all addresses of an order:
 * 1-the order ShipTo address and the ShipTo addresses of the order lines, read through getOrderShipToMashup_getPersonInfoList
 * 2-the additional addresses of the customer and customer contact, read through getAllAddressesMashup_getCustomerDetails.
 * The customer is taken from the Customer element of the input, or else from the BillToID and CustomerContactID of the order.
 */
public class SCCSGetAllOrderAddressesMashup extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		/*
		 * api input is: <Order OrderHeaderKey="..." />
		 */
		Document orderDoc = SCXmlUtil.createDocument("Order");
		// Only OrderHeaderKey goes to the API. Other input, such as the Customer child, stays in
		// inputElement for the output step.
		orderDoc.getDocumentElement().setAttribute("OrderHeaderKey",
				inputEl.getAttribute("OrderHeaderKey"));

		// Stored so that massageOutput can still see the Customer element and the OrderHeaderKey
		// after the API call.
		inputElement = inputEl;
		return orderDoc.getDocumentElement();

	}

	/**
	 * Instance state set by massageInput and read during output processing of the same call.
	 */
	private Element inputElement;

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		/*
		 * O/P format: <PersonInfoList>
		 * <PersonInfo-element /> </PersonInfoList>
		 */
		Document outDoc = SCXmlUtil.createDocument("PersonInfoList");
		// <Customer/> Element under input root to determine Customer
		// scenario
		Element customerElement = SCXmlUtil.getChildElement(inputElement,
				"Customer");
		// outEl is the order returned for the OrderHeaderKey; its ShipToKey, BillToID,
		// CustomerContactID and EnterpriseCode are read from it.
		Element completeOrderDetails = outEl;
		HashMap<String, Element> addressMap = new HashMap<String, Element>();

		String customerID = "";
		String custContactID = "";
		String enterpriseCode = "";
		// With a Customer element, its IDs and OrganizationCode pick the customer. Without one,
		// the order's BillToID, CustomerContactID and EnterpriseCode are used.
		if (!YFCCommon.isVoid(customerElement)) {
			// customer given in the input, use its CustomerID, CustomerContactID
			// and OrganizationCode
			customerID = customerElement.getAttribute("CustomerID");
			custContactID = customerElement.getAttribute("CustomerContactID");
			enterpriseCode = customerElement.getAttribute("OrganizationCode");
			// Order addresses go into the map first in both branches. Because entries are never
			// replaced, the order's PersonInfo is kept when a customer address has the same key.
			this.appendOrderAddresses(outDoc, completeOrderDetails, uiContext,
					addressMap);
		} else {
			// Customer tag is absent in APIInput, the customer is taken from
			// the BillToID and CustomerContactID of the order
			this.appendOrderAddresses(outDoc, completeOrderDetails, uiContext,
					addressMap);
			customerID = completeOrderDetails.getAttribute("BillToID");
			custContactID = completeOrderDetails.getAttribute("CustomerContactID");
			enterpriseCode = completeOrderDetails.getAttribute("EnterpriseCode");
		}

		// A void customer ID makes this call return at once, so only the order addresses are
		// listed.
		appendCustomerAddressToDoc( customerID, custContactID, enterpriseCode, outDoc, uiContext, addressMap);
		// HashMap iteration order is not defined, so the PersonInfo elements have no fixed order
		// in the output.
		Iterator<String> iter = addressMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Element elem = addressMap.get(key);
			Element elemPersonInfoList = outDoc.getDocumentElement();
			// A deep import is needed because each PersonInfo belongs to the document of another
			// mashup's output.
			Node node = outDoc.importNode(elem, true);
			elemPersonInfoList.appendChild(node);
		}

		return outDoc.getDocumentElement();
	}

	private void appendOrderAddresses(Document outDoc,
			Element completeOrderDetails, SCUIContext uiContext, HashMap<String, Element> addressMap) {

		// The set removes repeated keys. Example: a header and two lines that share ShipToKey K1
		// cause only one PersonInfo lookup.
		Set<String> personInfoKeySet = new HashSet<String>();

		String shipToKey = completeOrderDetails.getAttribute("ShipToKey");
		if (!YFCCommon.isVoid(shipToKey)) {
			personInfoKeySet.add(shipToKey);
		}

		/*
		 * getCompleteOrderLineDetails()===========================================================
		 */
		// api Input to getOrderLineList: <OrderLine OrderHeaderKey="..." />
		Element orderApiInput = SCXmlUtil.createDocument("OrderLine")
				.getDocumentElement();
		// The key comes from the stored input, which massageInput must already have set.
		String orderHeaderKey = inputElement.getAttribute("OrderHeaderKey");
		orderApiInput.setAttribute("OrderHeaderKey", orderHeaderKey);
		// The result is expected to hold a DistinctOrderLineList whose lines carry ShipToKey.
		Element completeOrderLineList = (Element) SCUIMashupHelper
				.invokeMashup(
						"getAllAddressesMashup_getCompleteOrderLineList",
						orderApiInput, uiContext);
		// <DistinctOrderLineList><OrderLine/></DistinctOrderLineList>
		getOrderLinePersonInfo(completeOrderLineList, personInfoKeySet,
				uiContext);

		/*
		 * getpersoninfo element====================================================
		 */
		// api input is: <PersonInfo PersonInfoKey="..." />
		Element personInfoApiInput = SCXmlUtil.createDocument("PersonInfo")
				.getDocumentElement();
		// output example: <PersonInfoList><PersonInfo/><PersonInfoList/>
		for (String personInfoKey : personInfoKeySet) {
			// The same apiInput element is reused; getPersonInfoElement overwrites its
			// PersonInfoKey on each pass.
			Element elemPersonInfo = this.getPersonInfoElement(
					personInfoKey, uiContext, personInfoApiInput);
			// Keys with no PersonInfo found are skipped, and a key already in the map keeps its
			// first element.
			if (!(SCUtil.isVoid(elemPersonInfo)) && (!addressMap.containsKey(personInfoKey))){
				addressMap.put(personInfoKey, elemPersonInfo);
			}
		}
	}
	

	private void appendCustomerAddressToDoc(String customerID,
			String custContactID,String enterpriseCode,Document outDoc, SCUIContext uiContext, HashMap<String, Element> addressMap){
		Element customerApiInput=null;
		// A customer ID is required for the lookup; the contact is added only when its ID is
		// present.
		if(!YFCCommon.isVoid(customerID)){
			customerApiInput= SCXmlUtil.createDocument("Customer").getDocumentElement();
			customerApiInput.setAttribute("CustomerID", customerID);
			customerApiInput.setAttribute("OrganizationCode", enterpriseCode);
			if(!YFCCommon.isVoid(custContactID)){
				Element custContactElem = SCXmlUtil.createChild(customerApiInput, "CustomerContact");
				custContactElem.setAttribute("CustomerContactID", custContactID);
			}
		}else{
			return;
		}
		
		// The returned customer details supply two sources of addresses: the customer's own list
		// and the first contact's list.
		Element customerDetails = (Element) SCUIMashupHelper.invokeMashup(
				"getAllAddressesMashup_getCustomerDetails",
				customerApiInput, uiContext);
		/*
		 *  <CustomerAdditionalAddressList>
		 * <CustomerAdditionalAddress>
			  		<PersonInfo/>
			  	</CustomerAdditionalAddress>
			 </CustomerAdditionalAddressList>
		 */
		Element customerAddressElem = SCXmlUtil.getChildElement(customerDetails, "CustomerAdditionalAddressList",true);

		// The true argument above returns an empty list element when none exists, so this may give
		// no addresses.
		ArrayList<Element> customerAdditionalAddrList= SCXmlUtil.getElements(customerAddressElem, "CustomerAdditionalAddress");
		if(!YFCCommon.isVoid(customerAdditionalAddrList)){
			for(Element additionalAddr : customerAdditionalAddrList){
				Element personInfoElem = SCXmlUtil.getChildElement(additionalAddr, "PersonInfo");
				// The key is null when the entry has no PersonInfo, and such entries are not
				// added.
				String personInfoKey = YFCCommon.isVoid(personInfoElem) ? null : personInfoElem.getAttribute("PersonInfoKey");
				if(!YFCCommon.isVoid(personInfoElem) && (!addressMap.containsKey(personInfoKey))){
					addressMap.put(personInfoKey, personInfoElem);
					
				}
			}
		}

		/*
		 * add additional addresses from customer contact person info 
		 */
		Element childElem = SCXmlUtil.getChildElement(customerDetails,"CustomerContactList",true);
		// getChildElement returns the first CustomerContact, so only that contact's additional
		// addresses are read.
		childElem = SCXmlUtil.getChildElement(childElem,"CustomerContact",true);
		childElem = SCXmlUtil.getChildElement(childElem,"CustomerAdditionalAddressList",true);
		ArrayList<Element> additionalAddrList= SCXmlUtil.getElements(childElem, "CustomerAdditionalAddress");
		if(!YFCCommon.isVoid(additionalAddrList)){
			for(Element additionalAddr : additionalAddrList){
				Element personInfoElem = SCXmlUtil.getChildElement(additionalAddr, "PersonInfo");
				String personInfoKey = YFCCommon.isVoid(personInfoElem) ? null : personInfoElem.getAttribute("PersonInfoKey");
				if(!YFCCommon.isVoid(personInfoElem) && (!addressMap.containsKey(personInfoKey))){
					addressMap.put(personInfoKey, personInfoElem);
				}
			}
		}
	}
	
	/**
	 * Adds the non-void ShipToKey of each distinct order line to the shared key set. It adds
	 * nothing when DistinctOrderLineList is missing.
	 */
	private void getOrderLinePersonInfo(Element completeLineList,
			Set<String> personInfoKeyList, SCUIContext uiContext) {
		
		Element distinctListElem = SCXmlUtil.getChildElement(completeLineList, "DistinctOrderLineList");
		if(YFCCommon.isVoid(distinctListElem)){
			return;
		}
		ArrayList<Element> orderLineList = SCXmlUtil.getElements(distinctListElem, "OrderLine");
		for (Element orderLine : orderLineList) {
			String shipToKey = orderLine.getAttribute("ShipToKey");
			if (!YFCCommon.isVoid(shipToKey)) {
				personInfoKeyList.add(shipToKey);
			}
		}
	}

	
	/**
	 * Looks up one PersonInfo by key, marks it with OriginalKey set to the requested key (K1 gives
	 * OriginalKey K1), and returns the first PersonInfo, or a void result when none is found.
	 */
	private Element getPersonInfoElement(String personInfoKey,
			SCUIContext uiContext, Element apiInput) {

		apiInput.setAttribute("PersonInfoKey", personInfoKey);
		Element personInfoList = (Element) SCUIMashupHelper.invokeMashup(
				"getOrderShipToMashup_getPersonInfoList", apiInput, uiContext);
		Element piElem = SCXmlUtil.getChildElement(personInfoList, "PersonInfo");
		if (!SCUtil.isVoid(piElem)) {
			piElem.setAttribute("OriginalKey", personInfoKey);
		}
		return piElem;
	}

}
