package com.ibm.wsc.shipment.customerpickup.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSCCustomerPickupGetShipmentLineListMashup extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// The return value of super.massageInput is ignored; inputEl itself is returned and
		// stored.
		super.massageInput(inputEl, mashupMetaData, uiContext);
		// massageOutput reads this back to build a second, gift-recipient search when the first
		// search returns nothing.
		uiContext.setAttribute("customerpickup_getShipmentListForPickup_original_input", inputEl);
		return inputEl;
	}

	/**
	 * Reruns the search at most once. That happens only when the gift rule is enabled, the input
	 * asked for SearchGiftAddresses Y, the first result has TotalNumberOfRecords 0 and the input
	 * holds a BillToAddress. The retry result is marked GiftRecipient Y. SearchGiftAddresses must
	 * be set to N before the input is rebuilt, because getShipmentListInptForGiftRecipients only
	 * rewrites an input whose flag is N.
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {

		//Rule_for_PickupForCustomer_1: Get original input for later use.
		Element customerpickupGetShipmentListForPickupOriginalInput = (Element) uiContext.getAttribute("customerpickup_getShipmentListForPickup_original_input");

		//Rule_for_PickupForCustomer_1: End.

		//Rule_for_PickupForCustomer_2.1: Check for "Allow Gift Rules for Pickup" setting.
		if(isGiftRuleForPickupEnabled(uiContext)){

			//Rule_for_PickupForCustomer_2.1.1: If setting enabled, get values for calling getShipmentListForPickup with Alt. Address again.
			String searchGiftAddresses = customerpickupGetShipmentListForPickupOriginalInput.getAttribute("SearchGiftAddresses");
			// A retry needs a BillToAddress in the original input; without one there is no address
			// to move under PersonInfoMarkFor.
			boolean searchGiftRecipient = isSearchGiftRecipientRequired(customerpickupGetShipmentListForPickupOriginalInput);
			//Rule_for_PickupForCustomer_2.1.1: End.

			//Rule_for_PickupForCustomer_2.1.2.1: If setting enabled & no record found and SearchGiftRecipients set to 'Y', call getShipmentListForPickup with Alt. Address again.
			if( !SCUIUtils.isVoid(searchGiftAddresses) 
					&& SCUIUtils.equals(searchGiftAddresses, "Y")
					&& !SCUIUtils.isVoid(outEl)
					&& SCUIUtils.equals(outEl.getAttribute("TotalNumberOfRecords"), "0")
					&& searchGiftRecipient){
				//Rule_for_PickupForCustomer_2.1.2.1: Clear the stored original input in context, because the value need to be passed in for mash-up is not the same as original input.
				uiContext.removeAttribute("customerpickup_getShipmentListForPickup_original_input");
				//Rule_for_PickupForCustomer_2.2: Reset SearchGiftAddresses before invoking the mashup to indicate that original search did not match any record.
				customerpickupGetShipmentListForPickupOriginalInput.setAttribute("SearchGiftAddresses", "N");
				//Rule_for_PickupForCustomer_2.2.1: Re-factor the input document for mashup "customerpickup_getShipmentListForPickup".
				Element customerpickupGetShipmentListForPickupInput = getShipmentListInptForGiftRecipients(customerpickupGetShipmentListForPickupOriginalInput);
				//Rule_for_PickupForCustomer_2.2.1: End.
				//Rule_for_PickupForCustomer_2.2.2: Call the mashup "customerpickup_getShipmentListForPickup" again with updated input document.
				outEl = (Element) SCUIMashupHelper.invokeMashup(
						"customerpickup_getShipmentListForPickup", customerpickupGetShipmentListForPickupInput , uiContext );
				//Rule_for_PickupForCustomer_2.2.2: End.
				//Rule_for_PickupForCustomer_3: Mark the output as a gift recipient search result using the 'GiftRecipient' attribute.
				outEl.setAttribute("GiftRecipient", "Y");
				//Rule_for_PickupForCustomer_3: End.
			}
		//Rule_for_PickupForCustomer_2.1.2: If setting enabled but no record found and SearchGiftRecipients set to 'N', do no change. Return current results
		}
		//Rule_for_PickupForCustomer_2.1: End.
		return outEl;
	}

	/**
	 * This method is used to check if Allow Gift Rules for Pickup' setting is enabled or not.
	 */
	private boolean isGiftRuleForPickupEnabled(SCUIContext uiContext) {

		// Calls the getGiftRuleEnabledForPickup mashup on every massageOutput. A void output, a
		// missing RuleSetValue or any value other than Y all leave the rule disabled.
		boolean isGiftRuleEnabled = false;

		//Invoke mashup to check for 'Allow Gift Rules for Pickup' setting
		Element giftRuleDetails_output = (Element) SCUIMashupHelper.invokeMashup(
				"getGiftRuleEnabledForPickup", SCXmlUtil.createDocument("Rules").getDocumentElement() , uiContext );
		if(SCUIUtils.isVoid(giftRuleDetails_output)){
			return isGiftRuleEnabled;
		}

		if(SCUIUtils.isVoid(giftRuleDetails_output.getAttribute("RuleSetValue"))){
			return isGiftRuleEnabled;
		}

		if(SCUIUtils.equals(giftRuleDetails_output.getAttribute("RuleSetValue"), "Y")){
			isGiftRuleEnabled = true;
		}

		return isGiftRuleEnabled;

	}

	/**
	 * This method is used to determine if gift recipient search is required to check 
	 * alternative to fetch normal shipments list. 
	 */
	private boolean isSearchGiftRecipientRequired(
			Element customerpickupGetShipmentListForPickupOriginalInput) {
		// Only the presence of a BillToAddress at any depth counts; its attributes are not
		// checked. A void input gives false.
		boolean searchGiftRecipient = false;
		if(!SCUIUtils.isVoid(customerpickupGetShipmentListForPickupOriginalInput)){

			NodeList billToAddressList = customerpickupGetShipmentListForPickupOriginalInput.getElementsByTagName("BillToAddress");
			if(!SCUIUtils.isVoid(billToAddressList) && (billToAddressList.getLength()>0)){
				searchGiftRecipient = true;
			}
		}

		return searchGiftRecipient;
	}

	/**
	 * This method is used to split incoming input document into multiple sub children,
	 * for proper filtering of data to search for gift recipient pickups.
	 */
	private Element getShipmentListInptForGiftRecipients(
			Element customerpickupGetShipmentListForPickupOriginalInput) {

		//If SearchGiftAddresses = 'N'
		if(!SCUIUtils.isVoid(customerpickupGetShipmentListForPickupOriginalInput)
				&& !SCUIUtils.isVoid(customerpickupGetShipmentListForPickupOriginalInput.getAttribute("SearchGiftAddresses"))
				&& SCUIUtils.equals(customerpickupGetShipmentListForPickupOriginalInput.getAttribute("SearchGiftAddresses"), "N")){
			// The only caller checked that a BillToAddress exists, so item(0) below is not null
			// here.
			NodeList billToAddressList = customerpickupGetShipmentListForPickupOriginalInput.getElementsByTagName("BillToAddress");

			//Fetch BillToAddress node to be copied in ShipmentLine/OrderLine/PersonInfoMarkFor input
			Node billToAddrNode = billToAddressList.item(0);
			Element orderLineEle = null;
			NodeList shipmentLineList = customerpickupGetShipmentListForPickupOriginalInput.getElementsByTagName("ShipmentLine");

			// Only the first existing ShipmentLine gets the OrderLine, and further lines are left
			// as they are.
			if(!SCUIUtils.isVoid(shipmentLineList) && (shipmentLineList.getLength()>0)){

				Node shipmentLineNode = shipmentLineList.item(0);
				orderLineEle = SCXmlUtil.createChild((Element) shipmentLineNode, "OrderLine");

			}else{

				//Create the ShipmentLine with which the mashup works
				Element shipmentLinesEle = SCXmlUtil.createChild(customerpickupGetShipmentListForPickupOriginalInput, "ShipmentLines");
				// With no ShipmentLine in the input, the ShipmentLines/ShipmentLine/OrderLine path
				// is built so PersonInfoMarkFor has a parent.
				Element shipmentLineEle = SCXmlUtil.createChild(shipmentLinesEle, "ShipmentLine");
				orderLineEle = SCXmlUtil.createChild(shipmentLineEle, "OrderLine");
			}
			// The BillToAddress must be a direct child of the input root, because DOM removeChild
			// below throws otherwise.
			Element perInfoMarkForEle = SCXmlUtil.createChild(orderLineEle, "PersonInfoMarkFor");

			//Copy the attributes of BillToAddress into OrderLine/PersonInfoMarkFor
			SCXmlUtil.setAttributes((Element)billToAddrNode, perInfoMarkForEle);

			//Delete the billToAddressNode from the input document, so that PersonInfo is only present in OrderLine/PersonInfoMarkFor
			customerpickupGetShipmentListForPickupOriginalInput.removeChild(billToAddrNode);
		}
		// The same element is modified in place and returned. When SearchGiftAddresses is not N it
		// comes back untouched.
		return customerpickupGetShipmentListForPickupOriginalInput;
	}
}
