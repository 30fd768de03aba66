/*
 * Runs the return-order mashups of a web app that starts once for the class, feeding each backend
 * call a canned XML answer by mashup id or API name. Each test then checks the XML or HTTP status
 * that comes back. Every test starts from a new session signed in as csr1 with the ISCCSSYS002 and
 * ISCCSBLRTN001 resources, and only the document-type answer is in place, so answers set by one
 * test never reach the next. Answering a call with errors() shows that the mashup made that call,
 * because the failing response then carries that code.
 */
package com.ibm.isccs.returns.mashups;

import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.isccs.testing.TestApp;

import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Creating and changing return and exchange orders, and the return fulfillment summary. */
public class ReturnOrderMashupsTest {
	/**
	 * Shared by every test: it is created in start() and stopped in stop(), so the server and its
	 * answers folder live for the whole class.
	 */
	private static TestApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = TestApp.start("src/main/webapp", "/isccs");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Before
	public void signIn() throws Exception {
		// A new cookie jar drops the session of the previous test, including one the blind-return
		// test left without a signed-in user.
		app.newSession();
		// Answers stay in the shared folder across tests, so they are wiped first, and the
		// document-type list, which the wipe removes, is answered again.
		app.clearAnswers();
		app.answerDocumentTypes();
		// Signing in writes the getUserHierarchy answer, so it must come after clearAnswers, which
		// would otherwise delete the user record.
		signInWith("ISCCSBLRTN001");
	}

	/**
	 * Builds a csr1 record holding ISCCSSYS002 plus the one resource given; calling it again
	 * inside a test replaces that answer and signs in anew on the same client, as the ISCRET0003
	 * override does.
	 */
	private static void signInWith(String resourceId) throws Exception {
		app.signIn("<User Loginid=\"csr1\"><Resources><Resource ResourceId=\"ISCCSSYS002\"/><Resource ResourceId=\"" + resourceId
				+ "\"/></Resources></User>", "");
	}

	/**
	 * Posts through the raw client rather than mashup(), which throws on any status but 200, and
	 * checks both the status and the text; the body is the assertion message, so a failure shows
	 * what came back.
	 */
	private static void assertFails(String mashupId, String input, int status, String text) throws Exception {
		HttpResponse<String> r = app.post("/mashup/" + mashupId, input);
		assertEquals(r.body(), status, r.statusCode());
		assertTrue(r.body(), r.body().contains(text));
	}

	/**
	 * The code doubles as the description, so the test can find it in the failing response body.
	 */
	private static String errors(String code) {
		return "<Errors><Error ErrorCode=\"" + code + "\" ErrorDescription=\"" + code + "\"/></Errors>";
	}

	@Test
	public void blindReturnNeedsPermissionAndPricesASingleItemAtItsLowestPrice() throws Exception {
		// The lowest price of 24.50 is below the computed 30, and with a single item the return
		// price becomes 24.50.
		app.answer("blindreturns_getLowestPriceForItem", "<ItemPrice><LineItems><LineItem UnitPrice=\"24.50\"/></LineItems></ItemPrice>");
		String item = "<Item ItemID=\"I1\" UnitOfMeasure=\"EACH\"><ComputedPrice UnitPrice=\"30\"/></Item>";
		app.answer("returns_blindReturn", "<ItemList Currency=\"USD\" CallingOrganizationCode=\"E\">" + item + "</ItemList>");
		assertEquals("24.50", xpath(app.mashup("returns_blindReturn", "<Item ItemID=\"I1\"/>"), "//ComputedPrice/@ReturnPrice"));
		// With two items and a failing price lookup, the mashup still answers 200 but sets no
		// ReturnPrice anywhere.
		app.answer("blindreturns_getLowestPriceForItem", errors("PRICE"));
		app.answer("returns_blindReturn", "<ItemList>" + item + item + "</ItemList>");
		assertEquals("0", xpath(app.mashup("returns_blindReturn", "<Item/>"), "count(//@ReturnPrice)"));
		// A new session has no signed-in user, so the mashup answers 403 Not authorized.
		app.newSession();
		assertFails("returns_blindReturn", "<Item ItemID=\"I1\"/>", 403, "Not authorized");
	}

	@Test
	public void returnOrderChangeRunsReturnProcessing() throws Exception {
		// With no processReturnOrder answer, the order key passes through unchanged; once that API
		// answers an error, the change fails with it.
		assertEquals("R1", xpath(app.mashup("returns_changeOrderCustom", "<Order OrderHeaderKey=\"R1\"/>"), "/Order/@OrderHeaderKey"));
		app.answer("processReturnOrder", errors("PROCESSED"));
		assertFails("returns_changeOrderCustom", "<Order OrderHeaderKey=\"R1\"/>", 500, "PROCESSED");
	}

	@Test
	public void exchangeOrderIsConfirmedWithLinesAndDeletedWithout() throws Exception {
		app.answer("delete_Order", errors("DELETED"));
		app.answer("createReturn_confirmDraftExchangeOrder", errors("CONFIRMED"));
		// An empty OrderLines leads to delete_Order and one or more lines lead to the confirm
		// call; the code inside each 500 shows which path ran.
		assertFails("returns_confirmExchangeOrderConditionally", "<Order OrderHeaderKey=\"X\"><OrderLines/></Order>", 500, "DELETED");
		assertFails("returns_confirmExchangeOrderConditionally", "<Order OrderHeaderKey=\"X\"><OrderLines><OrderLine/></OrderLines></Order>", 500, "CONFIRMED");
	}

	@Test
	public void deletedReturnLinesLoseTheirExchangeFlag() throws Exception {
		String out = app.mashup("returns_deleteReturnLines", "<Order><OrderLines><OrderLine OrderLineKey=\"L1\" IsExchange=\"Y\"/></OrderLines></Order>");
		// The line key survives while every IsExchange attribute is removed, so the count is 0.
		assertEquals("L1 0", xpath(out, "concat(//OrderLine/@OrderLineKey,' ',count(//@IsExchange))"));
	}

	@Test
	public void exchangeOrderIsBuiltFromTheDerivedLines() throws Exception {
		// REGULAR becomes the exchange order's ExchangeType and EUR its PriceInfo currency.
		app.answer("getRuleDetails", "<Rules RuleSetValue=\"REGULAR\"/>");
		app.answer("mashup_getOrderCurrency", "<Order><PriceInfo Currency=\"EUR\"/></Order>");
		String out = app.mashup("returns_createExchange", "<Order EnterpriseCode=\"E\"><ReturnOrderForExchange OrderHeaderKey=\"R1\"/><OrderLines>"
				+ "<OrderLine><Order BillToID=\"C1\" CustomerContactID=\"CC1\"/><DerivedOrderLines>"
				+ "<OrderLine ReturnableQty=\"2\"><Item ItemID=\"I1\" UnitOfMeasure=\"EACH\"/></OrderLine>"
				+ "<OrderLine ReturnableQty=\"0\"><Item ItemID=\"I2\"/></OrderLine></DerivedOrderLines></OrderLine>"
				+ "<OrderLine OrderedQty=\"0\"/><OrderLine OrderedQty=\"1\"><Item ItemID=\"I3\"/></OrderLine></OrderLines></Order>");
		// Type 0001 comes from the document-type answer; BillToID and CustomerContactID are copied
		// from the first line's nested Order, and DefaultCustomerInformation is Y.
		assertEquals("0001 REGULAR C1 CC1 Y EUR", xpath(out, "concat(/Order/@DocumentType,' ',/Order/@ExchangeType,' ',/Order/@BillToID,' ',"
				+ "/Order/@CustomerContactID,' ',/Order/@DefaultCustomerInformation,' ',/Order/PriceInfo/@Currency)"));
		// The line with a positive OrderedQty comes first (I3:1), then the derived line with a
		// positive ReturnableQty (I1 gets OrderedQty 2 and keeps EACH); I2 with ReturnableQty 0
		// and the line with OrderedQty 0 are dropped, leaving 2 lines.
		assertEquals("I3:1 I1:2:EACH", xpath(out, "concat(//OrderLine[1]/Item/@ItemID,':',//OrderLine[1]/@OrderedQty,' ',"
				+ "//OrderLine[2]/Item/@ItemID,':',//OrderLine[2]/@OrderedQty,':',//OrderLine[2]/Item/@UnitOfMeasure)"));
		assertEquals("2", xpath(out, "count(/Order/OrderLines/OrderLine)"));
	}

	/**
	 * Shared return input: a line that carries the sales order, a note and derived lines S1
	 * (returnable 2) and S2 (returnable 0), then an existing return line RL9 set to 0, then a
	 * keyless line set to 0.
	 */
	private static final String RETURN = "<Order EnterpriseCode=\"E\"><OrderLines><OrderLine><Order BillToID=\"C1\"><PriceInfo Currency=\"USD\"/></Order>"
			+ "<Notes><Note NoteText=\"damaged\"/></Notes><DerivedOrderLines><OrderLine OrderLineKey=\"S1\" ReturnableQty=\"2\"/>"
			+ "<OrderLine OrderLineKey=\"S2\" ReturnableQty=\"0\"/></DerivedOrderLines></OrderLine>"
			+ "<OrderLine OrderLineKey=\"RL9\" OrderedQty=\"0\"><DerivedFrom OrderLineKey=\"S9\"/></OrderLine><OrderLine OrderedQty=\"0\"/></OrderLines></Order>";

	@Test
	public void returnIsBuiltFromTheChosenLines() throws Exception {
		// RETURN_NOTE reappears as the note's ReasonCode.
		app.answer("getRuleDetails", "<Rules RuleSetValue=\"RETURN_NOTE\"/>");
		String out = app.mashup("returns_createReturn", RETURN);
		// 0003 is the return type from the document-type answer; C1 and USD come from the nested
		// sales Order.
		assertEquals("0003 C1 Y USD", xpath(out, "concat(/Order/@DocumentType,' ',/Order/@BillToID,' ',/Order/@DefaultCustomerInformation,' ',/Order/PriceInfo/@Currency)"));
		// RL9 has a key and quantity 0, so it is kept with Action REMOVE and loses its
		// DerivedFrom.
		assertEquals("REMOVE 0", xpath(out, "concat(//OrderLine[@OrderLineKey='RL9']/@Action,' ',count(//OrderLine[@OrderLineKey='RL9']/DerivedFrom))"));
		// S1 becomes a new line derived from S1 with OrderedQty 2 taken from its ReturnableQty;
		// the note gets the signed-in login csr1 as ContactUser.
		assertEquals("2 RETURN_NOTE csr1", xpath(out, "concat(//OrderLine[DerivedFrom/@OrderLineKey='S1']/@OrderedQty,' ',//Note/@ReasonCode,' ',//Note/@ContactUser)"));
		// S1's new line plus RL9 make 2; S2 and the keyless zero-quantity line are dropped.
		assertEquals("2", xpath(out, "count(/Order/OrderLines/OrderLine)"));
		// For a gift line, BillToID is left empty and DefaultCustomerInformation is N, hence the
		// leading space in " N".
		out = app.mashup("returns_createReturn", "<Order><OrderLines><OrderLine GiftFlag=\"Y\" OrderedQty=\"1\"><Order BillToID=\"C1\"/></OrderLine></OrderLines></Order>");
		assertEquals(" N", xpath(out, "concat(/Order/@BillToID,' ',/Order/@DefaultCustomerInformation)"));
	}

	@Test
	public void returnPolicyViolationBlocksTheReturnUnlessOverridden() throws Exception {
		// A line violation in status 1100 makes creation answer 403 naming the ISCRET0003
		// resource.
		app.answer("createReturn_getCompleteOrderLineList", "<OrderLineList><OrderLine><ReturnPolicyViolations><NonApprovalTransactionViolationList>"
				+ "<TransactionViolation Status=\"1100\"/></NonApprovalTransactionViolationList></ReturnPolicyViolations></OrderLine></OrderLineList>");
		assertFails("returns_createReturn", RETURN, 403, "ResourceIds=\"ISCRET0003\"");
		// Signing in again with ISCRET0003 lets the same return through.
		signInWith("ISCRET0003");
		app.mashup("returns_createReturn", RETURN);
		// The sales order behind a returned line is restored when it is archived.
		app.answer("checkOrderLine_archive", "<OrderLineList><OrderLine OrderHeaderKey=\"SO1\"/></OrderLineList>");
		// The restore failing with RESTORED turns into a 500, which shows the restore ran for SO1.
		app.answer("mashup_restoreOrder", errors("RESTORED"));
		assertFails("returns_createReturn", RETURN, 500, "RESTORED");
	}

	@Test
	public void fulfillmentSummaryPagesSmallOrdersAndLeavesDefaultsForTheReturnLines() throws Exception {
		// A threshold of 3 with 2 lines in total means neither the order nor its group is large (N
		// N), and the groups are paged with PageSize 10.
		app.answer("returnFSDetails_isLargeOrderRule", "<Rules RuleSetValue=\"3\"/>");
		app.answer("returnFSDetails_getCompleteOrderDetails", "<Order><OrderLines TotalNumberOfRecords=\"2\"/></Order>");
		// L2 is a bundle component of L1 and L3 sits in the pickup group; ST1 and N1 on the
		// default group feed the defaults step below.
		app.answer("returnFSDetails_getReturnFulfillmentSummaryDetails", "<Order OrderHeaderKey=\"R1\" ShipToKey=\"ST1\"><ShippingGroups>"
				+ "<ShippingGroup IsDefaultShipNode=\"Y\"><ShipNode ShipNode=\"N1\"/><OrderLines><OrderLine OrderLineKey=\"L1\"/>"
				+ "<OrderLine OrderLineKey=\"L2\"><BundleParentLine OrderLineKey=\"L1\"/></OrderLine></OrderLines></ShippingGroup></ShippingGroups>"
				+ "<PickupGroups><PickupGroup ShipToKey=\"P1\"><PersonInfoShipTo/><OrderLines><OrderLine OrderLineKey=\"L3\"/></OrderLines></PickupGroup>"
				+ "</PickupGroups></Order>");
		String out = app.mashup("returnFSDetails_getReturnFulfillmentSummaryDetails", "<Order OrderHeaderKey=\"R1\" EnterpriseCode=\"E\"/>");
		// Only L1 is left in the shipping group's page, since component L2 is removed, so the
		// count is 1.
		assertEquals("N N 10 L1 1", xpath(out, "concat(/Order/@IsLargeOrder,' ',//ShippingGroup/@IsLargeOrder,' ',//ShippingGroup/Page/@PageSize,' ',"
				+ "//ShippingGroup/Page/Output/OrderLines/OrderLine/@OrderLineKey,' ',count(//ShippingGroup//OrderLine))"));
		assertEquals("L3", xpath(out, "//PickupGroup/Page/Output/OrderLines/OrderLine/@OrderLineKey"));

		// L1 has a node but no ship-to, L2 is a component, L3 has both node and ship-to, and L4
		// has neither.
		app.answer("returnFSDetails_getReturnLinesFSDetails", "<OrderLineList><OrderLine OrderLineKey=\"L1\" ShipNode=\"N0\"/>"
				+ "<OrderLine OrderLineKey=\"L2\"><BundleParentLine OrderLineKey=\"L1\"/></OrderLine>"
				+ "<OrderLine OrderLineKey=\"L3\" ShipNode=\"N0\" ShipToKey=\"S0\"/><OrderLine OrderLineKey=\"L4\"/></OrderLineList>");
		out = app.mashup("returnFSDetails_updateReturnLinesFulfillmentDefaults", "<Order OrderHeaderKey=\"R1\"/>");
		// Only L1 and L4 are updated: L2 is skipped as a component and L3 as already set.
		assertEquals("L1 L4 2", xpath(out, "concat(//OrderLine[1]/@OrderLineKey,' ',//OrderLine[2]/@OrderLineKey,' ',count(//OrderLine))"));
		// L1 keeps its own node, so no ShipNode is written, and it gets ST1 from the order; L4
		// gets both the default group's node N1 and ST1.
		assertEquals("0 ST1 N1 ST1", xpath(out, "concat(count(//OrderLine[1]/@ShipNode),' ',//OrderLine[1]/@ShipToKey,' ',"
				+ "//OrderLine[2]/@ShipNode,' ',//OrderLine[2]/@ShipToKey)"));
	}

	@Test
	public void largeOrderGroupsCarryTheirLineQueries() throws Exception {
		// A threshold of 2 with 2 lines makes the order large, so groups carry Input line queries
		// instead of pages.
		app.answer("returnFSDetails_isLargeOrderRule", "<Rules RuleSetValue=\"2\"/>");
		app.answer("returnFSDetails_getCompleteOrderDetails", "<Order><OrderLines TotalNumberOfRecords=\"2\"/></Order>");
		app.answer("returnFSDetails_getReturnFulfillmentSummaryDetails", "<Order OrderHeaderKey=\"R1\"><ShippingGroups>"
				+ "<ShippingGroup><ShipNode ShipNode=\"N1\"/></ShippingGroup><ShippingGroup/></ShippingGroups>"
				+ "<PickupGroups><PickupGroup ShipToKey=\"P1\"><PersonInfoShipTo/></PickupGroup></PickupGroups></Order>");
		String out = app.mashup("returnFSDetails_getReturnFulfillmentSummaryDetails", "<Order OrderHeaderKey=\"R1\" EnterpriseCode=\"E\"/>");
		// NoOfShpGrp counts both shipping groups, but only the first, which has a ship node, gets
		// an Input; the second Exp of its query holds N1.
		assertEquals("Y 2 N1 1", xpath(out, "concat(//ShippingGroup[1]/@IsLargeOrder,' ',//ShippingGroup[1]/@NoOfShpGrp,' ',"
				+ "//ShippingGroup[1]/Input/OrderLine[@OrderHeaderKey='R1']/ComplexQuery/Or/Exp[2]/@Value,' ',count(//ShippingGroup/Input))"));
		// The pickup group's query takes its ShipToKey P1, and its second Exp value is PICK.
		assertEquals("P1 PICK", xpath(out, "concat(//PickupGroup/Input/OrderLine/@ShipToKey,' ',//PickupGroup/Input/OrderLine/ComplexQuery/Or/Exp[2]/@Value)"));
		// A group whose node is not the default one takes only the lines of that node.
		assertEquals("N1", xpath(out, "//ShippingGroup[1]/Input/OrderLine/@ShipNode"));
	}
}
