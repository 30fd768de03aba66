/*
 * Filters the payment-type list returned to the screen. It deletes each child whose
 * PaymentTypeGroup is STORED_VALUE_CARD, and each OTHER-group child whose PaymentType contains
 * CHECK in any letter case. Input passes through the base mashup unchanged.
 */
package com.ibm.isccs.customer.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSCustomerPaymentTypes extends SCCSBaseMashup {

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        return super.massageInput(inputEl, mashupMetaData, uiContext);
    }

    @Override
    public Element massageOutput(Element eOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        eOutput = super.massageOutput(eOutput, mashupMetaData, uiContext);

        for (Element ePaymentType : SCXmlUtil.getChildrenList(eOutput)) {
            // Stored-value-card types are removed whatever their PaymentType. The CHECK test
            // upper-cases first, so a type such as eCheck matches as ECHECK.
            if (SCUtil.equals(ePaymentType.getAttribute("PaymentTypeGroup"), "STORED_VALUE_CARD")) {
                eOutput.removeChild(ePaymentType);
            } else if (ePaymentType.getAttribute("PaymentType").toUpperCase().contains("CHECK")
                    && SCUtil.equals(ePaymentType.getAttribute("PaymentTypeGroup"), "OTHER")) {
                // Drop check payment types that belong to the OTHER group
                eOutput.removeChild(ePaymentType);
            }
        }
        return eOutput;
    }
}
