package com.ibm.isccs.core.dataproviders;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCDateUtils;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * This additional data provider will add the IsNewLine flag as Y if the
 * orderline was created after the reference date. It uses the
 * "LastUIModifyts" in the context while finding out if a line is a new line. If
 * the variable is not set in the context it traverses the OrderDates of the
 * API output, gets the "LastModified" date and considers the lines' Createts
 * with respect to this date
 * 
 */

public class SCCSNewLineDataProvider implements ISCUIAdditionalDataProvider {

	// This method will return the value set in the context, or associated with
	// the key "LastUIModifyts"
	private String getReferenceModifyts(SCUIContext uiContext) {
		// Returns null when the attribute is not set in the context.
		return (String) uiContext
				.getAttribute("LastUIModifyts");
	}

	/**
	 * This method will set the IsNewLine flag on the interesting element.
	 *@param uiContext
	 * The context.
	 * @param apiInput
	 * The API Input element to consider.
	 * @param apiOutput
	 * The output fetched from the overridden API call.
	 * @param interestingElement
	 * Any interesting element.
	 */
	public void addAdditionalData(SCUIContext uiContext, Element apiInput,
			Element apiOutput, Element interestingElement) {

		// The whole provider does nothing unless this context flag is exactly "Y".
		String isNewLineComputationReq = (String) uiContext
				.getAttribute("IsNewLineComputationRequired");
		if ((!SCUIUtils.isVoid(isNewLineComputationReq))
				&& isNewLineComputationReq.equals("Y"))

		{

			if (interestingElement != null) {

				if (interestingElement.hasAttribute("Createts")
						&& interestingElement.hasAttribute("Modifyts")) {
					// We will store the createts for the orderline and compare
					// it with the reference date from the context or the order dates

					Element elem = null;
					String refModifiedTs = getReferenceModifyts(uiContext);
					YFCDate refDate = YFCDate.getYFCDate(refModifiedTs);
					String oCreatets = null;
					YFCDate createDate = null;
					YFCDate currdate = null;
					// A reference timestamp in the context wins. OrderDates are searched only when
					// it is void, and the first LastModified entry is used.
					if (SCUIUtils.isVoid(refModifiedTs)) {
						String dateTypeId = null;
						Element oDates = SCXmlUtil.getChildElement(apiOutput,
								"OrderDates");

						for (Iterator i = SCXmlUtil.getChildrenList(oDates)
								.iterator(); i.hasNext();) {
							elem = (Element) i.next();
							dateTypeId = elem.getAttribute("DateTypeId");
							if (dateTypeId.equals("LastModified")) {
								refModifiedTs = elem
										.getAttribute("ActualDate");
								refDate = YFCDate
										.getYFCDate(refModifiedTs);
								break;
							}
						}
					}

					oCreatets = SCXmlUtil.getAttribute(interestingElement,
							"Createts");
					// Only OrderLine elements are flagged. When no reference date was found,
					// IsNewLine is not set at all.
					if (!SCUIUtils.isVoid(oCreatets)
							& !SCUIUtils.isVoid(refDate)
							& interestingElement.getNodeName().equals(
									"OrderLine")) {

						createDate = YFCDate.getYFCDate(oCreatets);
						// N when the reference date is later than Createts according to
						// YFCDateUtils.GT, otherwise Y.
						if (YFCDateUtils.GT(refDate, createDate, true)) {
							interestingElement.setAttribute("IsNewLine", "N");

						}

						else {
							interestingElement.setAttribute("IsNewLine", "Y");

						}
					}

				}
			}

		}

	}

}
