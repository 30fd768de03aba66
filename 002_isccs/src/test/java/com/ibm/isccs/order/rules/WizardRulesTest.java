/*
 * Runs the call center's order and return wizard rules end to end against one app started from the
 * web content and shared by every test. Each test registers canned XML answers by name, posts a
 * controller body to the rule's wizard URL with optional named page inputs, and asserts on the
 * outcome element the app returns. Answers stay in effect for the rest of a test, so later
 * assertions in a test depend on the answers set before them. They are cleared before the next
 * test begins.
 */
package com.ibm.isccs.order.rules;

import static org.junit.Assert.assertEquals;

import com.ibm.isccs.testing.TestApp;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/** The call center's wizard rules (order and returns), run through the wizard endpoint of the app. */
public class WizardRulesTest {
	/**
	 * Static so that the class-level start and stop hooks can share one running app across all
	 * tests.
	 */
	private static TestApp app;

	@BeforeClass
	public static void start() throws Exception {
		// Started once for the class with the webapp directory and the context path, not once per
		// test.
		app = TestApp.start("src/main/webapp", "/isccs");
	}

	@AfterClass
	public static void stop() throws Exception {
		// Runs after every test in the class, including failing ones, so the app shuts down even
		// when an assertion fails.
		app.stop();
	}

	@Before
	public void clear() throws Exception {
		// Wiping the registered answers before each test keeps one test's canned XML from changing
		// another test's outcome, so the tests do not depend on run order.
		app.clearAnswers();
	}

	/** Runs wizard/rule with the body as controller input and the page's named inputs (name, xml, ...). */
	static Element run(TestApp app, String rule, String body, String... named) throws Exception {
		StringBuilder path = new StringBuilder("/wizard/" + rule);
		for (int i = 0; i < named.length; i += 2)
			path.append(i == 0 ? '?' : '&').append(named[i]).append('=')
					.append(URLEncoder.encode(named[i + 1], StandardCharsets.UTF_8));
		HttpResponse<String> r = app.post(path.toString(), body);
		Element result = SCXmlUtil.createFromString(r.body()).getDocumentElement();
		if (r.statusCode() == 200)
			assertEquals(result.getAttribute("Outcome"), result.getAttribute("Page"));
		return result;
	}

	private static String outcome(String rule, String body, String... named) throws Exception {
		// Returns "" rather than null when the result has no Outcome attribute, because that is
		// DOM getAttribute's behavior.
		return run(app, rule, body, named).getAttribute("Outcome");
	}

	private static final String ORDER = "<Order OrderHeaderKey=\"O1\"/>";
	/**
	 * An order with one line, used as the item validation answer. That line is what makes the
	 * after-add-items rule stay on AddItems.
	 */
	private static final String ERROR_LINES = "<Order><OrderLines><OrderLine/></OrderLines></Order>";

	@Test
	public void itemValidationKeepsAddItemsAndCancelsNext() throws Exception {
		// With no answers registered, the validation does not hold the wizard back.
		assertEquals("FulfillmentSummary", outcome("order/AfterAddItemsFirstWizardRule", ORDER));
		app.answer("additems_validateItemForOrdering", ERROR_LINES);
		Element r = run(app, "order/AfterAddItemsFirstWizardRule", ORDER);
		assertEquals("AddItems", r.getAttribute("Outcome"));
		// The rule both keeps the page and asks the wizard to cancel its Next step.
		assertEquals("Y", r.getAttribute("CancelNext"));
		assertEquals("AddItems", outcome("order/AfterAddExchangeItemsFirstWizardRule",
				"<Order><ExchangeOrders><ExchangeOrder OrderHeaderKey=\"E1\"/></ExchangeOrders></Order>"));
		// With no answers registered, both rules report validationFailed.
		assertEquals("validationFailed", outcome("order/CreateOrderShowCustomerIdentificationRule", ORDER));
		assertEquals("validationFailed", outcome("order/CreateOrderShowAddressRule", ORDER));
	}

	@Test
	public void exchangeItemsAreValidatedForTheExchangeOrder() throws Exception {
		// The validation is sent the exchange order's key: echoed back, it has no OrderLines.
		assertEquals("FulfillmentSummary", outcome("order/AfterAddExchangeItemsFirstWizardRule",
				"<Order OrderHeaderKey=\"O1\"><OrderLines/><ExchangeOrders><ExchangeOrder OrderHeaderKey=\"E1\"/></ExchangeOrders></Order>"));
	}

	@Test
	public void actionInputsChooseThePage() throws Exception {
		String gift = "<Input Action=\"GiftOptions\"/>";
		assertEquals("GiftOptions", outcome("order/ChangeFulfillmentOptionWizardRule", ORDER, "GoToGiftOptions_input", gift));
		assertEquals("PaymentConfirmation", outcome("order/ChangeFulfillmentOptionWizardRule", ORDER));
		assertEquals("Storefront", outcome("order/CreateOrderAfterAddItemRule", ORDER, "GoToStorefront_input", "<Input Action=\"Storefront\"/>"));
		assertEquals("FulfillmentSummary", outcome("order/CreateOrderAfterAddItemRule", ORDER));
		assertEquals("Worksheet", outcome("order/OpenPriceMatchWorksheetForLine", "<OrderLine OrderLineKey=\"L1\"/>"));
		assertEquals("OrderLineSelect", outcome("order/OpenPriceMatchWorksheetForLine", "<OrderLine/>"));
		assertEquals("CancelExchange", outcome("order/CancelReturnWizardRule", ORDER, "wizardOrderModel_output",
				"<Order><ExchangeOrders><ExchangeOrder/></ExchangeOrders></Order>"));
		// The same rule picks Payment when the order model output lists no exchange order.
		assertEquals("Payment", outcome("order/CancelReturnWizardRule", ORDER, "wizardOrderModel_output", ORDER));
		// GiftOptions wins over Appointment; Appointment generates work orders first.
		String appt = "<Input Action=\"Appointment\"/>";
		assertEquals("GiftOptions", outcome("order/RescheduleAppointmentAfterFSWizardRule", ORDER,
				"GoToGiftOptions_input", gift, "GoToAppointment_input", appt));
		// The generated Error comes back as the result's child. This shows the work-order call
		// runs when only the Appointment input is given.
		app.answer("createOrder_generateWorkOrder", "<Errors><Error ErrorDescription=\"generated\"/></Errors>");
		assertEquals("generated", SCXmlUtil.getChildElement(run(app, "order/RescheduleAppointmentAfterFSWizardRule", ORDER,
				"GoToAppointment_input", appt), "Error").getAttribute("ErrorDescription"));
		// When no action input is present, the rule falls through to PaymentConfirmation.
		assertEquals("PaymentConfirmation", outcome("order/RescheduleAppointmentAfterFSWizardRule", ORDER));
	}

	@Test
	public void customerSearchRuleDecidesCustomerPages() throws Exception {
		app.answer("orderEntry_getShowCustSearchRuleDetails", "<Rules RuleSetValue=\"Y\"/>");
		// With the customer-search rule set to Y, the wizard stops on customer identification
		// unless a NoCustomer input is posted.
		assertEquals("CustomerIdentification", outcome("order/BeforePaymentWizardRule", ORDER));
		assertEquals("PaymentConfirmation", outcome("order/BeforePaymentWizardRule", ORDER, "NoCustomer_input", "<Input Action=\"NoCustomer\"/>"));
		assertEquals("No", outcome("order/CreateOrderShowCustomerIdentificationRule", ORDER, "NoCustomer_input", "<Input Action=\"NoCustomer\"/>"));
		// Before any first-page rule answer exists, a body with an ItemList yields page "2".
		assertEquals("2", outcome("order/CreateOrderFirstPageWizardRule", "<Order><ItemList/></Order>"));
		app.answer("orderEntryFirstPage_getRuleDetails", "<Rules RuleSetValue=\"1\"/>");
		// The registered first-page value "1" is returned as the outcome.
		assertEquals("1", outcome("order/CreateOrderFirstPageWizardRule", ORDER));
		assertEquals("Yes", outcome("order/CreateOrderShowAddressRule", ORDER));
		app.answer("checkForShippingLines", "<OrderLineList/>");
		// Once the shipping-line check returns an empty list, a SkipCustomer input turns the
		// address page off.
		assertEquals("No", outcome("order/CreateOrderShowAddressRule", ORDER, "SkipCustomer_input", "<Input Action=\"SkipCustomer\"/>"));
		app.answer("orderEntry_getShowCustSearchRuleDetails", "<Rules RuleSetValue=\"N\"/>");
		assertEquals("PaymentConfirmation", outcome("order/BeforePaymentWizardRule", ORDER));
		// The first-page answer is still "1", yet with customer search now N the rule yields "3".
		assertEquals("3", outcome("order/CreateOrderFirstPageWizardRule", ORDER));
	}

	@Test
	public void deliveryMethodsLeadToTheFulfillmentSummary() throws Exception {
		String shp = "<Order OrderHeaderKey=\"O1\"><OrderLines><OrderLine DeliveryMethod=\"DEL\"/><OrderLine DeliveryMethod=\"SHP\"/></OrderLines></Order>";
		String del = "<Order OrderHeaderKey=\"O1\"><OrderLines><OrderLine DeliveryMethod=\"DEL\"/></OrderLines></Order>";
		// Each rule reads its own named order-details answer, so the answer is swapped before each
		// assertion. With a SHP line present the wizard goes to the summary. With only DEL lines
		// it goes to payment.
		app.answer("showFulfillmentSummary_getCompleteOrderDetails", shp);
		assertEquals("GoToFulfillmentSummary", outcome("order/AfterWorkOrderNoReserveOrderRule", shp));
		app.answer("showFulfillmentSummary_getCompleteOrderDetails", del);
		assertEquals("GoToPayment", outcome("order/AfterWorkOrderNoReserveOrderRule", del));
		app.answer("changeFulfillmentWizardRule_getCompleteOrderDetails", shp);
		assertEquals("FulfillmentSummary", outcome("order/AfterWorkOrderWizardRule", shp));
		app.answer("changeFulfillmentWizardRule_getCompleteOrderDetails", del);
		assertEquals("PaymentConfirmation", outcome("order/AfterWorkOrderWizardRule", del));
		assertEquals("FulfillmentSummary", outcome("order/AfterWorkOrderWizardRule", del,
				"GoToFulfillmentSummary_input", "<Input Action=\"Fulfillment\"/>"));
		app.answer("showFulfillmentSummary_getCompleteOrderDetails", shp);
		assertEquals("GoToFulfillmentSummary", outcome("order/ShowFulfillmentSummaryRule", ORDER));
	}

	@Test
	public void largeOrderIsReservedBeforePayment() throws Exception {
		app.answer("fulfillmentSummary_reservation_required", "<Rules RuleSetValue=\"Y\"/>");
		app.answer("fulfillmentSummary_getLargeOrderValueForReserveOrder", "<Rules RuleSetValue=\"50\"/>");
		// The line total of 60 is above the threshold of 50 set just before. That run goes
		// straight to payment with no reservation error.
		app.answer("largeOrder_getCompleteOrderLineList", "<OrderLineList TotalLineList=\"60\"/>");
		app.answer("fulfillmentSummary_behavior_reserveOrder", "<Errors><Error ErrorDescription=\"reserved\"/></Errors>");
		assertEquals("GoToPayment", outcome("order/ShowFulfillmentSummaryRule", ORDER));
		app.answer("largeOrder_getCompleteOrderLineList", "<OrderLineList TotalLineList=\"10\"/>");
		// With a total of 10, the reservation answer's Error is surfaced in the result.
		Element r = run(app, "order/ShowFulfillmentSummaryRule", ORDER);
		assertEquals("reserved", SCXmlUtil.getChildElement(r, "Error").getAttribute("ErrorDescription"));
	}

	@Test
	public void workOrdersNotAllScheduledNeedAppointments() throws Exception {
		// With no answers, the rule asks for address entry. A ship-to in the order details lets it
		// continue.
		assertEquals("showAddressEntry", outcome("order/WorkOrderRequiredRule", ORDER));
		app.answer("orderEntryShowAddress_getCompleteOrderDetails", "<Order><PersonInfoShipTo/></Order>");
		assertEquals("No", outcome("order/WorkOrderRequiredRule", ORDER));
		app.answer("createOrder_generateWorkOrder", "<Order><WorkOrders><WorkOrder/></WorkOrders></Order>");
		app.answer("createOrderWizard_getWorkOrderList",
				"<WorkOrders TotalNumberOfRecords=\"2\"><WorkOrder Status=\"1600\"/><WorkOrder Status=\"1100\"/></WorkOrders>");
		// Of the two listed work orders, one has another status, and the rule answers Yes.
		assertEquals("Yes", outcome("order/WorkOrderRequiredRule", ORDER));
		assertEquals("WorkOrderAppointments", outcome("order/ChangeOrderAddressAfterAddressChangeRule", ORDER));
		// A single listed work order leads to No, and the address-change rule then skips
		// appointments.
		app.answer("createOrderWizard_getWorkOrderList", "<WorkOrders TotalNumberOfRecords=\"1\"><WorkOrder Status=\"1600.10\"/></WorkOrders>");
		assertEquals("No", outcome("order/WorkOrderRequiredRule", ORDER));
		assertEquals("FulfillmentSummary", outcome("order/ChangeOrderAddressAfterAddressChangeRule", ORDER));
	}

	@Test
	public void serviceLinesWithWorkOrdersGoToAppointments() throws Exception {
		String ps = "<Order><OrderLines><OrderLine DeliveryMethod=\"SHP\"/><OrderLine ItemGroupCode=\"PS\"/></OrderLines></Order>";
		app.answer("changeFulfillmentWizardRule_getCompleteOrderDetails", ps);
		// The order has a PS line. Whether appointments follow depends only on the work order
		// count, 1 versus 0.
		app.answer("changeFulfillmentOptionsWizard_getWorkOrderList", "<WorkOrders TotalNumberOfRecords=\"1\"/>");
		assertEquals("WorkOrderAppointments", outcome("order/ModifyFulfillmentOptionsFirstPageWizardRule", ps));
		app.answer("changeFulfillmentOptionsWizard_getWorkOrderList", "<WorkOrders TotalNumberOfRecords=\"0\"/>");
		assertEquals("FulfillmentSummary", outcome("order/ModifyFulfillmentOptionsFirstPageWizardRule", ps));
	}

	@Test
	public void fulfillmentSummaryRevalidatesSelectedLines() throws Exception {
		assertEquals("GiftOptions", outcome("order/CreateOrderAfterFSWizardRule", ORDER, "GoToGiftOptions_input", "<Input Action=\"GiftOptions\"/>"));
		// Without a line-list answer the summary sends the user back to AddItems.
		assertEquals("AddItems", outcome("order/CreateOrderAfterFSWizardRule", ORDER));
		app.answer("largeOrder_getCompleteOrderLineList", "<OrderLineList TotalLineList=\"3\"/>");
		assertEquals("PaymentConfirmation", outcome("order/CreateOrderAfterFSWizardRule", ORDER));
		app.answer("fulfillmentSummary_validateItemForOrdering",
				"<Order><OrderLines><OrderLine><Errors/></OrderLine><OrderLine><Errors><Error/></Errors></OrderLine></OrderLines></Order>");
		assertEquals("AddItems", outcome("order/CreateOrderAfterFSWizardRule", ORDER));
	}

	@Test
	public void returnRulesPickTheNextReturnPage() throws Exception {
		assertEquals("true", outcome("returns/OpenExchangeAfterPayment", ORDER, "openExchange_input", "<Input Action=\"openExchange\"/>"));
		assertEquals("false", outcome("returns/OpenExchangeAfterPayment", ORDER));
		app.answer("orderEntry_getShowCustSearchRuleDetails", "<Rules RuleSetValue=\"Y\"/>");
		// The gift recipient flag is the lowercase y.
		assertEquals("CustomerIdentificationGift", outcome("returns/CreateReturnOpenExchange", ORDER, "giftRecipient_output", "<Order GiftRecpFlag=\"y\"/>"));
		assertEquals("CustomerIdentification", outcome("returns/CreateReturnOpenExchange", ORDER));
		app.answer("orderEntry_getShowCustSearchRuleDetails", "<Rules RuleSetValue=\"N\"/>");
		assertEquals("ReturnAddress", outcome("returns/CreateReturnOpenExchange", ORDER));
		String screen = "<Input sScreenType=\"AddressInReturn\"/>";
		app.answer("createReturn_getExchangeOrders", "<Order BillToKey=\"B\"/>");
		// An exchange-orders answer with a bill-to key but no exchange orders leads to Payment on
		// the AddressInReturn screen.
		assertEquals("Payment", outcome("returns/CreateReturnOpenExchange", ORDER, "ScreenTypeInput_input", screen));
		app.answer("createReturn_getExchangeOrders",
				"<Order BillToKey=\"B\"><PersonInfoBillTo/><ExchangeOrders><ExchangeOrder OrderHeaderKey=\"E1\"/></ExchangeOrders></Order>");
		assertEquals("AddLine", outcome("returns/CreateReturnOpenExchange", ORDER, "ScreenTypeInput_input", screen));
		// An exchange order without a bill-to gets the return's addresses.
		app.answer("createReturn_updateExchangeAddresses", "<Errors><Error ErrorDescription=\"updated\"/></Errors>");
		// This run reuses the exchange-orders answer set above, because answers persist within the
		// test.
		assertEquals("updated", SCXmlUtil.getChildElement(run(app, "returns/CreateReturnOpenExchange", ORDER), "Error")
				.getAttribute("ErrorDescription"));
	}

	@Test
	public void refundsAreComputedOnlyBeforePaymentConfirmation() throws Exception {
		app.answer("createReturn_computeRefundPayments", "<Errors><Error ErrorDescription=\"computed\"/></Errors>");
		// With no line-list answer the rule returns AddItems, and the computed refund error does
		// not appear.
		assertEquals("AddItems", outcome("returns/CreateReturnUpdatePayments", ORDER));
		app.answer("largeOrder_getCompleteOrderLineList", "<OrderLineList TotalLineList=\"3\"/>");
		// With three lines, the refund computation's Error is returned.
		assertEquals("computed", SCXmlUtil.getChildElement(run(app, "returns/CreateReturnUpdatePayments", ORDER), "Error")
				.getAttribute("ErrorDescription"));
	}
}
