/*
 * Fills in CallingOrganizationCode and DocumentType on a common-code lookup request when the
 * mashup's Config marks them as required and the request lacks them. Each value comes first from
 * the screen's request input, then from the order named by OrderHeaderKey, and then from the
 * customer or the sales order type. Both attribute blocks share one order lookup through eOrder,
 * so the order is fetched at most once. Nothing is filled when the mashup has no Config or there
 * is no screen input.
 */
package com.ibm.isccs.common.mashups;

import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSGetCommonCodeListForOrder extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eMashup = mashupMetaData.getMashupElement();
		// An empty request is replaced by a new CommonCode root so the attributes below have an
		// element to land on; the base massageInput result is discarded, so only its in-place
		// changes carry over.
		if (SCUtil.isVoid(inputEl))
			inputEl = SCXmlUtil.createDocument("CommonCode")
					.getDocumentElement();
		super.massageInput(inputEl, mashupMetaData,
				uiContext);
		if (!(SCUtil.isVoid(SCXmlUtil.getChildElement(eMashup,
				"Config")))) {
			Element eConfig = SCXmlUtil.getChildElement(
					eMashup, "Config");
			// With true the RequiredAttributes element is created when absent, so an empty Config
			// makes both getBooleanAttribute checks default to false and nothing is filled.
			Element eRequiredAttributes = SCXmlUtil
					.getChildElement(eConfig, "RequiredAttributes",
					true);
			Element screenInput = SCCSMashupUtils
					.getRequestInput(uiContext);
			Element eOrder = null;
			if (!(SCUtil.isVoid(screenInput))) {
				if ((SCXmlUtil.getBooleanAttribute(
						eRequiredAttributes, "OrganizationCode", false))
						&& (SCUtil.isVoid(inputEl
								.getAttribute("CallingOrganizationCode")))) {
					if (!(SCUtil.isVoid(screenInput
							.getAttribute("CallingOrganizationCode")))) {
						inputEl.setAttribute("CallingOrganizationCode",
								screenInput
										.getAttribute("CallingOrganizationCode"));
					}
					// OrganizationCode is copied after CallingOrganizationCode, so it wins when
					// the screen has both; screen values X and Y leave the request with Y.
					if (!(SCUtil.isVoid(screenInput
							.getAttribute("OrganizationCode")))) {
						inputEl.setAttribute("CallingOrganizationCode",
								screenInput
										.getAttribute("OrganizationCode"));
					}

					// The order's SellerOrganizationCode is used only when neither screen
					// attribute gave a value; the customer's organization is tried only when there
					// is no OrderHeaderKey at all.
					if ((SCUtil.isVoid(inputEl
							.getAttribute("CallingOrganizationCode")))
							&& (!(SCUtil.isVoid(screenInput
									.getAttribute("OrderHeaderKey"))))) {
						// eOrder is always null on this path; it is kept so the DocumentType block
						// can reuse the order instead of fetching it again.
						if ((SCUtil.isVoid(eOrder))) {
							Element eOrderList = SCCSMashupUtils
									.getCommonOrderElement(uiContext,
											screenInput
													.getAttribute("OrderHeaderKey"));
							if ((!(SCUtil.isVoid(eOrderList)))
									&& (!(SCUtil.isVoid(SCXmlUtil
											.getChildElement(eOrderList,
													"Order")))))
								eOrder = SCXmlUtil.getChildElement(eOrderList,
										"Order");
						}
						// If the lookup finds no Order child, CallingOrganizationCode stays empty
						// and the CustomerKey branch is not tried.
						if (!(SCUtil.isVoid(eOrder))) {
							inputEl.setAttribute("CallingOrganizationCode",
									eOrder.getAttribute("SellerOrganizationCode"));
						}
					} else if (SCUtil.isVoid(inputEl
							.getAttribute("CallingOrganizationCode"))) {
						if (!(SCUtil.isVoid(screenInput
								.getAttribute("CustomerKey"))))
							inputEl.setAttribute("CallingOrganizationCode",
									SCCSMashupUtils.getCustomerOrganizationCode(
											uiContext, screenInput
													.getAttribute("CustomerKey")));
					}
				}
				if ((SCXmlUtil.getBooleanAttribute(
						eRequiredAttributes, "DocumentType", false))
						&& (SCUtil.isVoid(inputEl
								.getAttribute("DocumentType")))) {
					if (!(SCUtil.isVoid(screenInput
							.getAttribute("DocumentType")))) {
						inputEl.setAttribute("DocumentType",
								screenInput.getAttribute("DocumentType"));
					}
					// With no screen DocumentType, an OrderHeaderKey makes the order's
					// DocumentType the value; if that order cannot be found the attribute stays
					// unset rather than taking the sales order type.
					if ((SCUtil.isVoid(screenInput
							.getAttribute("DocumentType")))
							&& (!(SCUtil.isVoid(screenInput
									.getAttribute("OrderHeaderKey"))))) {
						// Reuses the order already read by the organization branch when that
						// branch ran.
						if ((SCUtil.isVoid(eOrder))) {
							Element eOrderList = SCCSMashupUtils
									.getCommonOrderElement(uiContext,
											screenInput
													.getAttribute("OrderHeaderKey"));
							if ((!(SCUtil.isVoid(eOrderList)))
									&& (!(SCUtil.isVoid(SCXmlUtil
											.getChildElement(eOrderList,
													"Order")))))
								eOrder = SCXmlUtil.getChildElement(eOrderList,
										"Order");
						}
						if (!(SCUtil.isVoid(eOrder))) {
							inputEl.setAttribute("DocumentType",
									eOrder.getAttribute("DocumentType"));
						}
					} else if (SCUtil.isVoid(screenInput
							.getAttribute("DocumentType"))) {
						// no document type on the screen and no order: fall back to sales order
						inputEl.setAttribute("DocumentType",
								SCCSMashupUtils.getSalesOrderType(uiContext));
					}
				}

			}

		}

		// This may be the newly created CommonCode root rather than the caller's element.
		return inputEl;
	}
}
