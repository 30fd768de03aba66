/*
 * Turns alert statistics into an Alerts document with three sections. Queues are built from
 * QueueList/Queue, ExceptionTypes from UserAlertInfoList/AlertInfo, and CustomQueries from the
 * children of the mashup Config. Each custom query is run through the getMyAlertsList mashup to
 * get its count. Every resulting Query holds display data, alert counts and an Inbox child that
 * the screen can reuse as input for listing those alerts.
 */
package com.ibm.isccs.alert.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class SCCSGetMyAlertsAndQueues extends SCCSBaseMashup {

	@Override
	public Element massageOutput(Element alertStatistics, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// put queue statistics data into an Alerts output element
		Element mashupElem = mashupMetaData.getMashupElement();
		Element configElem = SCXmlUtil.getChildElement(mashupElem, "Config");
		Element outElem = SCXmlUtil.createDocument("Alerts").getDocumentElement();

		// handle UserAlertInfoList and QueueList
		formatAlertStatistics(alertStatistics, outElem, uiContext);

		// handle additional queries from Config node
		handleAdditionalQueries(outElem, configElem, uiContext);
		return outElem;
	}

	/**
	 * Queues are written before ExceptionTypes, and the alert counts are copied as attribute
	 * strings without any change.
	 */
	private void formatAlertStatistics(Element alertStatistics, Element outElem, SCUIContext uiContext) {
		// QUEUES
		Element queuesElem = SCXmlUtil.createChild(outElem, "Queues");
		ArrayList<Element> queues = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(alertStatistics, "QueueList"), "Queue");
		for ( Element queue : queues ) {
			// For a queue, Name holds the QueueId and DisplayName holds the QueueName.
			Element newQuery = SCXmlUtil.createChild(queuesElem, "Query");
			newQuery.setAttribute("DisplayName", queue.getAttribute("QueueName"));
			newQuery.setAttribute("Name", queue.getAttribute("QueueId"));
			newQuery.setAttribute("NumberOfAlerts", queue.getAttribute("NumberOfAlerts"));
			newQuery.setAttribute("NumberOfAlertsAssigned", queue.getAttribute("NumberOfAlertsAssigned"));
			newQuery.setAttribute("NumberOfHighAlerts", queue.getAttribute("NumberOfHighAlerts"));

			// add queue key to input
			createQueueInputQuery(queue, newQuery, uiContext);
		}

		// Exception types
		Element exceptTypeElem = SCXmlUtil.createChild(outElem, "ExceptionTypes");
		Element userInfoElem = SCXmlUtil.getChildElement(alertStatistics, "UserAlertInfoList");
		ArrayList<Element> statisticsList = SCXmlUtil.getChildren(userInfoElem, "AlertInfo");
		for ( Element statistic : statisticsList ) {
			Element newQuery = SCXmlUtil.createChild(exceptTypeElem, "Query");
			newQuery.setAttribute("Name", statistic.getAttribute("ExceptionType"));
			newQuery.setAttribute("DisplayName", statistic.getAttribute("ExceptionTypeDescription"));
			newQuery.setAttribute("NumberOfAlerts", statistic.getAttribute("NumberOfAlerts"));
			newQuery.setAttribute("NumberOfAlertsAssigned", statistic.getAttribute("NumberOfAlertsAssigned"));
			newQuery.setAttribute("NumberOfHighAlerts", statistic.getAttribute("NumberOfHighAlerts"));

			// create input to use for Exception Type entry
			createStatisticsInputQuery(statistic, newQuery, uiContext);
		}
	}

	/**
	 * A queue's Inbox filter holds only the QueueKey, so the list it drives is limited to that
	 * queue.
	 */
	private void createQueueInputQuery(Element queue, Element newQuery, SCUIContext uiContext) {
		Element inboxElem = SCXmlUtil.createChild(newQuery, "Inbox");
		inboxElem.setAttribute("QueueKey", queue.getAttribute("QueueKey"));
	}

	/**
	 * An exception type's Inbox filter combines the current user's login id, the exception type
	 * and SubscribedQueues set to Y.
	 */
	private void createStatisticsInputQuery(Element statistic, Element newQuery, SCUIContext uiContext) {
		Element inboxElem = SCXmlUtil.createChild(newQuery, "Inbox");
		Element userElem = SCXmlUtil.createChild(inboxElem, "User");
		userElem.setAttribute("Loginid", uiContext.getSecurityContext().getLoginId());
		inboxElem.setAttribute("ExceptionType", statistic.getAttribute("ExceptionType"));
		inboxElem.setAttribute("SubscribedQueues", "Y");
	}

	/**
	 * Each Config child is a named query whose Inbox child is the filter. The Inbox is edited
	 * directly, sent to getMyAlertsList, and then copied into the output under CustomQueries.
	 */
	private void handleAdditionalQueries(Element outElem, Element configElem, SCUIContext uiContext) {
		Element customElem = SCXmlUtil.createChild(outElem, "CustomQueries");
		for (Element query : SCXmlUtil.getChildrenList(configElem)) {
			try {
				Element inputElem = SCXmlUtil.getChildElement(query, "Inbox");

				// replace a "TODAY" follow-up date with the end of the current day
				if (SCXmlUtil.hasAttribute(inputElem, "ToFollowupDate")) {
					String date = inputElem.getAttribute("ToFollowupDate");
					// The match is case-insensitive. TODAY becomes the current timestamp moved to
					// the end of the day, and any other value is sent as it is.
					if ("TODAY".equalsIgnoreCase(date)) {
						YTimestamp today = YTimestamp.newTimestamp();
						today.setEndOfDay();
						inputElem.setAttribute("ToFollowupDate", today.getString());
					}
				}

				// query for the current user's login id
				Element userElem = SCXmlUtil.getChildElement(inputElem, "User");
				// The User child is optional. Only when it is present is its Loginid overwritten
				// with the current user's login id.
				if(!SCUIUtils.isVoid(userElem)){
					userElem.setAttribute("Loginid", uiContext.getSecurityContext().getLoginId());
				}

				// remove closed exceptions
				inputElem.setAttribute("StatusQryType", "NE");
				inputElem.setAttribute("Status", "CLOSED");
				Element response = (Element) SCUIMashupHelper.invokeMashup("getMyAlertsList", inputElem, uiContext);
				// Removing these attributes again means the Inbox copied into the output does not
				// carry the status filter.
				inputElem.removeAttribute("StatusQryType");
				inputElem.removeAttribute("Status");

				// save to output element
				Element newQuery = SCXmlUtil.createChild(customElem, "Query");
				newQuery.setAttribute("Name", query.getAttribute("Name"));
				// The count shown for a custom query is the response's TotalNumberOfRecords, not a
				// count of returned rows.
				newQuery.setAttribute("NumberOfAlerts", response.getAttribute("TotalNumberOfRecords"));
				// The Inbox is copied in after the status attributes are removed, so the screen
				// gets the filter it can list with.
				SCXmlUtil.importElement(newQuery, inputElem);
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}
		}
	}
}
