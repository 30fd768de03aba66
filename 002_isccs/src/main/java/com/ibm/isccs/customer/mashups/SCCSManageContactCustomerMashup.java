/*
 * Fills in the customer Status before a contact customer is saved, defaulting it to 10 or, for
 * CustomerType 02, taking it from the first CustomerContact.
 */
package com.ibm.isccs.customer.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSManageContactCustomerMashup extends SCCSBaseMashup {

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
        if (!SCUtil.isVoid(eInput)) {
            String sStatus = "10";

            // The type is read from the raw inputEl rather than the massaged eInput. For type 02,
            // a contact with a blank Status gets 10 and the customer default stays 10. A contact
            // with Status 30 is left as is and makes 30 the customer default.
            if (SCUtil.equals("02", inputEl.getAttribute("CustomerType"))) {
                Element eCustomerContact = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(inputEl, "CustomerContactList", true),
                        "CustomerContact");
                if (!SCUtil.isVoid(eCustomerContact)) {
                    if (SCUtil.isVoid(eCustomerContact.getAttribute("Status"))) {
                        eCustomerContact.setAttribute("Status", "10");
                    } else {
                        sStatus = eCustomerContact.getAttribute("Status");
                    }
                }
            }

            if (SCUtil.isVoid(eInput.getAttribute("Status"))) {
                eInput.setAttribute("Status", sStatus);
            }
        }
        return eInput;
    }
}
