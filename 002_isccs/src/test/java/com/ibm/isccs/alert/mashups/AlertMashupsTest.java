/*
 * Starts the call center app with csr1 of ORG1 signed in and runs the alert mashups by id,
 * clearing canned answers before each test so an unanswered mashup echoes its input. Each test
 * checks how one mashup rewrites its input or reshapes its backend's answer.
 */
package com.ibm.isccs.alert.mashups;

import static com.ibm.isccs.testing.TestApp.attributeValues;
import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.isccs.testing.TestApp;

import java.net.URLEncoder;
import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/** The alert mashups of the call center, run by id through the app. */
public class AlertMashupsTest {
	private static TestApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = TestApp.start("src/main/webapp", "/isccs");
		app.signIn("<User Loginid=\"csr1\" OrganizationKey=\"ORG1\"><Resources><Resource ResourceId=\"ISCCSSYS002\"/></Resources></User>", "");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Before
	public void noAnswers() throws Exception {
		app.clearAnswers();
	}

	@Test
	public void createAlertPinsFollowupToDayEndAndFillsEnterprise() throws Exception {
		// FollowupDate keeps its day but moves to 23:59:59, and the Order lacking EnterpriseCode
		// takes the Inbox's EnterpriseKey E1.
		Element out = app.mashupElement("alert_createAlert", "<Inbox FollowupDate=\"2024-05-03T10:15:00\" EnterpriseKey=\"E1\"><Order/></Inbox>");
		assertEquals("2024-05-03T23:59:59", xpath(out, "@FollowupDate"));
		assertEquals("E1", xpath(out, "Order/@EnterpriseCode"));

		// An empty FollowupDate is removed, not pinned, and the Order's own EnterpriseCode E2 wins
		// over E1.
		out = app.mashupElement("alert_createAlert", "<Inbox FollowupDate=\"\" EnterpriseKey=\"E1\"><Order EnterpriseCode=\"E2\"/></Inbox>");
		assertFalse(out.hasAttribute("FollowupDate"));
		assertEquals("E2", xpath(out, "Order/@EnterpriseCode"));
	}

	@Test
	public void alertDetailsTakeScreenFromConfigAndExpandXmlDescription() throws Exception {
		// DetailDescription holds escaped XML after a leading space; ORDER_ON_HOLD with an
		// OrderHeaderKey selects the order alert screen and ORDER notes.
		app.answer("alert_getAlertDetails", "<Inbox ExceptionType=\"ORDER_ON_HOLD\" OrderHeaderKey=\"OH1\""
				+ " DetailDescription=\" &lt;Detail Reason='Fraud'/&gt;\"/>");
		Element out = app.mashupElement("alert_getAlertDetails", "<Inbox InboxKey=\"I1\"/>");
		assertEquals("isccs.alert.OrderAlertDetails", xpath(out, "@DetailScreenID"));
		assertEquals("ORDER", xpath(out, "@NoteType"));
		// The description is parsed into an AlertDetails child, and the raw attribute removed.
		assertEquals("Fraud", xpath(out, "AlertDetails/Detail/@Reason"));
		assertFalse(out.hasAttribute("DetailDescription"));
	}

	@Test
	public void alertDetailsFallBackWhenTheMandatoryAttributeIsMissing() throws Exception {
		// Without OrderHeaderKey the same type falls back to the generic screen and ALERT notes,
		// and the plain-text description is left as it is.
		app.answer("alert_getAlertDetails", "<Inbox ExceptionType=\"ORDER_ON_HOLD\" DetailDescription=\"text\"/>");
		Element out = app.mashupElement("alert_getAlertDetails", "<Inbox InboxKey=\"I1\"/>");
		assertEquals("isccs.alert.GenericAlertDetails", xpath(out, "@DetailScreenID"));
		assertEquals("ALERT", xpath(out, "@NoteType"));
		assertEquals("text", xpath(out, "@DetailDescription"));
	}

	@Test
	public void commonCodesUseDefaultOrganizationOnlyWithoutEnterprise() throws Exception {
		// Lacking an EnterpriseKey, the query gets CallingOrganizationCode DEFAULT; with one, it
		// gets none.
		assertEquals("DEFAULT", xpath(app.mashupElement("alert_getCommonCodeList", "<CommonCode CodeType=\"T\"/>"), "@CallingOrganizationCode"));
		assertFalse(app.mashupElement("alert_getCommonCodeList", "<CommonCode CodeType=\"T\" EnterpriseKey=\"E1\"/>")
				.hasAttribute("CallingOrganizationCode"));
		// The screen's enterprise counts too, when the mashup's own input has none.
		assertFalse(app.mashupElement("alert_getCommonCodeList?mashupInput=" + URLEncoder.encode("<CommonCode CodeType=\"T\"/>", "UTF-8"),
				"<Screen EnterpriseKey=\"E1\"/>").hasAttribute("CallingOrganizationCode"));
	}

	@Test
	public void exceptionTypesLeaveOutTheAnnouncementType() throws Exception {
		app.answer("getRuleDetails", "<Rules RuleSetValue=\"ANNOUNCE\"/>");
		Element out = app.mashupElement("alert_getExceptionTypeList", "<ExceptionType/>");
		// The rule's value, the announcement type, becomes an ExceptionType Exp with query type NE
		// in an And ComplexQuery.
		assertEquals("ANNOUNCE", xpath(out, "ComplexQuery/And/Exp[@Name='ExceptionType']/@Value"));
		assertEquals("NE", xpath(out, "ComplexQuery/And/Exp/@QryType"));
	}

	@Test
	public void myAlertsReshapeStatisticsAndCountCustomQueries() throws Exception {
		app.answer("alert_getMyAlertsAndQueues", "<Stats><QueueList><Queue QueueKey=\"QK1\" QueueId=\"Q1\" QueueName=\"One\" NumberOfAlerts=\"5\"/></QueueList>"
				+ "<UserAlertInfoList><AlertInfo ExceptionType=\"HOLD\" ExceptionTypeDescription=\"On hold\" NumberOfAlerts=\"3\"/>"
				+ "</UserAlertInfoList></Stats>");
		app.answer("getMyAlertsList", "<InboxList TotalNumberOfRecords=\"7\"/>");
		Element out = app.mashupElement("alert_getMyAlertsAndQueues", "<StatisticsDetail/>");
		// Each queue becomes a Query named by QueueId, shown by QueueName, with an Inbox filter on
		// its QueueKey.
		assertEquals("One", xpath(out, "Queues/Query[@Name='Q1']/@DisplayName"));
		assertEquals("QK1", xpath(out, "Queues/Query/Inbox/@QueueKey"));
		// Each exception type becomes a Query filtering on the signed-in user's Loginid, with
		// SubscribedQueues Y.
		assertEquals("csr1", xpath(out, "ExceptionTypes/Query[@Name='HOLD']/Inbox/User/@Loginid"));
		assertEquals("Y", xpath(out, "ExceptionTypes/Query/Inbox/@SubscribedQueues"));
		// DueToday takes its count, 7, from getMyAlertsList's TotalNumberOfRecords and filters on
		// the user up to 23:59:59.
		assertEquals("7", xpath(out, "CustomQueries/Query[@Name='DueToday']/@NumberOfAlerts"));
		assertEquals("csr1", xpath(out, "CustomQueries/Query[@Name='DueToday']/Inbox/User/@Loginid"));
		assertTrue(xpath(out, "CustomQueries/Query[@Name='DueToday']/Inbox/@ToFollowupDate").contains("T23:59:59"));
		assertEquals("", xpath(out, "CustomQueries/Query/Inbox/@Status"));
	}

	@Test
	public void saveAlertCopiesTheNoteToTheOrderFirstThenTheCustomer() throws Exception {
		String note = "<InboxNotesList><InboxNotes NoteText=\"hi\"/></InboxNotesList></Inbox>";
		// With no order or customer key there is no target, and CopyToAssociatedEntity is simply
		// dropped from the echoed input.
		Element out = app.mashupElement("alert_saveAlertDetails", "<Inbox InboxKey=\"I1\" CopyToAssociatedEntity=\"Y\">" + note);
		assertFalse(out.hasAttribute("CopyToAssociatedEntity"));

		// Each copy target is answered with its own error, so the error reported shows which one
		// ran.
		app.answer("alertDetails_changeException_changeOrder", "<Errors><Error ErrorDescription=\"order called\"/></Errors>");
		app.answer("alertDetails_changeException_manageCustomer", "<Errors><Error ErrorDescription=\"customer called\"/></Errors>");
		HttpResponse<String> r = app.post("/mashup/alert_saveAlertDetails",
				"<Inbox CopyToAssociatedEntity=\"Y\" OrderHeaderKey=\"OH1\" BillToID=\"C1\">" + note);
		// With OrderHeaderKey and BillToID both set, the order is called, and its error fails the
		// mashup with 500.
		assertEquals(500, r.statusCode());
		assertTrue(r.body(), r.body().contains("order called"));
		r = app.post("/mashup/alert_saveAlertDetails", "<Inbox CopyToAssociatedEntity=\"Y\" BillToID=\"C1\">" + note);
		assertTrue(r.body(), r.body().contains("customer called"));
	}

	@Test
	public void exceptionListReducesStatusesToOneFilter() throws Exception {
		String page = "<Page PageNumber=\"1\" PageSize=\"10\"><API Name=\"getExceptionList\"><Input>%s</Input></API></Page>";
		// OPEN and WIP become one filter, Status CLOSED with StatusQryType NE; the StatusList
		// goes, and FromGeneratedOn brings a DATERANGE query type.
		Element out = app.mashupElement("alert_getExceptionListForOrder", String.format(page,
				"<Inbox FromGeneratedOn=\"2024-01-01\"><StatusList><Status>OPEN</Status><Status>WIP</Status></StatusList></Inbox>"));
		assertEquals("CLOSED", xpath(out, "Output/Inbox/@Status"));
		assertEquals("NE", xpath(out, "Output/Inbox/@StatusQryType"));
		assertEquals("DATERANGE", xpath(out, "Output/Inbox/@GeneratedOnQryType"));
		assertEquals("0", xpath(out, "count(Output/Inbox/StatusList)"));

		out = app.mashupElement("alert_getExceptionListForOrder", String.format(page, "<Inbox/>"));
		// No statuses at all give Status NONE.
		assertEquals("NONE", xpath(out, "Output/Inbox/@Status"));
	}

	@Test
	public void queueListIsOwnedByDefaultPlusCallingOrgOrEveryEnterprise() throws Exception {
		app.answer("getEnterpriseList", "<OrganizationList><Organization OrganizationCode=\"ENT1\"/>"
				+ "<Organization OrganizationCode=\"\"/><Organization OrganizationCode=\"ENT2\"/></OrganizationList>");
		// For a calling organization other than DEFAULT, the owners are DEFAULT and that
		// organization, and CallingOrganizationCode is removed.
		Element out = app.mashupElement("alert_getQueueList", "<Queue CallingOrganizationCode=\"ORG1\"/>");
		assertEquals("DEFAULT,ORG1", owners(out));
		assertFalse(out.hasAttribute("CallingOrganizationCode"));
		// For DEFAULT, every enterprise with a code is added after DEFAULT; the empty code is
		// skipped.
		assertEquals("DEFAULT,ENT1,ENT2", owners(app.mashupElement("alert_getQueueList", "<Queue CallingOrganizationCode=\"DEFAULT\"/>")));
	}

	/**
	 * The OwnerKey values under the Or query, which the asserts expect joined by commas in order.
	 */
	static String owners(Element queue) {
		return attributeValues(queue, "ComplexQuery/Or/Exp[@Name='OwnerKey']", "Value");
	}
}
