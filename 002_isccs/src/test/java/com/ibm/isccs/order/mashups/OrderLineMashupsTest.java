/*
 * Runs order-line mashups against one shared app and clears canned answers after each test. When a
 * backend call has no answer its input comes back, so several tests read the input a mashup built
 * rather than a backend result. SHIP_TO_CHANGE and promise feed the ship-to availability check,
 * and BUNDLE_LINES feeds the bundle component mashups. page, borrowed from OrderMashupsTest, wraps
 * inputs for the paginated ones.
 */
package com.ibm.isccs.order.mashups;

import static com.ibm.isccs.order.mashups.OrderMashupsTest.page;
import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.isccs.testing.TestApp;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Order line mashups: fulfillment summary, allocation, order details and line lists. */
public class OrderLineMashupsTest {
	static TestApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = TestApp.start("src/main/webapp", "/isccs");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@After
	public void clear() throws Exception {
		app.clearAnswers();
	}

	/**
	 * Two lines, L1 for 10 of item I1 and L2 for 2, with a new ship-to whose PersonInfo carries
	 * OriginalKey K.
	 */
	static final String SHIP_TO_CHANGE = "<Order OrderHeaderKey=\"OH1\" EnterpriseCode=\"E\"><OrderLine OrderLineKey=\"L1\" OrderedQty=\"10\" ItemID=\"I1\"/>"
			+ "<OrderLine OrderLineKey=\"L2\" OrderedQty=\"2\"/><PersonInfoShipTo><PersonInfo OriginalKey=\"K\" AddressLine1=\"1 Main\"/></PersonInfoShipTo></Order>";

	/**
	 * Builds the promise answer for SHIP_TO_CHANGE. L1 requires 10 and is assigned 4 plus 3.5,
	 * with its HasAnyUnavailableQty taken from the argument, and L2 is fully available.
	 */
	static String promise(String firstLineHasUnavailableQty) {
		return "<Promise><EvaluateOrder OrderHeaderKey=\"OH1\"/><PromiseLines>"
				+ "<PromiseLine RequiredQty=\"10\"><OrderLine OrderLineKey=\"L1\"/><Options><Option IsUnavailable=\"N\" HasAnyUnavailableQty=\"" + firstLineHasUnavailableQty + "\">"
				+ "<Assignments><Assignment Quantity=\"4\"/><Assignment Quantity=\"3.5\"/></Assignments></Option></Options></PromiseLine>"
				+ "<PromiseLine RequiredQty=\"2\"><OrderLine OrderLineKey=\"L2\"/><Options><Option IsUnavailable=\"N\" HasAnyUnavailableQty=\"N\"/></Options></PromiseLine>"
				+ "</PromiseLines></Promise>";
	}

	@Test
	public void shipToChangeReportsUnavailableLines() throws Exception {
		// With L1 flagged short, ReloadScreen is N and the short line is reported. UnavailableQty
		// 2.5 is the 10 required minus the 7.5 assigned, and the line's ItemID comes from the
		// request.
		app.answer("SCCSFSCheckForAvailabilityOfLines", promise("Y"));
		String out = app.mashup("SCCSFSCheckForAvailabilityOfLines", SHIP_TO_CHANGE);
		assertEquals("N", xpath(out, "/Order/@ReloadScreen"));
		assertEquals("2.5", xpath(out, "//OrderLine[@OrderLineKey='L1']/@UnavailableQty"));
		assertEquals("I1", xpath(out, "//OrderLine[@OrderLineKey='L1']/@ItemID"));
		assertEquals("N", xpath(out, "//OrderLine[@OrderLineKey='L2']/@HasAnyUnavailableQty"));
		// The ship-to PersonInfo is flattened into PersonInfoShipTo attributes, and OriginalKey is
		// not carried over.
		assertEquals("1 Main", xpath(out, "/Order/PersonInfoShipTo/@AddressLine1"));
		assertEquals("", xpath(out, "/Order/PersonInfoShipTo/@OriginalKey"));
	}

	@Test
	public void shipToChangeAppliesWhenAllLinesAreAvailable() throws Exception {
		app.answer("SCCSFSCheckForAvailabilityOfLines", promise("N"));
		// The summary lookup echoes its input: OrderHeaderKey from the modify output, EnterpriseCode from the request.
		String out = app.mashup("SCCSFSCheckForAvailabilityOfLines", SHIP_TO_CHANGE);
		// With every line available, ReloadScreen turns Y.
		assertEquals("Y", xpath(out, "/Order/@ReloadScreen"));
		assertEquals("OH1", xpath(out, "/Order/@OrderHeaderKey"));
		assertEquals("E", xpath(out, "/Order/@EnterpriseCode"));
	}

	@Test
	public void fulfillmentSummaryLinePagesRenameTheListAndDropUIModifyts() throws Exception {
		// The paginated input's OrderLine comes back as OrderLines with its OrderHeaderKey, and
		// UIModifyts is removed.
		String in = page("<OrderLine OrderHeaderKey=\"OH1\" UIModifyts=\"2026-01-01T00:00:00\"/>");
		String out = app.mashup("SCCSFSGetCompleteOrderLineListPaginatedMashup", in);
		assertEquals("OH1", xpath(out, "/Page/Output/OrderLines/@OrderHeaderKey"));
		assertEquals("", xpath(out, "/Page/Output/OrderLines/@UIModifyts"));
		// The pickup variant nests the line list answer under
		// Order/UnavailableLines/PickupLinesWithNoShipnode/PickupGroup/OrderLines, and Output
		// holds that Order alone.
		app.answer("getCompleteOrderLineList", "<OrderLineList><OrderLine OrderLineKey=\"L1\"/></OrderLineList>");
		out = app.mashup("SCCSFSGetLineListForPickupLinesWithoutNode", in);
		assertEquals("L1", xpath(out, "/Page/Output/Order/UnavailableLines/PickupLinesWithNoShipnode/PickupGroup/OrderLines/OrderLine/@OrderLineKey"));
		assertEquals("1", xpath(out, "count(/Page/Output/*)"));
	}

	@Test
	public void carrierServicesOnEveryLineWithLatestDeliveryDate() throws Exception {
		app.answer("SCCSFSGetValidCarrierServiceList", "<Order><OrderLines><OrderLine CarrierServiceCode=\"GROUND\"><CarrierServiceList>"
				+ "<CarrierService CarrierServiceCode=\"GROUND\" CarrierType=\"PARCEL\" DeliveryEndDate=\"2026-01-05\"/><CarrierService CarrierServiceCode=\"FREIGHT\" CarrierType=\"LTL\" DeliveryEndDate=\"2026-01-09\"/>"
				+ "<CarrierService CarrierServiceCode=\"AIR\" CarrierType=\"PARCEL\" DeliveryEndDate=\"2026-01-02\"/></CarrierServiceList></OrderLine>"
				+ "<OrderLine><CarrierServiceList><CarrierService CarrierServiceCode=\"GROUND\" CarrierType=\"PARCEL\" DeliveryEndDate=\"2026-01-07\"/>"
				+ "<CarrierService CarrierServiceCode=\"FREIGHT\" CarrierType=\"LTL\" DeliveryEndDate=\"2026-01-08\"/></CarrierServiceList></OrderLine></OrderLines></Order>");
		// The answer gives the first line GROUND, FREIGHT and AIR, and the second line GROUND and
		// FREIGHT. Only services found on every line are kept, so AIR goes.
		String out = app.mashup("SCCSFSGetValidCarrierServiceList", "<Order><OrderLines><OrderLine IsParcelShippingAllowed=\"Y\"/><OrderLine/></OrderLines></Order>");
		// The list takes the first line's current GROUND code. Each service keeps the later of its
		// lines' DeliveryEndDate values: the second line's for GROUND and the first line's for
		// FREIGHT.
		assertEquals("GROUND", xpath(out, "/CarrierServiceList/@CarrierServiceCode"));
		assertEquals("2", xpath(out, "count(/CarrierServiceList/CarrierService)"));
		assertEquals("2026-01-07", xpath(out, "//CarrierService[@CarrierServiceCode='GROUND']/@DeliveryEndDate"));
		assertEquals("2026-01-09", xpath(out, "//CarrierService[@CarrierServiceCode='FREIGHT']/@DeliveryEndDate"));
		// A line that disallows parcel shipping removes the parcel services.
		out = app.mashup("SCCSFSGetValidCarrierServiceList", "<Order><OrderLines><OrderLine/><OrderLine IsParcelShippingAllowed=\"N\"/></OrderLines></Order>");
		assertEquals("FREIGHT", xpath(out, "/CarrierServiceList/CarrierService/@CarrierServiceCode"));
		assertEquals("1", xpath(out, "count(/CarrierServiceList/CarrierService)"));
	}

	@Test
	public void allocationRuleDescribedWithOptimizationTypes() throws Exception {
		// RULE1 gets its description from the allocation rule list, the enterprise type 01 comes
		// from that rule, and the customer type 03 comes from the customer's scheduling
		// preferences.
		app.answer("SCCSGetAllocationRuleMashup", "<Rules RuleSetValue=\"RULE1\"/>");
		app.answer("fulfillmentSummary_defaultShippingPreference_getAllocationRuleList", "<AllocationRuleList><AllocationRule Description=\"Rule one\" OptimizationType=\"01\"/></AllocationRuleList>");
		app.answer("fulfillmentSummary_customer_defaultShippingPreference", "<Customer><CustomerSchedulingPreferences OptimizationType=\"03\"/></Customer>");
		String out = app.mashup("SCCSGetAllocationRuleMashup", "<Rules EnterpriseCode=\"E\" BillToID=\"B1\"/>");
		assertEquals("Rule one", xpath(out, "/Rules/@RuleSetValueDescription"));
		assertEquals("01", xpath(out, "/Rules/@EnterpriseOptimizationType"));
		assertEquals("03", xpath(out, "/Rules/@CustomerOptimizationType"));
		// Without a rule value the SYSTEM rule gives the enterprise type only.
		app.answer("SCCSGetAllocationRuleMashup", "<Rules/>");
		out = app.mashup("SCCSGetAllocationRuleMashup", "<Rules EnterpriseCode=\"E\" BillToID=\"B1\"/>");
		assertEquals("01", xpath(out, "/Rules/@EnterpriseOptimizationType"));
		// Neither the description nor the customer type appears at all, not even as an empty
		// attribute.
		assertEquals("0", xpath(out, "count(/Rules/@RuleSetValueDescription | /Rules/@CustomerOptimizationType)"));
	}

	/**
	 * P1 is a bundle parent priced at the parent, and C1 is its component, with a per-unit charge
	 * of 3 and no per-line charge.
	 */
	static final String BUNDLE_LINES = "<OrderLineList><OrderLine OrderLineKey=\"P1\" IsBundleParent=\"Y\"><ItemDetails><PrimaryInformation BundlePricingStrategy=\"PARENT\"/></ItemDetails></OrderLine>"
			+ "<OrderLine OrderLineKey=\"C1\" IsBundleParent=\"N\"><LineCharges><LineCharge ChargePerUnit=\"3\" ChargePerLine=\"0\"/></LineCharges></OrderLine></OrderLineList>";

	@Test
	public void bundleComponentOrderLinesDropParentAndSetChargeTypes() throws Exception {
		// Unanswered, the built query comes back. The parent key P1 moves into an Or expression on
		// OrderLineKey and is removed from the input attribute.
		String in = app.mashup("SCCSGetBundleComponentOrderLinesMashup", "<OrderLine OrderHeaderKey=\"OH1\" BundleParentOrderLineKey=\"P1\"/>");
		assertEquals("P1", xpath(in, "//Or/Exp[@Name='OrderLineKey']/@Value"));
		assertEquals("", xpath(in, "/OrderLine/@BundleParentOrderLineKey"));
		app.answer("getCompleteOrderLineList", BUNDLE_LINES);
		String out = app.mashup("SCCSGetBundleComponentOrderLinesMashup", "<OrderLine OrderHeaderKey=\"OH1\"/>");
		// The parent P1 is dropped from the output, and C1's charge gets type CPU because its
		// per-unit amount is not zero.
		assertEquals("0", xpath(out, "count(//OrderLine[@OrderLineKey='P1'])"));
		assertEquals("CPU", xpath(out, "//OrderLine[@OrderLineKey='C1']//LineCharge/@ChargeType"));
	}

	@Test
	public void bundleComponentOrderLinePagesDoTheSame() throws Exception {
		app.answer("getCompleteOrderLineList", BUNDLE_LINES);
		String out = app.mashup("SCCSGetBundleComponentOrderLinesPaginationMashup", page("<OrderLine OrderHeaderKey=\"OH1\" BundleParentOrderLineKey=\"P1\"/>"));
		assertEquals("1", xpath(out, "count(/Page/Output/OrderLineList/OrderLine)"));
		// One line is left, and C1's ChargeAmount is its per-unit 3 written as a double, 3.0.
		assertEquals("3.0", xpath(out, "//OrderLine[@OrderLineKey='C1']//LineCharge/@ChargeAmount"));
	}

	@Test
	public void orderDetailsFlagMultipleShipTosAndAttachExchangeReturn() throws Exception {
		// The order's ship-to S1 differs from the line key S2, so HasMultipleAddresses is Y. The
		// return R1 named by ReturnOrderHeaderKeyForExchange is attached as
		// DerivedFromReturn/Order.
		app.answer("SCCSGetCompleteOrderDetailsWithMultipleShipping", "<Order OrderHeaderKey=\"OH1\" ShipToKey=\"S1\" ReturnOrderHeaderKeyForExchange=\"R1\" ExchangeType=\"REGULAR\"/>");
		app.answer("orderLineFilter_getDistinctShipToAddressList", "<OrderLineList><OrderLine ShipToKey=\"S2\"/></OrderLineList>");
		app.answer("exchangeorder_getReturnOrderDetail", "<OrderList><Order OrderHeaderKey=\"R1\" OrderNo=\"RET1\"/></OrderList>");
		String out = app.mashup("SCCSGetCompleteOrderDetailsWithMultipleShipping", "<Order OrderHeaderKey=\"OH1\"/>");
		assertEquals("Y", xpath(out, "/Order/PersonInfoShipTo/@HasMultipleAddresses"));
		assertEquals("RET1", xpath(out, "/Order/DerivedFromReturn/Order/@OrderNo"));
		// A line list holding only S1 and a keyless line gives N, so the blank key is not counted
		// as another address.
		app.answer("orderLineFilter_getDistinctShipToAddressList", "<OrderLineList><OrderLine ShipToKey=\"S1\"/><OrderLine/></OrderLineList>");
		assertEquals("N", xpath(app.mashup("SCCSGetCompleteOrderDetailsWithMultipleShipping", "<Order OrderHeaderKey=\"OH1\"/>"), "/Order/PersonInfoShipTo/@HasMultipleAddresses"));
		// A history order is restored first.
		app.answer("mashup_restoreOrder", "<Errors><Error ErrorDescription=\"restoreOrder called\"/></Errors>");
		// The restoreOrder answer is an Errors document, so its text in the response body shows
		// that call was made.
		assertTrue(app.post("/mashup/SCCSGetCompleteOrderDetailsWithMultipleShipping", "<Order OrderHeaderKey=\"OH1\" isHistory=\"Y\"/>").body().contains("restoreOrder called"));
	}

	@Test
	public void lineDetailsDeriveChargeTypes() throws Exception {
		String out = app.mashup("SCCSGetCompleteOrderLineDetailsMashup", "<OrderLine><LineCharges><LineCharge ChargeName=\"A\" ChargePerUnit=\"0\" ChargePerLine=\"0\" ChargeAmount=\"7\"/>"
				+ "<LineCharge ChargeName=\"B\" ChargePerUnit=\"2.5\" ChargePerLine=\"10\"/><LineCharge ChargeName=\"C\" ChargePerUnit=\"0\" ChargePerLine=\"4\"/></LineCharges></OrderLine>");
		assertEquals("CPL", xpath(out, "//LineCharge[@ChargeName='A']/@ChargeType"));
		assertEquals("7", xpath(out, "//LineCharge[@ChargeName='A']/@ChargeAmount"));
		assertEquals("CPU", xpath(out, "//LineCharge[@ChargeName='B']/@ChargeType"));
		assertEquals("2.5", xpath(out, "//LineCharge[@ChargeName='B']/@ChargeAmount"));
		assertEquals("4.0", xpath(out, "//LineCharge[@ChargeName='C']/@ChargeAmount"));
	}

	@Test
	public void lineDetailsFormatAppointmentInTheLineTimezone() throws Exception {
		// The dates come in the installation (default) time zone and go out in the line's own.
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// Both expected values are produced by parsing in the JVM's default zone and formatting in
		// New York, the same conversion the mashup is expected to make.
		SimpleDateFormat ny = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		ny.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		String out = app.mashup("SCCSGetCompleteOrderLineDetailsWithCorrectTimezoneMashup", "<OrderLine Timezone=\"America/New_York\" "
				+ "PromisedApptStartDate=\"2026-03-10T14:00:00\" PromisedApptEndDate=\"2026-03-10T16:00:00\"/>");
		assertEquals(ny.format(in.parse("2026-03-10T14:00:00")), xpath(out, "/OrderLine/@FormattedStartDate"));
		assertEquals(ny.format(in.parse("2026-03-10T16:00:00")), xpath(out, "/OrderLine/@FormattedEndDate"));
	}

	@Test
	public void lineListSearchesItemByIdOrDescriptionAndAppliesBundleRule() throws Exception {
		// Unanswered, the built input shows ItemID ABC moved into an Or expression on
		// ItemShortDesc and cleared from Item. No bundle filter is set while no rule is answered.
		String in = app.mashup("SCCSGetCompleteOrderLineListMashup", "<OrderLine OrderHeaderKey=\"OH1\" EnterpriseCode=\"E\"><Item ItemID=\"ABC\"/></OrderLine>");
		assertEquals("ABC", xpath(in, "//Or/Exp[@Name='ItemShortDesc']/@Value"));
		assertEquals("", xpath(in, "/OrderLine/Item/@ItemID"));
		assertEquals("", xpath(in, "/OrderLine/@BundleParentOrderLineKeyQryType"));
		// The seller comes from the order list when the input has none; the rule hides components.
		app.answer("common_getOrderList", "<OrderList><Order SellerOrganizationCode=\"SELLER\"/></OrderList>");
		app.answer("getRuleDetails", "<Rules RuleSetValue=\"N\"/>");
		// Rule value N sets BundleParentOrderLineKeyQryType to ISNULL, so the query keeps only
		// lines with no bundle parent key.
		assertEquals("ISNULL", xpath(app.mashup("SCCSGetCompleteOrderLineListMashup", "<OrderLine OrderHeaderKey=\"OH1\"/>"), "/OrderLine/@BundleParentOrderLineKeyQryType"));
		app.answer("SCCSGetCompleteOrderLineListMashup", "<OrderLineList><OrderLine><LineCharges><LineCharge ChargePerUnit=\"2.5\" ChargePerLine=\"10\"/></LineCharges></OrderLine></OrderLineList>");
		assertEquals("CPL", xpath(app.mashup("SCCSGetCompleteOrderLineListMashup", "<OrderLine/>"), "//LineCharge/@ChargeType"));
	}

	@Test
	public void lineListPagesHideBundleComponentsAndSetChargeTypes() throws Exception {
		String out = app.mashup("SCCSGetCompleteOrderLineListPaginatedMashup", page("<OrderLine OrderHeaderKey=\"OH1\"><OrderBy><Attribute Name=\"PrimeLineNo-N\"/></OrderBy></OrderLine>"));
		// The paginated list sets the same ISNULL filter, and the OrderBy name PrimeLineNo-N
		// splits into Name PrimeLineNo and Desc N.
		assertEquals("ISNULL", xpath(out, "/Page/Output/OrderLine/@BundleParentOrderLineKeyQryType"));
		assertEquals("N", xpath(out, "//OrderBy/Attribute[@Name='PrimeLineNo']/@Desc"));
		app.answer("getCompleteOrderLineList", "<OrderLineList><OrderLine><LineCharges><LineCharge ChargePerUnit=\"2.5\" ChargePerLine=\"0\"/></LineCharges></OrderLine></OrderLineList>");
		out = app.mashup("SCCSGetCompleteOrderLineListPaginatedMashup", page("<OrderLine OrderHeaderKey=\"OH1\"/>"));
		assertEquals("CPU", xpath(out, "/Page/Output/OrderLineList/OrderLine/LineCharges/LineCharge/@ChargeType"));
	}
}
