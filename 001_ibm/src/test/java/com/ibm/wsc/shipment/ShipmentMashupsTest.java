/*
 * Starts the store app once with a user of ENT at Store1 signed in and runs the shipment mashups
 * by id. Canned answers are cleared before each test, so a mashup left unanswered echoes its
 * input. Due dates are built relative to now, so the remaining-time and next-day checks hold on
 * any day.
 */
package com.ibm.wsc.shipment;

import static org.junit.Assert.assertEquals;

import com.ibm.isccs.testing.TestApp;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The store's shipment mashups: backroom pick, customer pickup, shipment summary, confirmation. */
public class ShipmentMashupsTest {
	private static TestApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = TestApp.start("src/main/webapp", "/wsc");
		app.signIn("<User Loginid=\"u\" EnterpriseCode=\"ENT\" ShipNode=\"Store1\"><Resources>"
				+ "<Resource ResourceId=\"WSCSYS00001\"/></Resources></User>", "");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Before
	public void clear() throws Exception {
		// The app is shared by the class, so without this one test's answers would reach the next.
		app.clearAnswers();
	}

	/** The string value of the XPath, evaluated from the root element of the XML. */
	private static String at(String xml, String expression) {
		return TestApp.xpath(SCXmlUtil.createFromString(xml).getDocumentElement(), expression);
	}

	private static String inMinutes(long minutes) {
		return LocalDateTime.now().plusMinutes(minutes).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
	}

	@Test
	public void startPickChangesPickableShipmentUnlessOnReadOnlyScreen() throws Exception {
		// Due in 150 minutes, so TimeRemaining reads 2 hours: the part under an hour is dropped.
		app.answer("backroomPickStartPickMashup", "<Shipment ShipmentKey=\"S1\" Status=\"1100.70.06.10\" ExpectedShipmentDate=\""
				+ inMinutes(150) + "\"/>");
		// The move to in-progress is answered with an error, so its error showing up in an output
		// proves the mashup made the call.
		app.answer("backroomPick_changeShipmentStatusToInProgress", "<Errors><Error ErrorDescription=\"moved\"/></Errors>");
		String out = app.mashup("backroomPickStartPickMashup?landingScreenForWizard=ItemScanReadOnly", "<Shipment ShipmentKey=\"S1\"/>");
		assertEquals("2 hours", at(out, "@TimeRemaining"));
		// On the read-only landing screen the move is skipped: no error, and the shipment is not
		// overdue.
		assertEquals("false", at(out, "@IsOverdue"));
		// On any other screen the shipment is moved to in-progress (here the move fails).
		String moved = app.post("/mashup/backroomPickStartPickMashup", "<Shipment ShipmentKey=\"S1\"/>").body();
		assertEquals("moved", at(moved, "Error/@ErrorDescription"));
		// So it is on the read-only screen when the user goes on to the item scan.
		moved = app.post("/mashup/backroomPickStartPickMashup?landingScreenForWizard=ItemScanReadOnly&GoToItemScan_input="
				+ java.net.URLEncoder.encode("<Input Action=\"ItemScanMobile\"/>", "UTF-8"), "<Shipment ShipmentKey=\"S1\"/>").body();
		// Asking for ItemScanMobile through GoToItemScan_input makes the mashup move the shipment
		// even on that screen.
		assertEquals("moved", at(moved, "Error/@ErrorDescription"));
	}

	@Test
	public void shipmentListGetsTimeRemainingAndImageOfFirstThresholdReached() throws Exception {
		app.answer("wscBackroomPickGetShipmentListMashup", "<Shipments><Shipment ShipmentKey=\"A\" ExpectedShipmentDate=\""
				+ inMinutes(90) + "\"/><Shipment ShipmentKey=\"B\" ExpectedShipmentDate=\"" + inMinutes(3 * 1440)
				+ "\"/><Shipment ShipmentKey=\"C\" ExpectedShipmentDate=\"2020-01-01T00:00:00\"/></Shipments>");
		// Two thresholds in minutes, each with its image: 60 for red.png and 240 for amber.png.
		app.answer("openPicksPortlet_getCommonCodeList", "<CommonCodeList><CommonCode CodeValue=\"60\" CodeLongDescription=\"red.png\"/>"
				+ "<CommonCode CodeValue=\"240\" CodeLongDescription=\"amber.png\"/></CommonCodeList>");
		String out = app.mashup("wscBackroomPickGetShipmentListMashup", "<Shipment ShipNode=\"N1\"/>");
		// A is due in 90 minutes, over 60 but within 240, so it gets amber.png and reads 1 hour.
		assertEquals("amber.png|false|1 hour", at(out, "concat(Shipment[1]/@ImageUrl,'|',Shipment[1]/@IsOverdue,'|',Shipment[1]/@TimeRemaining)"));
		// B is 3 × 1440 = 4320 minutes out, beyond both thresholds: no image, and 2 days with the
		// rest dropped.
		assertEquals("|false|2 days", at(out, "concat(Shipment[2]/@ImageUrl,'|',Shipment[2]/@IsOverdue,'|',Shipment[2]/@TimeRemaining)"));
		// C is past due, so it is overdue, reads Overdue and takes red.png, the image of the
		// smallest threshold.
		assertEquals("red.png|true|Overdue", at(out, "concat(Shipment[3]/@ImageUrl,'|',Shipment[3]/@IsOverdue,'|',Shipment[3]/@TimeRemaining)"));
	}

	@Test
	public void emptyPickupSearchIsRetriedForGiftRecipientsOnlyWhenTheRuleIsOn() throws Exception {
		// No answer for the search: the backend echoes its input, so both searches find 0 records.
		String search = "<Shipment SearchGiftAddresses=\"Y\" TotalNumberOfRecords=\"0\"><BillToAddress FirstName=\"Ann\"/></Shipment>";
		app.answer("getGiftRuleEnabledForPickup", "<Rules RuleSetValue=\"Y\"/>");
		String out = app.mashup("customerpickup_getShipmentListForPickup", search);
		// With the gift rule on, the empty search is redone on gift recipients: the bill-to first
		// name moves to the mark-for person, GiftRecipient is Y and SearchGiftAddresses N.
		assertEquals("Y|N", at(out, "concat(@GiftRecipient,'|',@SearchGiftAddresses)"));
		assertEquals("Ann", at(out, "ShipmentLines/ShipmentLine/OrderLine/PersonInfoMarkFor/@FirstName"));
		assertEquals("0", at(out, "count(BillToAddress)"));
		app.answer("getGiftRuleEnabledForPickup", "<Rules RuleSetValue=\"N\"/>");
		// With the rule off, the empty result comes back unchanged: no GiftRecipient, and the
		// bill-to name stays.
		out = app.mashup("customerpickup_getShipmentListForPickup", search);
		assertEquals("0|Ann", at(out, "concat(count(@GiftRecipient),'|',BillToAddress/@FirstName)"));
	}

	@Test
	public void pickupDetailsTakeTheFirstCreditCard() throws Exception {
		app.answer("wscCustomerPickupShipmentDetailsCustomMashup", "<Shipment><ShipmentLines>"
				+ "<ShipmentLine><Order><PaymentMethods><PaymentMethod PaymentType=\"CHECK\"/><PaymentMethod PaymentType=\"CREDIT_CARD\""
				+ " DisplayCreditCardNo=\"1111\" CreditCardTypeDesc=\"Visa\"/></PaymentMethods></Order></ShipmentLine>"
				+ "<ShipmentLine><Order><PaymentMethods><PaymentMethod PaymentType=\"CREDIT_CARD\" DisplayCreditCardNo=\"2222\""
				+ " CreditCardTypeDesc=\"Amex\"/></PaymentMethods></Order></ShipmentLine></ShipmentLines></Shipment>");
		String out = app.mashup("wscCustomerPickupShipmentDetailsCustomMashup", "<Shipment ShipmentKey=\"S1\"/>");
		// The check is skipped and the first credit card across the lines wins: 1111, Visa.
		assertEquals("1111|Visa", at(out, "concat(@PaymentMethod,'|',@CreditCardTypeDesc)"));
	}

	@Test
	public void summaryShowsMarkForContactAndTheFirstOrdersLastCard() throws Exception {
		// Line one has no mark-for person and cards Visa 1111 then MC 3333; line two has a
		// mark-for person in CA.
		app.answer("wscShipmentSummaryCustomMashup", "<Shipment><BillToAddress FirstName=\"Bill\" Country=\"US\"/><ShipmentLines>"
				+ "<ShipmentLine><OrderLine/><Order><PaymentMethods><PaymentMethod PaymentType=\"CREDIT_CARD\" DisplayCreditCardNo=\"1111\""
				+ " CreditCardTypeDesc=\"Visa\"/><PaymentMethod PaymentType=\"CREDIT_CARD\" DisplayCreditCardNo=\"3333\" CreditCardTypeDesc=\"MC\"/>"
				+ "</PaymentMethods></Order></ShipmentLine><ShipmentLine><OrderLine><PersonInfoMarkFor PersonInfoKey=\"P1\" FirstName=\"Gift\""
				+ " Country=\"CA\"/></OrderLine><Order><PaymentMethods><PaymentMethod PaymentType=\"CREDIT_CARD\" DisplayCreditCardNo=\"2222\""
				+ " CreditCardTypeDesc=\"Amex\"/></PaymentMethods></Order></ShipmentLine></ShipmentLines></Shipment>");
		String out = app.mashup("wscShipmentSummaryCustomMashup", "<Shipment ShipmentKey=\"S1\"/>");
		// The mark-for person's name and country replace the bill-to's, and the card is the last
		// of the first order, 3333 MC.
		assertEquals("Gift|CA|3333|MC", at(out, "concat(@FirstNameForDisplay,'|',@CountryDisplay,'|',@PaymentMethod,'|',@CreditCardTypeDesc)"));
	}

	@Test
	public void containerCountStampsNextDayEvenOnVoidInput() throws Exception {
		String tomorrow = LocalDate.now().plusDays(1).toString();
		// The input has no Shipment child, yet the output carries one with the next day's date.
		String out = app.mashup("shipmentContainerCountMashup", "<Container ContainerNo=\"C1\"/>");
		assertEquals(tomorrow, at(out, "Shipment/@ExpectedShipmentDate"));
		out = app.mashup("shipmentContainerCountMashup", "");
		assertEquals("Container " + tomorrow, at(out, "concat(name(),' ',Shipment/@ExpectedShipmentDate)"));
	}

	@Test
	public void containersByScacGetNextDayOnInputAndTrackingUrlOnOutput() throws Exception {
		String page = "<Page PageNumber=\"1\" PageSize=\"10\"><API Name=\"getShipmentContainerList\"><Input>"
				+ "<Container><Shipment SCAC=\"UPSN\"/></Container></Input></API></Page>";
		// Unanswered, the mashup echoes the page under Output, showing the next-day date on the
		// query's Shipment.
		String echo = app.mashup("shipmentContainerDetailsByScacMashup", page);
		assertEquals(LocalDate.now().plusDays(1).toString(), at(echo, "Output/Container/Shipment/@ExpectedShipmentDate"));
		// Container one has tracking number '1Z 9' with its SCAC only on its Shipment; container
		// two has neither.
		app.answer("shipmentContainerDetailsByScacMashup", "<Containers><Container TrackingNo=\"1Z 9\"><Shipment SCAC=\"UPSN\"/></Container>"
				+ "<Container ContainerNo=\"C2\"/></Containers>");
		app.answer("getProperty", "<GetProperty PropertyValue=\"https://track.example/?n={0}\"/>");
		String out = app.mashup("shipmentContainerDetailsByScacMashup", page);
		// The space in '1Z 9' is form-encoded as +, giving n=1Z+9, and container two gets no
		// TrackingURL, so its count is 0.
		assertEquals("https://track.example/?n=1Z+9|0", at(out, "concat(Output/Containers/Container[1]/@TrackingURL,'|',count(Output/Containers/Container[2]/@TrackingURL))"));
	}
}
