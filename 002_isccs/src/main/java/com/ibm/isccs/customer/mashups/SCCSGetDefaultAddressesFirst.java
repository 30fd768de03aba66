/*
 * Moves a customer's default addresses to the front of its CustomerAdditionalAddressList, and does
 * the same for each contact's own list. The output lists the default bill-to first, then ship-to,
 * then sold-to, with other addresses after them in their original order. The output is edited in
 * place without passing through the base class's massageOutput.
 */
package com.ibm.isccs.customer.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSGetDefaultAddressesFirst extends SCCSBaseMashup {

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        Element eCustomerAdditionalAddressList = SCXmlUtil.getChildElement(outEl, "CustomerAdditionalAddressList");
        if (!SCUtil.isVoid(eCustomerAdditionalAddressList)) {
            sortAdditionalAddressList(eCustomerAdditionalAddressList);
        }

        Element eCustomerContactList = SCXmlUtil.getChildElement(outEl, "CustomerContactList");
        if (!SCUtil.isVoid(eCustomerContactList)) {
            for (Element eCustomerContact : SCXmlUtil.getChildrenList(eCustomerContactList)) {
                Element eContactAdditionalAddressList = SCXmlUtil.getChildElement(eCustomerContact, "CustomerAdditionalAddressList");
                if (!SCUtil.isVoid(eContactAdditionalAddressList)) {
                    sortAdditionalAddressList(eContactAdditionalAddressList);
                }
            }
        }

        return outEl;

    }

    /**
     * Each address counts only under the first default flag it carries, in the order bill-to,
     * ship-to, sold-to. When several addresses carry the same flag, the last one wins.
     */
    private void sortAdditionalAddressList(Element eAdditionalAddressList) {
        Element eBillTo = null;
        Element eShipTo = null;
        Element eSoldTo = null;

        for (Element eAddress : SCXmlUtil.getChildrenList(eAdditionalAddressList)) {
            if (SCXmlUtil.getBooleanAttribute(eAddress, "IsDefaultBillTo", false)) {
                eBillTo = eAddress;
            } else if (SCXmlUtil.getBooleanAttribute(eAddress, "IsDefaultShipTo", false)) {
                eShipTo = eAddress;
            } else if (SCXmlUtil.getBooleanAttribute(eAddress, "IsDefaultSoldTo", false)) {
                eSoldTo = eAddress;
            }
        }

        // Now re-arrange the default Addresses in the AdditionalAddressList
        // 1st child: Default BillTo
        // 2nd child: Default ShipTo
        // 3rd child: Default SoldTo

        if (!SCUtil.isVoid(eSoldTo) && !SCUtil.equals(eAdditionalAddressList.getFirstChild(), eSoldTo)) {
            // Inserting each default at the front in reverse order leaves them in bill-to,
            // ship-to, sold-to order: [X, B, Sh, So] becomes [So, X, B, Sh], then [Sh, So, X, B],
            // then [B, Sh, So, X]. An element that is already first is skipped.
            eAdditionalAddressList.insertBefore(eSoldTo, eAdditionalAddressList.getFirstChild());
        }

        if (!SCUtil.isVoid(eShipTo) && !SCUtil.equals(eAdditionalAddressList.getFirstChild(), eShipTo)) {
            eAdditionalAddressList.insertBefore(eShipTo, eAdditionalAddressList.getFirstChild());
        }

        if (!SCUtil.isVoid(eBillTo) && !SCUtil.equals(eAdditionalAddressList.getFirstChild(), eBillTo)) {
            eAdditionalAddressList.insertBefore(eBillTo, eAdditionalAddressList.getFirstChild());
        }
    }
}
