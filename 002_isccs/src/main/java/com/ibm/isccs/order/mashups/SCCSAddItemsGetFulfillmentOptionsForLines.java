/*
 * Post-processes fulfillment options for order lines. Each promise line's assignments are sorted
 * by ShipDate. For a bundle whose BundleFulfillmentMode was "00" on input, the parent line's
 * availability and ship date are derived from its child lines. massageInput records that mode in
 * isShipIndependentBundleItem and strips the attribute, so it must run before massageOutput. In
 * massageOutput, getItemAvailability collects each available child's first assignment ShipDate
 * into shipDateList. updateAvailabilityInfoInBundleParent then marks the parent available or not
 * and, through setShipDateForBundleParent, gives it the latest collected date.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.core.utils.SCCSUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.util.YFCCommon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public class SCCSAddItemsGetFulfillmentOptionsForLines extends
		SCCSBaseMashup {

	/**
	 * Ship dates of available child lines, filled by addItemShipDate and replaced with a new list
	 * at the start of each bundle pass in massageOutput.
	 */
	private ArrayList<String> shipDateList = new ArrayList<String>();

	/**
	 * Set by every massageInput call; read by massageOutput to decide whether the bundle pass
	 * runs.
	 */
	private boolean isShipIndependentBundleItem = false;

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		super.massageInput(inputEl, mashupMetaData, uiContext);
		String bundleFulfillmentMode = inputEl
				.getAttribute("BundleFulfillmentMode");
		// A missing attribute reads as an empty string, so the flag becomes false.
		isShipIndependentBundleItem = "00".equals(bundleFulfillmentMode);
		if (inputEl.hasAttribute("BundleFulfillmentMode"))
			inputEl.removeAttribute("BundleFulfillmentMode");
		
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);
		/**
		 * Here, we are trying to sort assignments based on ShipDate.
		 */
		sortAssignments(outEl);
		if (isShipIndependentBundleItem) {
			shipDateList = new ArrayList<String>();
			// flag which indicates If all bundle child items are available or
			// not
			Boolean childItemsAvailable = true;
			Element promiseLinesElem = SCXmlUtil.getChildElement(outEl,
					"PromiseLines");
			Element parentItemPromiseLineElement = null;
			ArrayList<Element> ePromiseLines = YFCCommon.isVoid(promiseLinesElem) ? null
					: SCXmlUtil.getElements(promiseLinesElem, "PromiseLine");
			if (!SCUtil.isVoid(ePromiseLines)) {
				// Once one child is unavailable, later children are no longer checked and their
				// ship dates are not collected. A line with IsBundleParent Y is still picked up by
				// the else branch.
				for (Element ePromiseLine : ePromiseLines) {
					String sIsBundleParent = ePromiseLine
							.getAttribute("IsBundleParent");

					if (childItemsAvailable && "N".equals(sIsBundleParent)) { // differentiate
																				// bundle
																				// parent
																				// and
																				// child
																				// items
						childItemsAvailable = getItemAvailability(ePromiseLine);
					} else if ("Y".equals(sIsBundleParent)) {
						parentItemPromiseLineElement = ePromiseLine;
					}
				}
				// If several lines are marked as parent, the last one is updated. For example,
				// children A (ShipDate d1) and B (ShipDate d2), both available, leave the flag
				// true and the list holding d1 and d2.
				updateAvailabilityInfoInBundleParent(
						parentItemPromiseLineElement, childItemsAvailable);
			}
		}

		return outEl;
	}

	/**
	 * This method is used to sort assignments in PromiseLine.
	 * 
	 * @param outEl
	 */

	public void sortAssignments(Element outEl) {
		// Only the first child element of each line's Options is treated; its Assignments children
		// are reordered by ShipDate through SCCSUtils.sortChildrenOnDateAttr.
		if (!SCUtil.isVoid(outEl)) {
			Element promiseLinesElem = SCXmlUtil.getChildElement(outEl,
					"PromiseLines");
			ArrayList<Element> ePromiseLines = YFCCommon
					.isVoid(promiseLinesElem) ? null : SCXmlUtil.getElements(
					promiseLinesElem, "PromiseLine");
			if (!SCUtil.isVoid(ePromiseLines)) {
				for (Element ePromiseLine : ePromiseLines) {
					Element eOptions = SCXmlUtil.getChildElement(ePromiseLine,
							"Options");
					Element eOption = SCXmlUtil.getFirstChildElement(eOptions);
					Element eAssignments;
					eAssignments = SCXmlUtil.getChildElement(eOption,
							"Assignments");

					SCCSUtils.sortChildrenOnDateAttr(eAssignments, "ShipDate",
							true, true);
				}
			}
		}
	}

	/**
	 * Returns whether the item of the promise line is available, judged by
	 * the attributes IsUnavailable and HasAnyUnavailableQty of its Option
	 * element. For an available item the ship date of its first assignment
	 * is recorded.
	 * 
	 * @param ePromiseLine
	 * @return true if the item is available
	 * 
	 */
	protected boolean getItemAvailability(Element ePromiseLine) {
		boolean isItemAvailable = false;
		Element eOption = null;
		Element optionsElem = SCXmlUtil.getChildElement(ePromiseLine,
				"Options");
		eOption = SCXmlUtil.getChildElement(optionsElem, "Option");
		if (!SCUtil.isVoid(eOption)) {
			// get the availability info of item.
			if ("Y".equals(eOption.getAttribute("IsUnavailable"))
					|| "Y".equals(eOption.getAttribute("HasAnyUnavailableQty"))) {
				isItemAvailable = false;
			} else if ("N".equals(eOption.getAttribute("IsUnavailable"))
					|| "N".equals(eOption.getAttribute("HasAnyUnavailableQty"))) {
				// The Y checks come first, so an item counts as available only when neither flag
				// is Y and at least one is N. If both flags are absent or hold other values, it
				// stays unavailable.
				isItemAvailable = true;
				Element eAssignments = SCXmlUtil.getChildElement(eOption,
						"Assignments");
				if (SCUtil.isVoid(eAssignments)) {
					// Create Assignments if not already existing
					eAssignments = SCXmlUtil.createChild(eOption,
							"Assignments");
				}
				// A newly created Assignments has no Assignment child, so addItemShipDate records
				// nothing for it.
				addItemShipDate(eAssignments);
			}
		}
		return isItemAvailable;
	}

	/**
	 * Records only the ShipDate of the first Assignment child; when there is none, the list is
	 * left as is.
	 */
	protected void addItemShipDate(Element eAssignments) {

		Element eAssignment = SCXmlUtil
				.getChildElement(eAssignments, "Assignment");
		if (!SCUtil.isVoid(eAssignment)) {
			shipDateList.add(eAssignment.getAttribute("ShipDate"));
		}
	}

	protected void updateAvailabilityInfoInBundleParent(Element ePromiseLine,
			boolean childItemAvailable) {

		Element optionsElem = SCXmlUtil.getChildElement(ePromiseLine,
				"Options");
		Element eOption = SCXmlUtil.getChildElement(optionsElem, "Option");

		if (!SCUtil.isVoid(eOption)) {
			// Both parent flags are forced to match the children's overall result; a ship date is
			// written only in the available case.
			if (childItemAvailable) {
				eOption.setAttribute("IsUnavailable", "N");
				eOption.setAttribute("HasAnyUnavailableQty", "N");
				Element eAssignments = SCXmlUtil.getChildElement(eOption,
						"Assignments");
				setShipDateForBundleParent(eAssignments);
			} else {
				eOption.setAttribute("IsUnavailable", "Y");
				eOption.setAttribute("HasAnyUnavailableQty", "Y");
			}
		}
	}

	/**
	 * Sorts shipDateList latest first and writes its first entry to the parent's first Assignment,
	 * creating one if absent. With no collected dates, that Assignment keeps its current ShipDate;
	 * with d1 earlier than d2, the parent gets d2.
	 */
	protected void setShipDateForBundleParent(Element eAssignements) {
		sortDates(shipDateList, false);
		Element eAssignement = SCXmlUtil.getChildElement(eAssignements,
				"Assignment");
		if (SCUtil.isVoid(eAssignement)) {
			eAssignement = SCXmlUtil.createChild(eAssignements, "Assignment");
		}
		if (!shipDateList.isEmpty()) {
			eAssignement.setAttribute("ShipDate", shipDateList.get(0));
		}
	}

	/**
	 * Sorts the given list in place and returns that same list; ascending false puts later dates
	 * first.
	 */
	public static List<String> sortDates(ArrayList<String> dateList,
			boolean ascending) {

		Collections.sort(dateList, new YFCDateComparer(ascending));
		return dateList;
	}

	/**
	 * Compares ShipDate strings as dates. Each call parses both values with the pattern
	 * yyyy-MM-dd'T'HH:mm:ssZ after dropping the last colon. If either value fails to parse, the
	 * pair compares as equal (0).
	 */
	static class YFCDateComparer implements Comparator {
		/**
		 * True orders earlier dates first; false reverses the sign of each non-zero result.
		 */
		boolean ascendingSort = true;

		YFCDateComparer(boolean direction) {
			ascendingSort = direction;
		}

		@Override
		public int compare(Object o1, Object o2) {
			SimpleDateFormat sdfDate = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssZ");
			Date date1 = null;
			Date date2 = null;
			int val = 0;
			try {
				// there are extra colons that prevent parsing
				String strDate1 = replaceLastColon(o1);
				String strDate2 = replaceLastColon(o2);

				date1 = sdfDate.parse(strDate1);
				date2 = sdfDate.parse(strDate2);
				if (date1.getTime() > date2.getTime())
					if (ascendingSort)
						val = 1;
					else
						val = -1;
				else if (date1.getTime() < date2.getTime())
					if (ascendingSort)
						val = -1;
					else
						val = 1;
				if (val == 0)
					return 0;
				else
					return val;

			} catch (ParseException e) {
				// return 0 for equal and continue with the flow. No sort
				e.printStackTrace();
			}
			return val;
		}

		@Override
		public boolean equals(Object obj) {
			return super.equals(obj);
		}

		/**
		 * Removes the last colon, the one in the time zone offset, so the
		 * date can be parsed with the Z pattern.
		 */
		private String replaceLastColon(Object obj) {
			String str = obj.toString();
			// lastIndexOf gives -1 when there is no colon, and StringBuilder.replace then throws
			// StringIndexOutOfBoundsException, which compare does not catch.
			int index = str.lastIndexOf(':');
			str = new StringBuilder(str).replace(index, index + 1, "")
					.toString();

			return str;
		}
	}
}
