/*
 * Exercises the return search mashups and the sales-order line lists that a return is entered
 * from, in an app started once for the class. Before each test every canned answer is cleared, and
 * the document types are answered again along with hold types HO at order level and HL at line
 * level. No test signs in. LINES and assertViolationsFlattened hold the line list and the
 * violation checks shared by three mashups.
 */
package com.ibm.isccs.returns.mashups;

import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;

import com.ibm.isccs.testing.TestApp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Return order searches and the sales-order line lists a return is entered from. */
public class ReturnSearchMashupsTest {
	/**
	 * Shared by every test; it is created in start() and stopped in stop().
	 */
	private static TestApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = TestApp.start("src/main/webapp", "/isccs");
	}

	@Before
	public void answers() throws Exception {
		// Answers outlive a test in the shared folder, so they are removed first; the hold-type
		// list lets the search tell order holds from line holds.
		app.clearAnswers();
		app.answerDocumentTypes();
		app.answer("orderSearch_getHoldTypeList", "<HoldTypeList><HoldType HoldType=\"HO\" HoldLevel=\"ORDER\"/>"
				+ "<HoldType HoldType=\"HL\" HoldLevel=\"ORDER_LINE\"/></HoldTypeList>");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Test
	public void orderSearchTakesReturnTypeAndMovesLineHoldsToTheLine() throws Exception {
		// HL is a line-level hold, so it moves under OrderLine with Status 1300 and StatusQryType
		// NE, and no hold is left on the order.
		String out = app.mashup("returns_addReturnOrderDocumentType", "<Order EnterpriseCode=\"E\"><OrderHoldType HoldType=\"HL\"/></Order>");
		assertEquals("0003", xpath(out, "/Order/@DocumentType"));
		assertEquals("NE", xpath(out, "/Order/OrderLine/OrderHoldType[@HoldType='HL' and @Status='1300']/@StatusQryType"));
		assertEquals("0", xpath(out, "count(/Order/OrderHoldType)"));
		// HO is an order-level hold, so it stays on the order with Status 1300.
		out = app.mashup("returns_addReturnOrderDocumentType", "<Order EnterpriseCode=\"E\"><OrderHoldType HoldType=\"HO\"/></Order>");
		assertEquals("1300", xpath(out, "/Order/OrderHoldType/@Status"));
	}

	@Test
	public void portletSearchByOrderNoDropsTheDocumentType() throws Exception {
		// A search by OrderNo loses its DocumentType; without an OrderNo, the return type 0003 is
		// set.
		assertEquals("0", xpath(app.mashup("returns_addReturnOrderDocumentTypePortlet", "<Order OrderNo=\"R1\"/>"), "count(/Order/@DocumentType)"));
		assertEquals("0003", xpath(app.mashup("returns_addReturnOrderDocumentTypePortlet", "<Order/>"), "/Order/@DocumentType"));
	}

	@Test
	public void paginatedReturnSearch() throws Exception {
		// With no answer for this mashup, Output carries the Input order after the same type and
		// hold changes.
		String out = app.mashup("returns_returnOrderPagination", "<Page PageNumber=\"1\" PageSize=\"5\"><API><Input>"
				+ "<Order EnterpriseCode=\"E\"><OrderHoldType HoldType=\"HL\"/></Order></Input></API></Page>");
		assertEquals("0003", xpath(out, "/Page/Output/Order/@DocumentType"));
		assertEquals("1300", xpath(out, "/Page/Output/Order/OrderLine/OrderHoldType/@Status"));
	}

	@Test
	public void salesLineListDefaultsOnlyAMissingDocumentType() throws Exception {
		// A line with no DocumentType gets the sales type 0001, while a caller's 0005 is kept.
		assertEquals("0001", xpath(app.mashup("returns_getCompleteSalesOrderLineListForReturn", "<OrderLine OrderHeaderKey=\"S\"/>"), "/OrderLine/@DocumentType"));
		assertEquals("0005", xpath(app.mashup("returns_getCompleteSalesOrderLineListForReturn", "<OrderLine DocumentType=\"0005\"/>"), "/OrderLine/@DocumentType"));
	}

	@Test
	public void returnableLinesSearchMovesGiftContactAndTracksContainers() throws Exception {
		app.answer("getRuleDetails", "<Rules RuleSetValue=\"Y\"/>");
		app.answer("createReturn_getShipmentContainerList", "<Containers><Container><ContainerDetails>"
				+ "<ContainerDetail OrderLineKey=\"C1\"><OrderLine BundleParentOrderLineKey=\"BP\"/></ContainerDetail>"
				+ "<ContainerDetail OrderLineKey=\"C2\"><OrderLine BundleParentOrderLineKey=\"BP\"/></ContainerDetail>"
				+ "</ContainerDetails></Container></Containers>");
		String out = app.mashup("returns_getOrderLinesForReturn", "<OrderLine GiftFlag=\"Y\" TrackingNo=\"T\"><Order CustomerPhoneNo=\"555\"/>"
				+ "<ComplexQuery><Or><Exp Name=\"X\"/></Or></ComplexQuery></OrderLine>");
		// The order gets 0001, and because GiftFlag is Y the phone moves to PersonInfoMarkFor as
		// DayPhone.
		assertEquals("0001", xpath(out, "/OrderLine/Order/@DocumentType"));
		assertEquals("555", xpath(out, "/OrderLine/PersonInfoMarkFor/@DayPhone"));
		// Once moved, neither the phone nor the tracking number stays in the query.
		assertEquals("0", xpath(out, "count(/OrderLine/Order/@CustomerPhoneNo|/OrderLine/@TrackingNo)"));
		// The rule answers Y here; the paginated test, whose rule answers N, sees no such
		// attribute.
		assertEquals("ISNULL", xpath(out, "/OrderLine/@ReshipParentLineKeyQryType"));
		// The caller's Or and the tracking Or are joined by And; the bundle parent comes once.
		assertEquals("X", xpath(out, "/OrderLine/ComplexQuery/And/Or[1]/Exp/@Name"));
		// The values run C1, BP, C2: each container line is followed by its bundle parent only the
		// first time that parent is seen.
		assertEquals("C1 BP C2", xpath(out, "concat(//And/Or[2]/Exp[1]/@Value,' ',//And/Or[2]/Exp[2]/@Value,' ',//And/Or[2]/Exp[3]/@Value)"));
		app.answer("createReturn_getShipmentContainerList", "<Containers/>");
		// With no containers and GiftFlag N, the query gets a single NONE value and the gift flag
		// is dropped.
		out = app.mashup("returns_getOrderLinesForReturn", "<OrderLine GiftFlag=\"N\" TrackingNo=\"T\"/>");
		assertEquals("NONE", xpath(out, "/OrderLine/ComplexQuery/Or/Exp/@Value"));
		assertEquals("0", xpath(out, "count(/OrderLine/@GiftFlag)"));
	}

	/**
	 * S1 has violations A (1300) and B (1200) in the non-approval list and C (1500) under an
	 * approver; S2 has none and a ReturnableQty of 0.
	 */
	static final String LINES = "<OrderLineList><OrderLine OrderLineKey=\"S1\" OrderedQty=\"3\"><ReturnPolicyViolations>"
			+ "<NonApprovalTransactionViolationList><TransactionViolation Status=\"1300\" Code=\"A\"/><TransactionViolation Status=\"1200\" Code=\"B\"/>"
			+ "</NonApprovalTransactionViolationList><TransactionApproverList><TransactionApprover><TransactionApprovalStatusList>"
			+ "<TransactionApprovalStatus><TransactionViolation Status=\"1500\" Code=\"C\"/></TransactionApprovalStatus>"
			+ "</TransactionApprovalStatusList></TransactionApprover></TransactionApproverList></ReturnPolicyViolations></OrderLine>"
			+ "<OrderLine OrderLineKey=\"S2\" OrderedQty=\"1\" ReturnableQty=\"0\"/></OrderLineList>";

	/**
	 * Checks that violations are flattened into ReturnPolicyViolation elements under HasViolations
	 * Y, with A first and C second, so B is not among the first two; no other child remains, and
	 * S2 is marked N.
	 */
	static void assertViolationsFlattened(String lines) throws Exception {
		assertEquals("A C", xpath(lines, "concat(//OrderLine[1]/ReturnPolicyViolations[@HasViolations='Y']/ReturnPolicyViolation[1]/@Code,' ',"
				+ "//OrderLine[1]/ReturnPolicyViolations/ReturnPolicyViolation[2]/@Code)"));
		assertEquals("0 N", xpath(lines, "concat(count(//ReturnPolicyViolations/*[not(self::ReturnPolicyViolation)]),' ',"
				+ "//OrderLine[2]/ReturnPolicyViolations/@HasViolations)"));
	}

	@Test
	public void returnableLinesFlattenViolationsAndDefaultReturnableQty() throws Exception {
		// The line list is answered as this mashup's own output, so the checks see how it reshapes
		// returned lines.
		app.answer("returns_getOrderLinesForReturn", LINES);
		String out = app.mashup("returns_getOrderLinesForReturn", "<OrderLine/>");
		assertViolationsFlattened(out);
		// S1 has no ReturnableQty and gets its OrderedQty of 3; S2 keeps its 0.
		assertEquals("3 0", xpath(out, "concat(//OrderLine[1]/@ReturnableQty,' ',//OrderLine[2]/@ReturnableQty)"));
	}

	@Test
	public void violationLineList() throws Exception {
		app.answer("createReturn_getCompleteOrderLineList", LINES);
		assertViolationsFlattened(app.mashup("createReturn_getCompleteOrderLineList", "<OrderLine/>"));
	}

	@Test
	public void paginatedReturnableLines() throws Exception {
		// The rule answers N, so no ReshipParentLineKey condition is added.
		app.answer("getRuleDetails", "<Rules RuleSetValue=\"N\"/>");
		String out = app.mashup("returns_getOrderLinesForReturnPagination", "<Page PageNumber=\"1\" PageSize=\"5\"><API><Input>"
				+ "<OrderLine GiftFlag=\"Y\" TrackingNo=\"T\"><Order CustomerEMailID=\"a@b\"/></OrderLine></Input></API></Page>");
		// The email moves to PersonInfoMarkFor inside the paged Input, and the order gets 0001.
		assertEquals("a@b 0001", xpath(out, "concat(//OrderLine/PersonInfoMarkFor/@EMailID,' ',//OrderLine/Order/@DocumentType)"));
		assertEquals("NONE", xpath(out, "//OrderLine/ComplexQuery/Or/Exp/@Value"));
		assertEquals("0", xpath(out, "count(//OrderLine/@ReshipParentLineKeyQryType)"));
		// A Page whose Output holds LINES shows that the flattening applies to paged output as
		// well.
		app.answer("returns_getOrderLinesForReturnPagination", "<Page PageNumber=\"1\"><Output>" + LINES + "</Output></Page>");
		assertViolationsFlattened(app.mashup("returns_getOrderLinesForReturnPagination", "<Page PageNumber=\"1\"><API><Input><OrderLine/></Input></API></Page>"));
	}

	@Test
	public void returnLinesGetTheirReturnMethodAndKeepTheCallersQueries() throws Exception {
		// The return methods and nodes per line are L1 SHIP at N7 and L2 STORE at N8.
		app.answer("returnFSDetails_getReturnMethod", "<Order><OrderLines><OrderLine OrderLineKey=\"L1\" ReturnMethod=\"SHIP\"><ShipNode ShipNode=\"N7\"/></OrderLine>"
				+ "<OrderLine OrderLineKey=\"L2\" ReturnMethod=\"STORE\"><ShipNode ShipNode=\"N8\"/></OrderLine></OrderLines></Order>");
		String page = "<Page PageNumber=\"1\"><API><Input><OrderLine OrderHeaderKey=\"R1\"><ComplexQuery Operator=\"AND\"/></OrderLine></Input></API></Page>";
		// With no answer for the list, the caller's ComplexQuery comes back under
		// Output/OrderLines with its Operator intact.
		assertEquals("AND", xpath(app.mashup("returns_returnFSGetCompleteOrderLineListCustom", page), "/Page/Output/OrderLines/ComplexQuery/@Operator"));
		app.answer("returns_returnFSGetCompleteOrderLineListCustom", "<OrderLineList><OrderLine OrderLineKey=\"L1\"/><OrderLine OrderLineKey=\"L2\" ShipNode=\"N2\"/></OrderLineList>");
		String out = app.mashup("returns_returnFSGetCompleteOrderLineListCustom", page);
		// L1 has no ShipNode and takes N7 from the return-method answer; L2 keeps its own N2 while
		// still getting STORE.
		assertEquals("SHIP N7", xpath(out, "concat(/Page/Output/OrderLines/OrderLine[1]/@ReturnMethod,' ',/Page/Output/OrderLines/OrderLine[1]/@ShipNode)"));
		assertEquals("STORE N2", xpath(out, "concat(//OrderLine[2]/@ReturnMethod,' ',//OrderLine[2]/@ShipNode)"));
	}
}
