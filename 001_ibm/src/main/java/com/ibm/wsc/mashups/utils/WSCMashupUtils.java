package com.ibm.wsc.mashups.utils;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static helpers shared by the mashups: cached property lookup, rule lookup, and the "time
 * remaining" calculation and text used by the backroom pick screens.
 */
public class WSCMashupUtils {

	// Cached value of the query timeout property
	private static String sQueryTimeout = "";

	/**
	 * Read the query timeout in seconds from the "yfs.ui.queryTimeout" property. If the value is not present in the
	 * properties, default timeout is 30 seconds. Timeout set is for execution of a database query.
	 * 
	 * @param uiContext
	 *            Context for current logged in user
	 * @return String Timeout set for SQL queries execution
	 */
	public static String getQueryTimeoutProperty(SCUIContext uiContext) {
		// An empty cache means the value is not loaded yet. The field is a plain static, so
		// concurrent first calls may each fetch the property.
		String timeout = sQueryTimeout;
		if (!SCUtil.isVoid(timeout))
			return timeout;

		// After this call the cache is never empty, because a missing property falls back to "30".
		// Later calls skip the mashup entirely.
		populateQueryTimeout(uiContext);
		return sQueryTimeout;
	}

	/**
	 * Populate the query timeout based on the property value. Property other wise is defaulted to 30 seconds.
	 * 
	 * @param uiContext
	 *            Context for current logged in user
	 */
	private static void populateQueryTimeout(SCUIContext uiContext) {
		final String QUERY_TIMEOUT_PROPERTY = "yfs.ui.queryTimeout";
		final String DEFAULT_TIMEOUT = "30";

		// An exception from the mashup leaves the cache empty, so the next call tries again.
		String timeout = getPropertyValue(uiContext, QUERY_TIMEOUT_PROPERTY);

		if (!SCUtil.isVoid(timeout)) {
			sQueryTimeout = timeout;
		} else {
			sQueryTimeout = DEFAULT_TIMEOUT;
		}
	}

	/**
	 * Get the value of specified property
	 * 
	 * @param uiContext
	 *            The context for current logged in user.
	 * @param propertyName
	 *            Name of property whose value is fetched.
	 * @return String Value of the specified property.
	 * @throws APIManager.XMLExceptionWrapper
	 *             Possible Exception while invoking "getProperty" mashup.
	 */
	@SuppressWarnings("deprecation")
	public static String getPropertyValue(SCUIContext uiContext, String propertyName) throws APIManager.XMLExceptionWrapper {
		String propertyValue = "";
		Document getProperty = SCXmlUtil.createDocument("GetProperty");
		Element eGetProperty = getProperty.getDocumentElement();
		eGetProperty.setAttribute("PropertyName", propertyName);

		Element eOutput = null;
		try {
			eOutput = (Element) SCUIMashupHelper.invokeMashup("getProperty", eGetProperty, uiContext);
		} catch (APIManager.XMLExceptionWrapper ex) {
			throw ex;
		}

		// A missing output element and an empty attribute both give "", so this method never
		// returns null.
		if ((!SCUtil.isVoid(eOutput))) {
			if (!SCUtil.isVoid(eOutput.getAttribute("PropertyValue")))
				propertyValue = eOutput.getAttribute("PropertyValue");
		}
		return propertyValue;
	}

	/**
	 * Helper method returns the rule value from rule set field name.
	 * 
	 * @param uiContext
	 *            The context for current logged in user.
	 * @param ruleSetFieldName
	 *            Rule Key.
	 * @param callingOrganizationCode
	 *            - The organization code for sender organization.
	 * @param documentType
	 *            - The document type to select only those rules that pertain to the given document type.
	 * @return rules Rule Element.
	 */
	@SuppressWarnings("deprecation")
	public static Element getRuleValue(SCUIContext uiContext, String ruleSetFieldName, String callingOrganizationCode,
			String documentType) {

		Document inDoc = SCXmlUtil.createDocument("Rules");
		Element rules = inDoc.getDocumentElement();

		// Only non-empty arguments become attributes, so a null or empty filter is left out rather
		// than sent as an empty value.
		if (!SCUtil.isVoid(ruleSetFieldName)) {
			rules.setAttribute("RuleSetFieldName", ruleSetFieldName);
		}

		if (!SCUtil.isVoid(callingOrganizationCode)) {
			rules.setAttribute("CallingOrganizationCode", callingOrganizationCode);
		}

		if (!SCUtil.isVoid(documentType)) {
			rules.setAttribute("DocumentType", documentType);
		}
		Element ruleOutput = null;
		try {
			ruleOutput = (Element) SCUIMashupHelper.invokeMashup("getRuleDetails", rules, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}

		return ruleOutput;
	}

	/**
	 * Get the input to controller for current request and returns it as element.
	 * 
	 * @param uiContext
	 *            The context for current logged in user.
	 * @return Element Input to controller
	 */
	public static Element getRequestInput(SCUIContext uiContext) {
		Element requestInput = (Element) uiContext.getAttribute("scControllerInput");
		if (!SCUtil.isVoid(requestInput))
			return requestInput;
		else
			return null;
	}

	/**
	 * This function calculates the difference in current date time and the expected date time as a number of minutes. The values will be used for back room pick portlet
	 * 
	 * @param currentTimeInMS
	 *            Current time in milliseconds
	 * @param ExpectedShipmentDate
	 *            Expected shipment date
	 * @return Number of minutes remaining until the expected date
	 */
	public static int calculateRemainingMinutes(Long currentTimeInMS, String ExpectedShipmentDate) {
		// A date in the past gives a negative result.
		YTimestamp expectedDate = YTimestamp.newMutableTimestamp(ExpectedShipmentDate);
		long expectedDateInMS = expectedDate.getTime();
		long remainingTimeInMiliSeconds = expectedDateInMS - currentTimeInMS;
		// Integer division truncates toward zero. For example, 119,999 ms gives 1 minute and
		// -59,999 ms gives 0, which getFormattedTime reports as overdue.
		long remainingMinutes = (remainingTimeInMiliSeconds / (60*1000));
		return (int)remainingMinutes;
	}

	/**
	 * This function returns the due in string to be shown depending on the remaining minutes
	 * 
	 * @param remainingMinutes
	 *            Minutes remaining
	 * @param context
	 *            The context for current logged in user.
	 * @return Localized due in string, or "Overdue" when less than one minute remains
	 */
	public static String getFormattedTime(int remainingMinutes, SCUIContext context) {
		String str = "";
		// Values are truncated to whole units. 2,879 minutes shows as "1 day", and 119 minutes
		// shows as "1 hour".
		if (remainingMinutes >= 1440) {			
			int days = remainingMinutes / 1440;
			if (days == 1)
				str = days + " " + SCUILocalizationHelper.getString(context, "day");
			else
				str = days + " " + SCUILocalizationHelper.getString(context, "days");
		} else if (remainingMinutes >= 60) {
			int hours = remainingMinutes / 60;
			if (hours == 1)
				str = hours + " " + SCUILocalizationHelper.getString(context, "hour");
			else
				str = hours + " " + SCUILocalizationHelper.getString(context, "hours");
		} else if (remainingMinutes >= 1) {
			if (remainingMinutes == 1)
				str = remainingMinutes + " " + SCUILocalizationHelper.getString(context, "minute");
			else
				str = remainingMinutes + " " + SCUILocalizationHelper.getString(context, "minutes");
		} else {			
			// Zero or negative minutes land here. Callers compare the result against this exact
			// unlocalized literal and then localize it themselves, so changing it breaks their
			// overdue detection.
			str = "Overdue";
		}
		return str;
	}
}
