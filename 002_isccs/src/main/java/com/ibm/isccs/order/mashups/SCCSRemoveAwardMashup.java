/*
 * Turns promotion removal requests into award removals on an order update input. It collects the
 * PromotionId of each promotion whose Action is REMOVE. It then looks up the order's awards
 * through the paymentConfirmation_getAwards mashup and appends a REMOVE Award entry under the
 * input's Awards element for each award of a matching promotion. Output is passed through
 * unchanged.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCCSRemoveAwardMashup extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		String orderHeaderKey = SCXmlUtil.getAttribute(inputEl, "OrderHeaderKey");

		List<String> promotionRemovals = new ArrayList<String>();
		Element inputPromotions = SCXmlUtil.getChildElement(inputEl, "Promotions");
		String action = "";
		for (Element inputPromotion : SCXmlUtil.getChildrenList(inputPromotions)) {
			action = inputPromotion.getAttribute("Action");
			// The action match is case-sensitive, so only the exact value REMOVE is collected.
			if (!SCUtil.isVoid(action) && action.equals("REMOVE")) {
				promotionRemovals.add(inputPromotion.getAttribute("PromotionId"));
			}

		}

		// With nothing to remove, no award lookup is made and the input is returned unchanged.
		if (!promotionRemovals.isEmpty()) {

			Element e = SCXmlUtil.createDocument("Order").getDocumentElement();
			SCXmlUtil.setAttribute(e, "OrderHeaderKey", orderHeaderKey);

			Element eOrderAwards = SCXmlUtil.getChildElement(inputEl, "Awards", true);

			// The lookup input is the Order element built just above, which carries only the
			// OrderHeaderKey.
			Element awardsList = getAwardList(uiContext, e.getOwnerDocument());
			Element ePromotions = SCXmlUtil.getChildElement(awardsList, "Promotions", true);

			// Each requested id is checked against every returned promotion. If the same
			// PromotionId is requested twice for a promotion with one award, two identical Award
			// entries are appended.
			for (String promotionId : promotionRemovals) {
				for (Element ePromotion : SCXmlUtil.getChildrenList(ePromotions)) {

					if (SCUtil.equals(ePromotion.getAttribute("PromotionId"), promotionId)) {
						Element eAwards = SCXmlUtil.getChildElement(ePromotion, "Awards", true);
						for (Element eAward : SCXmlUtil.getChildrenList(eAwards)) {
							Element eOrderAward = SCXmlUtil.createChild(eOrderAwards, "Award");

							SCXmlUtil.setAttribute(eOrderAward, "Action", "REMOVE");
							SCXmlUtil.setAttribute(eOrderAward, "AwardId", eAward.getAttribute("AwardId"));
						}
					}
				}
			}
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		return outEl;
	}

	private Element getAwardList(SCUIContext uiContext, Document input) {

		try {
			return (Element) SCUIMashupHelper.invokeMashup("paymentConfirmation_getAwards", input.getDocumentElement(), uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}

	}

}
