/*
 * Prepares the input of a return-order search mashup by filling in the return document type and
 * adjusting any hold-type filter. massageInput first builds an empty root element when no input is
 * given, then lets the parent massage it. It then stamps the return document type, found once and
 * cached by getReturnOrderType. If a hold type is present, it adds a status filter and asks
 * getHoldTypeLevel whether the hold type is line-level, so the filter can be moved under an
 * OrderLine.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.common.mashups.SCCSOrderByAPIMashup;
import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSAddReturnOrderDocumentTypeMashup extends SCCSOrderByAPIMashup {
	/**
	 * Static cache of the return document type, shared by every instance and every request once a
	 * non-void value is stored.
	 */
	private static String sReturnOrder = "";

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext ctx) {
		// With no input, the root element is named after the first child of the mashup
		// definition's API/Input element, so the parent always receives an element of the expected
		// type.
		if (SCUtil.isVoid(inputEl)) {
			Element eMashup = mashupMetaData.getMashupElement();
			Element API = SCXmlUtil.getChildElement(eMashup, "API");
			Element eInput = SCXmlUtil.getChildElement(API, "Input");
			if (!SCUtil.isVoid(eInput)) {
				inputEl = SCXmlUtil.createDocument(
						SCXmlUtil.getFirstChildElement(eInput).getNodeName())
						.getDocumentElement();
			}
		}

		Element eInput = super.massageInput(inputEl, mashupMetaData, ctx);

		String sDocType = getReturnOrderType(ctx);

		eInput.setAttribute("DocumentType", sDocType);

		Element eOrderHoldType = SCXmlUtil.getChildElement(eInput,
				"OrderHoldType");

		if (!SCUtil.isVoid(eOrderHoldType)) {
			String sHoldType = eOrderHoldType.getAttribute("HoldType");

			// If order hold type is part of the input then set
			// "Status" to 1300 and "StatusQryType" to NE (not equal).

			if (!SCUtil.isVoid(sHoldType)) {
				// Restricts matching holds to those whose status is not equal to 1300.
				eOrderHoldType.setAttribute("Status",
						"1300");
				eOrderHoldType.setAttribute("StatusQryType",
						"NE");

				// The hold type list is queried for the order's enterprise, taken from
				// EnterpriseCode on the massaged input.
				Element eHoldInput = SCXmlUtil.createDocument("HoldType")
						.getDocumentElement();
				eHoldInput
						.setAttribute("CallingOrganizationCode",
								eInput
										.getAttribute("EnterpriseCode"));

				String sHoldLevel = getHoldTypeLevel(eHoldInput, sHoldType, ctx);

				// if hold type level is line level then move the hold type info
				// into the line.

				if (SCUtil.equals(sHoldLevel,
						"ORDER_LINE")) {
					// The OrderLine child is fetched or created, then given a copy of the hold
					// type filter, and the header copy is removed so the filter applies only at
					// line level.
					Element eOrderLine = SCXmlUtil.getChildElement(eInput,
							"OrderLine", true);
					SCXmlUtil.importElement(eOrderLine, eOrderHoldType);
					eInput.removeChild(eOrderHoldType);
				}

			}

		}
		return inputEl;
	}

	/**
	 * Scans the document type determination list for the entry whose DocumentTypeName is
	 * RETURN_ORDER and caches its DocumentType. If no entry matches, the cache stays void and the
	 * lookup is repeated on the next call.
	 */
	private static String getReturnOrderType(SCUIContext ctx) {
		if (!SCUtil.isVoid(sReturnOrder)) {
			return sReturnOrder;
		}
		Element list = SCCSDataProviderUtils.getDocTypeDeter(ctx);
		if (!SCUtil.isVoid(list)) {
			java.util.ArrayList listkids = SCXmlUtil.getChildrenList(list);
			Iterator iterator = listkids.iterator();
			Element eDocTypeDeter;
			do {
				if (!iterator.hasNext())
					return sReturnOrder;
				eDocTypeDeter = (Element) iterator.next();
			} while (!(SCUtil.equals(eDocTypeDeter.getAttribute("DocumentTypeName"), "RETURN_ORDER")));
			sReturnOrder = eDocTypeDeter.getAttribute("DocumentType");
		}
		return sReturnOrder;
	}

	/**
	 * Returns the HoldLevel of the first entry in the hold type list whose HoldType equals
	 * sHoldType, or "Order" if none matches. For example, with entries A at ORDER and B at
	 * ORDER_LINE and sHoldType B, it returns "ORDER_LINE".
	 */
	private static String getHoldTypeLevel(Element input, String sHoldType,
			SCUIContext ctx) {
		// default hold level is "Order".
		String sHoldLevel = "Order";

		if (!SCUtil.isVoid(input)) {
			try {
				Element list = (Element) SCUIMashupHelper.invokeMashup(
						 "orderSearch_getHoldTypeList", input, ctx);
				java.util.ArrayList arraylist = SCXmlUtil.getChildrenList(list);
				Iterator iterator = arraylist.iterator();
				Element eHoldType;
				do {
					if (!iterator.hasNext()) {
						return sHoldLevel;
					}
					eHoldType = (Element) iterator.next();
				} while (!SCUtil.equals(sHoldType, eHoldType.getAttribute("HoldType")));
				sHoldLevel = eHoldType.getAttribute("HoldLevel");
				return sHoldLevel;
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}
		} else {
			return sHoldLevel;
		}
	}

}
