/*
 * Wizard rule that names the next step of the create-return flow. It uses the gift-recipient flag,
 * the customer-search rule value, the return order's BillToKey and its exchange order. execute
 * reads the customer-search setting first and returns early for gift recipients. Otherwise it
 * fetches exchange-order data for the return's OrderHeaderKey. If that exchange order lacks a
 * BillToKey, a second mashup first gives it the return's person info. The ScreenTypeInput_input
 * context attribute then decides between ReturnAddress and AddLine or Payment.
 */
package com.ibm.isccs.returns.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wizard Rule: Determines which step to go to depending on the return order's Bill To and the Exchange Order's Bill To
 */
public class CreateReturnOpenExchange implements ISCUIWizardRule
{

    /**
     * This method checks if the exchange order has a BillTo;
     * if it has none, a mashup changes the exchange order addresses to the source order addresses
     */
    public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext)
    {
        Element elemInput = (Element)uiContext.getRequest().getAttribute("scControllerInput");

        // Fetched before any branch because both the gift path and the missing-BillToKey path pick
        // their step from this RuleSetValue; the mashup is given no input element.
        Element showCustSearchRuleOutput = callXAPIMashup("orderEntry_getShowCustSearchRuleDetails", null, uiContext);
        String showCustomerSearch = SCXmlUtil.getAttribute(showCustSearchRuleOutput, "RuleSetValue");

        Element giftRecipientInput = (Element) uiContext.getAttribute("giftRecipient_output");
        // Gift recipients never reach the exchange lookup: flag "y" or "Y" with RuleSetValue "Y"
        // gives CustomerIdentificationGift, any other RuleSetValue gives ReturnAddress; a void
        // element or flag falls through.
        if (!SCUtil.isVoid(giftRecipientInput))
        {
            String giftRecpValue = giftRecipientInput.getAttribute("GiftRecpFlag");
            if (!SCUtil.isVoid(giftRecpValue) && giftRecpValue.equalsIgnoreCase("Y"))
            {
                if (SCUtil.equals(showCustomerSearch, "Y")) 
                {
                    return "CustomerIdentificationGift";
                }
                else 
                {
                    return "ReturnAddress";
                }
            }
        }

        // getExchange order information such as BillToKey, PersonInfoBillTo, PersonInfoShipTo, PersonInfoSoldTo
        Document doc = SCXmlUtil.createDocument("Order");
        Element eOrder = doc.getDocumentElement();

        // The request's scControllerInput element must be present here, since its OrderHeaderKey
        // is read with no null check.
        eOrder.setAttribute("OrderHeaderKey", elemInput.getAttribute("OrderHeaderKey"));
        // skipDataProvider is set only around this call and removed right after, so later mashups
        // in the same context run without it.
        uiContext.setAttribute("skipDataProvider", "Y");
        Element outEl = callXAPIMashup("createReturn_getExchangeOrders", eOrder, uiContext);
        uiContext.removeAttribute("skipDataProvider");

        // A void top-level BillToKey leads to CustomerIdentification when customer search is "Y",
        // and to ReturnAddress otherwise.
        if (SCUtil.isVoid(outEl.getAttribute("BillToKey"))) {    
            if (SCUtil.equals(showCustomerSearch, "Y")) 
            {
                return "CustomerIdentification";
            }
            return "ReturnAddress";
        }
        // Reached only when outEl carries a BillToKey, so the person info imported below comes
        // from an order whose bill-to is set.
        Element eExchangeOrders = SCXmlUtil.getChildElement(outEl, "ExchangeOrders");
        if (!SCUtil.isVoid(eExchangeOrders)) {
            Element eExchangeOrder = SCXmlUtil.getChildElement(eExchangeOrders, "ExchangeOrder");
            if (!SCUtil.isVoid(eExchangeOrder)) {
                // if the bill to isnt defined, update so that it matches original order address
                if (SCUtil.isVoid(eExchangeOrder.getAttribute("BillToKey"))) {

                    Document dExchange = SCXmlUtil.createDocument("Order");
                    Element eExchange = dExchange.getDocumentElement();
                    eExchange.setAttribute("OrderHeaderKey", eExchangeOrder.getAttribute("OrderHeaderKey"));
                    // Within this branch bill-to is always imported into the update input, while
                    // ship-to and sold-to are added only when outEl has them.
                    SCXmlUtil.importElement(eExchange, SCXmlUtil.getChildElement(outEl, "PersonInfoBillTo", true));
                    if (!SCUtil.isVoid(SCXmlUtil.getChildElement(outEl, "PersonInfoShipTo"))) {
                        SCXmlUtil.importElement(eExchange, SCXmlUtil.getChildElement(outEl, "PersonInfoShipTo", true));
                    }
                    if (!SCUtil.isVoid(SCXmlUtil.getChildElement(outEl, "PersonInfoSoldTo"))) {
                        SCXmlUtil.importElement(eExchange, SCXmlUtil.getChildElement(outEl, "PersonInfoSoldTo", true));
                    }

                    // skip the data provider while updating the exchange order
                    uiContext.setAttribute("skipDataProvider", "Y");
                    // updateExchangeAddresses with the order addresses setting bill to key
                    callXAPIMashup("createReturn_updateExchangeAddresses", eExchange,uiContext);
                    uiContext.removeAttribute("skipDataProvider");
                }

                // With an exchange order present, screen type AddressInReturn in any letter case
                // leads to AddLine; a void attribute, a void type or any other type leads to
                // ReturnAddress.
                Element screenTypeInput_input = (Element)uiContext.getAttribute("ScreenTypeInput_input");

                if(!SCUtil.isVoid(screenTypeInput_input))
                {
                    String sScreenType = screenTypeInput_input.getAttribute("sScreenType");

                    if(!SCUtil.isVoid(sScreenType) && sScreenType.equalsIgnoreCase("AddressInReturn"))
                    {
                        return "AddLine";
                    }
                    else
                    {
                        return "ReturnAddress";	
                    }
                }
                else
                {
                    return "ReturnAddress";
                }
            }
        }
        // Same screen-type test, used when outEl has no ExchangeOrders or no ExchangeOrder child:
        // here AddressInReturn leads to Payment instead of AddLine.
        Element screenTypeInput_input1 = (Element)uiContext.getAttribute("ScreenTypeInput_input");
        if(!SCUtil.isVoid(screenTypeInput_input1))
        {
            String sScreenType = screenTypeInput_input1.getAttribute("sScreenType");
            if(!SCUtil.isVoid(sScreenType) && sScreenType.equalsIgnoreCase("AddressInReturn"))
            {
                return "Payment";
            }
            else
            {
                return "ReturnAddress";	
            }
        }
        else
        {
            return "ReturnAddress";
        }
    }

    /**
     * All three mashup calls in execute pass through here, so a subclass override changes each of
     * them.
     */
    protected Element callXAPIMashup(String mashupId, Element input, SCUIContext uiContext)
    {
        return (Element) SCUIMashupHelper.invokeMashup(mashupId, input, uiContext);
    }
}
