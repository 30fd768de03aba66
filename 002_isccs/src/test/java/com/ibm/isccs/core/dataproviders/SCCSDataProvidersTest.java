/*
 * Decorates answered output with descriptions by running it through one order-details mashup,
 * against a web app started once for the class. Common-code lookups share one answer registered at
 * start. The providers cache lookups, so a test that changes that answer only sees the change
 * after common_flushCaches. Several lookups that find nothing fall back to the code itself.
 */
package com.ibm.isccs.core.dataproviders;

import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;

import com.ibm.isccs.testing.TestApp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/** The call center's data providers, decorating the output of a plain order-details mashup. */
public class SCCSDataProvidersTest {
	private static TestApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = TestApp.start("src/main/webapp", "/isccs");
		// One answer for every common-code lookup (the lookups cache per code type).
		app.answer("dataprovider_getCommonCodeDescForValue", "<CommonCodeList>"
				+ "<CommonCode CodeValue=\"US\" CodeShortDescription=\"United States\"/><CommonCode CodeValue=\"MR\" CodeShortDescription=\"Mister\"/>"
				+ "<CommonCode CodeValue=\"VISA\" CodeShortDescription=\"Visa\"/><CommonCode CodeValue=\"PHONE\" CodeShortDescription=\"Telephone\"/>"
				+ "<CommonCode CodeValue=\"R1\" CodeShortDescription=\"Damaged\" CodeLongDescription=\"Damaged in transit\"/>"
				+ "<CommonCode CodeValue=\"OPEN\" CodeShortDescription=\"Open\" CodeLongDescription=\"Open request\"/>"
				+ "<CommonCode CodeValue=\"10\" CodeShortDescription=\"Active\"/></CommonCodeList>");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	/**
	 * Feeds the given XML as the mashup's output and returns the decorated root element, against
	 * which the relative XPaths below are read.
	 */
	private static Element details(String output) throws Exception {
		return app.mashupElement("dataprovider_getOrderDetails", output);
	}

	@Test
	public void orderAddressesPaymentsNotesPromotionsAndStatus() throws Exception {
		// Only the payment-type lookup needs its own answer; countries, titles, card types,
		// contact types and reasons come from the shared common-code list.
		app.answer("dataprovider_getPaymentTypeList", "<PaymentTypeList><PaymentType PaymentType=\"CC\" PaymentTypeDescription=\"Credit card\"/></PaymentTypeList>");
		Element out = details("<Order OrderHeaderKey=\"1\" EnterpriseCode=\"ENT\" Status=\"x\" MultipleStatusesExist=\"Y\" MaxOrderStatusDesc=\"Shipped\">"
				+ "<PersonInfoShipTo Country=\"US\" Title=\"MR\"/><PersonInfoBillTo Country=\"ZZ\" Title=\"DR\"/>"
				+ "<PaymentMethods><PaymentMethod PaymentType=\"CC\" CreditCardType=\"VISA\"/><PaymentMethod PaymentType=\"GIFT\" CreditCardType=\"AMEX\"/></PaymentMethods>"
				+ "<Notes><Note ContactType=\"PHONE\" ReasonCode=\"R1\"/></Notes>"
				+ "<Promotions><Promotion PromotionId=\"P1\" Description=\"d\"/><Promotion PromotionId=\"P2\" Description=\"d\"><PricingRule Description=\"Ten off\"/></Promotion></Promotions></Order>");
		// Status x is not shown; with MultipleStatusesExist Y, the MaxOrderStatusDesc Shipped
		// becomes Partially Shipped.
		assertEquals("Partially Shipped", xpath(out, "@DisplayStatus"));
		assertEquals("United States", xpath(out, "PersonInfoShipTo/@CountryDesc"));
		assertEquals("Mister", xpath(out, "PersonInfoShipTo/@TitleDesc"));
		// No description found: the code itself.
		assertEquals("ZZ", xpath(out, "PersonInfoBillTo/@CountryDesc"));
		assertEquals("DR", xpath(out, "PersonInfoBillTo/@TitleDesc"));
		assertEquals("Credit card", xpath(out, "PaymentMethods/PaymentMethod[1]/@PaymentTypeDesc"));
		assertEquals("Visa", xpath(out, "PaymentMethods/PaymentMethod[1]/@CreditCardTypeDesc"));
		// GIFT has no payment-type entry and AMEX no common code, so both keep their codes.
		assertEquals("GIFT", xpath(out, "PaymentMethods/PaymentMethod[2]/@PaymentTypeDesc"));
		assertEquals("AMEX", xpath(out, "PaymentMethods/PaymentMethod[2]/@CreditCardTypeDesc"));
		assertEquals("Telephone", xpath(out, "Notes/Note/@ContactTypeName"));
		assertEquals("Damaged", xpath(out, "Notes/Note/@ReasonName"));
		// A promotion without a pricing rule shows its PromotionId, not its Description; one with
		// a rule shows the rule's Description.
		assertEquals("P1", xpath(out, "Promotions/Promotion[1]/@FinalDescription"));
		assertEquals("Ten off", xpath(out, "Promotions/Promotion[2]/@FinalDescription"));
	}

	@Test
	public void lookupsAreCachedUntilTheCachesAreFlushed() throws Exception {
		String competitor = "<Order EnterpriseCode=\"ENT\"><Competitor Status=\"C1\"/></Order>";
		// Reads back the file that the start answer was saved to under app.answers, so C1 can be
		// appended to the full list.
		String codes = new String(Files.readAllBytes(app.answers.resolve("dataprovider_getCommonCodeDescForValue.xml")), StandardCharsets.UTF_8);
		app.answer("dataprovider_getCommonCodeDescForValue", codes.replace("</CommonCodeList>", "<CommonCode CodeValue=\"C1\" CodeShortDescription=\"Won\"/></CommonCodeList>"));
		// C1 is described from the appended entry on first use.
		assertEquals("Won", xpath(details(competitor), "Competitor/@StatusDescription"));
		app.answer("dataprovider_getCommonCodeDescForValue", codes.replace("</CommonCodeList>", "<CommonCode CodeValue=\"C1\" CodeShortDescription=\"Lost\"/></CommonCodeList>"));
		// The cached Won is still returned even though the answer now says Lost.
		assertEquals("Won", xpath(details(competitor), "Competitor/@StatusDescription"));
		app.mashup("common_flushCaches", "");
		// After the flush the new answer is read again.
		assertEquals("Lost", xpath(details(competitor), "Competitor/@StatusDescription"));
	}

	@Test
	public void holdTypesAndChargesTakeTheOrdersEnterpriseAndDocumentType() throws Exception {
		app.answer("dataprovider_getHoldType", "<HoldTypeList><HoldType HoldType=\"FRAUD\" HoldTypeDescription=\"Fraud check\"/></HoldTypeList>");
		app.answer("dataprovider_getChargeNameList", "<ChargeNameList><ChargeName ChargeName=\"FREIGHT\" ChargeCategory=\"SHIP\" Description=\"Freight\"/></ChargeNameList>");
		app.answer("dataprovider_getChargeCategoryList", "<ChargeCategoryList><ChargeCategory ChargeCategory=\"SHIP\" Description=\"Shipping\"/></ChargeCategoryList>");
		// The charges find enterprise and document type through the order list.
		app.answer("common_getOrderList", "<OrderList><Order OrderHeaderKey=\"1\" EnterpriseCode=\"ENT\" DocumentType=\"0001\"/></OrderList>");
		// Hold type descriptions are matched by HoldType; charge name and category descriptions
		// are matched by ChargeName and ChargeCategory.
		Element out = details("<Order OrderHeaderKey=\"1\" EnterpriseCode=\"ENT\" DocumentType=\"0001\">"
				+ "<OrderHoldTypes><OrderHoldType HoldType=\"FRAUD\"/></OrderHoldTypes>"
				+ "<HeaderCharges><HeaderCharge ChargeName=\"FREIGHT\" ChargeCategory=\"SHIP\"/></HeaderCharges>"
				+ "<HeaderTaxes><HeaderTax TaxName=\"VAT\"/></HeaderTaxes></Order>");
		assertEquals("Fraud check", xpath(out, "OrderHoldTypes/OrderHoldType/@HoldTypeDescription"));
		assertEquals("Freight", xpath(out, "HeaderCharges/HeaderCharge/@ChargeNameDescription"));
		assertEquals("Shipping", xpath(out, "HeaderCharges/HeaderCharge/@ChargeCategoryDescription"));
		// With no tax-name answer registered, the description equals the tax name.
		assertEquals("VAT", xpath(out, "HeaderTaxes/HeaderTax/@TaxNameDescription"));
	}

	@Test
	public void orderLineNamesUnitsEventsAndViolations() throws Exception {
		app.answer("dataprovider_getRuleDetails", "<Rules RuleSetValue=\"Y\"/>");
		// Each line lookup gets its own answer: UOM master, carrier service, SCAC and
		// document-type determination.
		app.answer("dataprovider_getItemUOMMasterList", "<ItemUOMMasterList><ItemUOMMaster UnitOfMeasure=\"EACH\" Description=\"Each\"/></ItemUOMMasterList>");
		app.answer("dataprovider_getCarrierServiceList", "<CarrierServiceList><CarrierService CarrierServiceCode=\"GROUND\" CarrierServiceDesc=\"Ground\"/></CarrierServiceList>");
		app.answer("dataprovider_getScacList", "<ScacList><Scac Scac=\"UPSN\" ScacDesc=\"UPS\"/></ScacList>");
		app.answer("mashup_getDocTypeDeterminationList", "<DocTypeDeterList><DocTypeDeter DocumentTypeName=\"RETURN_ORDER\" DocumentType=\"0003\"/></DocTypeDeterList>");
		Element out = details("<OrderLine ItemGroupCode=\"PROD\" Status=\"Shipped\" CarrierServiceCode=\"GROUND\" SCAC=\"UPSN\" ReturnReason=\"R1\">"
				+ "<Order EnterpriseCode=\"ENT\"/><Item UnitOfMeasure=\"EACH\"/>"
				+ "<ImportantEvents><ImportantEvent Type=\"Cancel\" ReasonCode=\"R1\"/><ImportantEvent Type=\"Other\" ReasonCode=\"R1\"/></ImportantEvents>"
				+ "<ReturnPolicyViolations><ReturnPolicyViolation MessageCode=\"V1\"/></ReturnPolicyViolations></OrderLine>");
		// A line's plain Status is used as DisplayStatus, unlike the order's multiple-status case.
		assertEquals("Shipped", xpath(out, "@DisplayStatus"));
		assertEquals("Ground", xpath(out, "@CarrierServiceName"));
		assertEquals("UPS", xpath(out, "@SCACName"));
		assertEquals("Damaged", xpath(out, "@ReturnReasonDesc"));
		assertEquals("Each", xpath(out, "Item/@DisplayUnitOfMeasure"));
		// Item/@UOMDisplayFormat is set to formattedQty, with the rule answered Y.
		assertEquals("formattedQty", xpath(out, "Item/@UOMDisplayFormat"));
		assertEquals("Damaged in transit", xpath(out, "ImportantEvents/ImportantEvent[1]/@ReasonCodeName"));
		// Only the Cancel event gets the reason's long description; the Other event's
		// ReasonCodeName stays empty.
		assertEquals("", xpath(out, "ImportantEvents/ImportantEvent[2]/@ReasonCodeName"));
		// V1 has no common code, so the description is the code.
		assertEquals("V1", xpath(out, "ReturnPolicyViolations/ReturnPolicyViolation/@MessageCodeDesc"));
		// a violation under no line is left alone
		out = details("<OrderLineList><OrderLine><Order/><ReturnPolicyViolation MessageCode=\"V1\"/></OrderLine><ReturnPolicyViolation MessageCode=\"V2\"/></OrderLineList>");
		// The violation under an OrderLine with an Order is described; the one directly under the
		// list gets no MessageCodeDesc.
		assertEquals("V1 0", xpath(out, "OrderLine/ReturnPolicyViolation/@MessageCodeDesc") + " " + xpath(out, "count(ReturnPolicyViolation/@MessageCodeDesc)"));
	}

	@Test
	public void customersCompetitorsPriceMatchesAlertsAndStores() throws Exception {
		Element out = details("<CustomerList><Customer AggregateStatus=\"10\"><CustomerContact FirstName=\"John\" LastName=\"Smith\"/>"
				+ "<CustomerContact LastName=\"Doe\"/></Customer></CustomerList>");
		// AggregateStatus 10 is described from the shared common-code list.
		assertEquals("Active", xpath(out, "Customer/@AggregateStatusDescription"));
		assertEquals("John Smith", xpath(out, "Customer/CustomerContact[1]/@FullName"));
		// FullName joins first and last name with a space, and a contact with only LastName gets
		// just that, with no leading space.
		assertEquals("Doe", xpath(out, "Customer/CustomerContact[2]/@FullName"));

		out = details("<CompetitorList><Competitor EnterpriseCode=\"ENT\" Status=\"OPEN\"/></CompetitorList>");
		assertEquals("Open", xpath(out, "Competitor/@StatusDescription"));
		out = details("<PriceMatchList><PriceMatch EnterpriseCode=\"ENT\" Status=\"OPEN\"/></PriceMatchList>");
		// The same code OPEN gives the short description for a competitor but the long one for a
		// price match.
		assertEquals("Open request", xpath(out, "PriceMatch/@StatusDescription"));

		// The first type with a description wins; a Query shows it as DisplayName.
		app.answer("dataprovider_getExceptionTypeList", "<ExceptionTypeList><ExceptionType ExceptionTypeDescription=\"\"/>"
				+ "<ExceptionType ExceptionTypeDescription=\"Late order\"/></ExceptionTypeList>");
		// The first ExceptionType has an empty description and is passed over.
		out = details("<InboxList><Inbox ExceptionType=\"LATE\"/><Query Name=\"LATE\"/></InboxList>");
		assertEquals("Late order", xpath(out, "Inbox/@ExceptionTypeDescription"));
		assertEquals("Late order", xpath(out, "Query/@DisplayName"));

		app.answer("dataprovider_getUomList", "<UomList><Uom UomType=\"DIMENSION\" Uom=\"MI\" UomDescription=\"Miles\"/></UomList>");
		out = details("<AlternateStores><NodeList><Node DistanceUOM=\"MI\"/></NodeList></AlternateStores>");
		// DistanceUOM MI is described from the DIMENSION unit list.
		assertEquals("Miles", xpath(out, "NodeList/Node/@DistanceUOMDesc"));
	}

	@Test
	public void linesCreatedAfterTheScreensLastModifyAreNew() throws Exception {
		app.answer("dataprovider_getFulfillmentSummaryLines", "<OrderLineList>"
				+ "<OrderLine Createts=\"2024-01-01T10:00:00\" Modifyts=\"2024-01-01T10:00:00\"/>"
				+ "<OrderLine Createts=\"2024-03-01T10:00:00\" Modifyts=\"2024-03-01T10:00:00\"/></OrderLineList>");
		// The answered lines are what the paginated call returns under Output/OrderLines.
		Element out = app.mashupElement("dataprovider_getFulfillmentSummaryLines",
				"<Page PageNumber=\"1\" PageSize=\"10\"><API Name=\"getCompleteOrderLineList\"><Input>"
						+ "<OrderLine OrderHeaderKey=\"1\" UIModifyts=\"2024-02-01T00:00:00\"/></Input></API></Page>");
		// UIModifyts in the input is the cut-off: the first line was created before it and is N,
		// the second after it and is Y.
		assertEquals("N", xpath(out, "Output/OrderLines/OrderLine[1]/@IsNewLine"));
		assertEquals("Y", xpath(out, "Output/OrderLines/OrderLine[2]/@IsNewLine"));
	}
}
