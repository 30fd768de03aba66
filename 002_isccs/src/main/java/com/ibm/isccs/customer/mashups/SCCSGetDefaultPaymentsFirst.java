/*
 * Prepares stored payment methods for display, for the customer's CustomerPaymentMethodList and
 * for each contact's list. It moves the default method to the front, splits CreditCardExpDate into
 * month and year, and masks the expiry and cardholder name fields when
 * SCCSPrepareOrderCouponsWithNotes.isDateEncrypted reports true. Whether the name mask applies to
 * CreditCardName or to the First, Middle and Last names depends on useCreditCardName. Lists are
 * edited in place and the base massageOutput is not called.
 */
package com.ibm.isccs.customer.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.order.mashups.SCCSPrepareOrderCouponsWithNotes;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSGetDefaultPaymentsFirst extends SCCSBaseMashup {

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        Element eCustomerPaymentMethodList = SCXmlUtil.getChildElement(outEl, "CustomerPaymentMethodList");
        if (!SCUtil.isVoid(eCustomerPaymentMethodList)) {
            sortPaymentMethodList(eCustomerPaymentMethodList, uiContext);
        }

        Element eCustomerContactList = SCXmlUtil.getChildElement(outEl, "CustomerContactList");
        if (!SCUtil.isVoid(eCustomerContactList)) {
            for (Element eCustomerContact : SCXmlUtil.getChildrenList(eCustomerContactList)) {
                Element eContactPaymentMethodList = SCXmlUtil.getChildElement(eCustomerContact, "CustomerPaymentMethodList");
                if (!SCUtil.isVoid(eContactPaymentMethodList)) {
                    sortPaymentMethodList(eContactPaymentMethodList, uiContext);
                }
            }
        }

        return outEl;
    }

    /**
     * One pass handles masking and expiry splitting for every method while remembering the last
     * one flagged IsDefaultMethod. The reorder happens after the loop.
     */
    private void sortPaymentMethodList(Element eCustomerPaymentMethodList, SCUIContext uiContext) {
        Element eDefault = null;
        for (Element eCustomerPaymentMethod : SCXmlUtil.getChildrenList(eCustomerPaymentMethodList)) {

            if (SCXmlUtil.getBooleanAttribute(eCustomerPaymentMethod, "IsDefaultMethod", false)) {
                eDefault = eCustomerPaymentMethod;
            }
            
            // Expiry fields are touched only when CreditCardExpDate is non-blank; methods without
            // it keep whatever month and year attributes they had.
            if (!SCUtil.isVoid(eCustomerPaymentMethod.getAttribute("CreditCardExpDate"))) {

                if (SCCSPrepareOrderCouponsWithNotes.isDateEncrypted(uiContext)) {
                    // In the masked case the month and year are overwritten too, so the display
                    // never carries the real expiry parts.
                    eCustomerPaymentMethod.setAttribute("CreditCardExpDate", "**/****");
                    eCustomerPaymentMethod.setAttribute("CreditCardExpMonth", "**");
                    eCustomerPaymentMethod.setAttribute("CreditCardExpYear", "****");
                } else {
                    // A slash form such as MM/YYYY splits into month then year. Otherwise a
                    // three-part dash form is read year first, so YYYY-MM-DD yields month MM and
                    // year YYYY. Any other shape leaves the month and year attributes unchanged.
                    String[] exp = eCustomerPaymentMethod.getAttribute("CreditCardExpDate").split("/");
                    if (exp.length == 2) {
                        eCustomerPaymentMethod.setAttribute("CreditCardExpMonth", exp[0]);
                        eCustomerPaymentMethod.setAttribute("CreditCardExpYear", exp[1]);
                    } else {
                        exp = eCustomerPaymentMethod.getAttribute("CreditCardExpDate").split("-");
                        if (exp.length == 3) {
                            eCustomerPaymentMethod.setAttribute("CreditCardExpMonth", exp[1]);
                            eCustomerPaymentMethod.setAttribute("CreditCardExpYear", exp[0]);
                        }
                    }
                }

            }

            // Each name field is masked only if it has a value, so blank names stay blank rather
            // than showing asterisks.
            if (SCCSPrepareOrderCouponsWithNotes.useCreditCardName(uiContext)) {
                if (!SCUtil.isVoid(eCustomerPaymentMethod.getAttribute("CreditCardName"))
                        && SCCSPrepareOrderCouponsWithNotes.isDateEncrypted(uiContext)) {
                    eCustomerPaymentMethod.setAttribute("CreditCardName", "*******");
                }

            } else {
                if (!SCUtil.isVoid(eCustomerPaymentMethod.getAttribute("FirstName"))
                        && SCCSPrepareOrderCouponsWithNotes.isDateEncrypted(uiContext)) {
                    eCustomerPaymentMethod.setAttribute("FirstName", "*******");
                }
                if (!SCUtil.isVoid(eCustomerPaymentMethod.getAttribute("MiddleName"))
                        && SCCSPrepareOrderCouponsWithNotes.isDateEncrypted(uiContext)) {
                    eCustomerPaymentMethod.setAttribute("MiddleName", "*******");
                }
                if (!SCUtil.isVoid(eCustomerPaymentMethod.getAttribute("LastName"))
                        && SCCSPrepareOrderCouponsWithNotes.isDateEncrypted(uiContext)) {
                    eCustomerPaymentMethod.setAttribute("LastName", "*******");
                }
            }

        }
        // Now re-arrange the default payment method in the CustomerPaymentMethodList

        if (!SCUtil.isVoid(eDefault) && !SCUtil.equals(eCustomerPaymentMethodList.getFirstChild(), eDefault)) {
            // Only the default moves; the remaining methods keep their relative order, and a
            // default already in first position is left alone.
            eCustomerPaymentMethodList.insertBefore(eDefault, eCustomerPaymentMethodList.getFirstChild());
        }
    }
}
