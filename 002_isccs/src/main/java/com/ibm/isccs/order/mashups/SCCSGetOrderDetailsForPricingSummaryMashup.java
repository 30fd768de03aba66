/*
 * Makes discount header charges negative in the pricing summary output. Charge categories are
 * fetched for the order's document type and enterprise, and those with IsDiscount Y are collected.
 * Each header charge in one of those categories then has its ChargeAmount rewritten as a negative
 * number.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSGetOrderDetailsForPricingSummaryMashup extends SCCSBaseMashup {

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element headerCharges = SCXmlUtil.getChildElement(outEl, "HeaderCharges");
		Iterator headerChargesIt = SCXmlUtil.getChildren(headerCharges);

		Element eInput = SCXmlUtil.createDocument("ChargeCategory").getDocumentElement();
		eInput.setAttribute("DocumentType", outEl.getAttribute("DocumentType"));
		eInput.setAttribute("CallingOrganizationCode", outEl.getAttribute("EnterpriseCode"));
		
		// The category list is fetched before the header charges are walked, because the walk
		// needs the full set of discount names.
		Element eOutput = (Element) SCUIMashupHelper.invokeMashup("dataprovider_getChargeCategoryList",
				eInput, uiContext);
		
		ArrayList<String> discountChargesList = new ArrayList<String>();
		
		Iterator chargeCategoriesIt = SCXmlUtil.getChildren(eOutput);
		while (chargeCategoriesIt.hasNext()) {
			Element chargeCategory = (Element) chargeCategoriesIt.next();
			String isDiscount = chargeCategory.getAttribute("IsDiscount");
			// Only an exact "Y" marks a category as a discount. Other values, or a missing
			// IsDiscount, leave the category out of the list.
			if(SCUIUtils.equals(isDiscount, "Y")) {
				discountChargesList.add(chargeCategory.getAttribute("ChargeCategory"));
			}
		}
		
		while (headerChargesIt.hasNext()) {
			Element headerCharge = (Element) headerChargesIt.next();
			String chargeCategory = headerCharge.getAttribute("ChargeCategory");
			if(discountChargesList.contains(chargeCategory)) {
				String chargeAmount = headerCharge.getAttribute("ChargeAmount");
				// The sign is forced with the absolute value, so both "5" and "-5" become "-5.0".
				// This keeps the step from flipping an amount that is already negative. Charges
				// outside the discount categories keep their amounts unchanged.
				double dChargeAmount = (-Math.abs(Double.parseDouble(chargeAmount)));
				headerCharge.setAttribute("ChargeAmount", Double.toString(dChargeAmount));
			}
		}
		
		return outEl;
	}
}
