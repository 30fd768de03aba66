/*
 * Runs customer mashups by id against one app started for the whole class, feeding backend calls
 * with canned answers through answer and reading results with xpath and attributeValues.
 * attributeValues joins an attribute's values over the matched elements with commas and leaves an
 * empty slot where the attribute is missing. Because the app is static and shared, noAnswers
 * clears all answers before each test so none leaks from an earlier one. The tests cover how
 * details are shaped for display (payment types, currencies, default-first ordering, expiry split
 * and masking) and how business, consumer, address and payment saves are shaped before they are
 * sent.
 */
package com.ibm.isccs.customer.mashups;

import static com.ibm.isccs.testing.TestApp.attributeValues;
import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.isccs.testing.TestApp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/** The customer mashups of the call center, run by id through the app. */
public class CustomerMashupsTest {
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
	public void noAnswers() throws Exception {
		app.clearAnswers();
	}

	@Test
	public void paymentTypesDropStoredValueCardsAndOtherGroupChecks() throws Exception {
		// GIFT is dropped for its STORED_VALUE_CARD group, and eCheck is dropped although it sits
		// in the OTHER group. CASH in that same group and CHECK in its own group stay, in their
		// original order.
		app.answer("customer_getPaymentTypeList", "<PaymentTypeList><PaymentType PaymentType=\"GIFT\" PaymentTypeGroup=\"STORED_VALUE_CARD\"/>"
				+ "<PaymentType PaymentType=\"eCheck\" PaymentTypeGroup=\"OTHER\"/><PaymentType PaymentType=\"CHECK\" PaymentTypeGroup=\"CHECK\"/>"
				+ "<PaymentType PaymentType=\"CASH\" PaymentTypeGroup=\"OTHER\"/></PaymentTypeList>");
		assertEquals("CHECK,CASH", attributeValues(app.mashupElement("customer_getPaymentTypeList", "<PaymentType/>"), "PaymentType", "PaymentType"));
	}

	@Test
	public void detailsForManagementFlattenCurrenciesAndShowBlankOptimizationAsN() throws Exception {
		// With EUR flagged as default among USD and EUR, the list gets DefaultCurrency EUR and
		// both codes become Currency children in input order. The answer has no scheduling
		// preferences, so OptimizationType N is filled in.
		app.answer("customer_getCustomerDetailsForManagement", "<Customer><CustomerCurrencyList><CustomerCurrency Currency=\"USD\"/>"
				+ "<CustomerCurrency Currency=\"EUR\" IsDefaultCurrency=\"Y\"/></CustomerCurrencyList></Customer>");
		Element out = app.mashupElement("customer_getCustomerDetailsForManagement", "<Customer CustomerKey=\"C1\"/>");
		assertEquals("EUR", xpath(out, "CustomerCurrencyList/@DefaultCurrency"));
		assertEquals("USD,EUR", xpath(out, "concat(CustomerCurrencyList/Currency[1], ',', CustomerCurrencyList/Currency[2])"));
		assertEquals("N", xpath(out, "CustomerSchedulingPreferences/@OptimizationType"));

		// A single currency with no default flag becomes the default and is also set as the list's
		// Currency attribute. An OptimizationType that is given, here 02, is passed through.
		app.answer("customer_getCustomerDetailsForManagement", "<Customer><CustomerCurrencyList><CustomerCurrency Currency=\"USD\"/>"
				+ "</CustomerCurrencyList><CustomerSchedulingPreferences OptimizationType=\"02\"/></Customer>");
		out = app.mashupElement("customer_getCustomerDetailsForManagement", "<Customer CustomerKey=\"C1\"/>");
		assertEquals("USD", xpath(out, "CustomerCurrencyList/@DefaultCurrency"));
		assertEquals("USD", xpath(out, "CustomerCurrencyList/@Currency"));
		assertEquals("02", xpath(out, "CustomerSchedulingPreferences/@OptimizationType"));
	}

	@Test
	public void defaultAddressesComeFirstInBillShipSoldOrder() throws Exception {
		// A4 is default bill-to and ship-to, A3 ship-to only, A2 sold-to only and A1 none. The
		// expected A4,A3,A2,A1 shows bill-to ranks above ship-to, which ranks above sold-to, with
		// non-defaults last.
		String list = "<CustomerAdditionalAddressList><CustomerAdditionalAddress CustomerAdditionalAddressID=\"A1\"/>"
				+ "<CustomerAdditionalAddress CustomerAdditionalAddressID=\"A2\" IsDefaultSoldTo=\"Y\"/>"
				+ "<CustomerAdditionalAddress CustomerAdditionalAddressID=\"A3\" IsDefaultShipTo=\"Y\"/>"
				+ "<CustomerAdditionalAddress CustomerAdditionalAddressID=\"A4\" IsDefaultBillTo=\"Y\" IsDefaultShipTo=\"Y\"/></CustomerAdditionalAddressList>";
		app.answer("customer_getDefaultAddressesFirst", "<Customer>" + list
				+ "<CustomerContactList><CustomerContact>" + list + "</CustomerContact></CustomerContactList></Customer>");
		Element out = app.mashupElement("customer_getDefaultAddressesFirst", "<Customer CustomerKey=\"C1\"/>");
		String id = "CustomerAdditionalAddressID";
		assertEquals("A4,A3,A2,A1", attributeValues(out, "CustomerAdditionalAddressList/*", id));
		assertEquals("A4,A3,A2,A1", attributeValues(out, "CustomerContactList/CustomerContact/CustomerAdditionalAddressList/*", id));
	}

	@Test
	public void defaultPaymentComesFirstWithExpirySplit() throws Exception {
		// P2 is the default method and moves ahead of P1. Its yyyy-MM-dd expiry splits into month
		// 06 and year 2028, while P1's MM/yyyy expiry splits into 12 and 2027.
		app.answer("customer_getDefaultPaymentsFirst", "<Customer><CustomerPaymentMethodList>"
				+ "<CustomerPaymentMethod CustomerPaymentMethodKey=\"P1\" CreditCardExpDate=\"12/2027\" FirstName=\"Ann\"/>"
				+ "<CustomerPaymentMethod CustomerPaymentMethodKey=\"P2\" IsDefaultMethod=\"Y\" CreditCardExpDate=\"2028-06-30\"/>"
				+ "</CustomerPaymentMethodList></Customer>");
		Element out = app.mashupElement("customer_getDefaultPaymentsFirst", "<Customer CustomerKey=\"C1\"/>");
		assertEquals("P2,P1", attributeValues(out, "CustomerPaymentMethodList/*", "CustomerPaymentMethodKey"));
		assertEquals("06/2028", xpath(out, "concat(*/*[1]/@CreditCardExpMonth, '/', */*[1]/@CreditCardExpYear)"));
		assertEquals("12/2027", xpath(out, "concat(*/*[2]/@CreditCardExpMonth, '/', */*[2]/@CreditCardExpYear)"));
		assertEquals("Ann", xpath(out, "*/*[2]/@FirstName"));

		// Every rule now answers Y: the expiry is masked, and with card names in use FirstName is kept.
		app.answer("getRuleDetails", "<Rules RuleSetValue=\"Y\"/>");
		out = app.mashupElement("customer_getDefaultPaymentsFirst", "<Customer CustomerKey=\"C1\"/>");
		// The rebuilt expiry comes out as two masked month characters and four masked year
		// characters, and the year attribute alone is masked as four.
		assertEquals("**/****", xpath(out, "*/*[2]/@CreditCardExpDate"));
		assertEquals("****", xpath(out, "*/*[2]/@CreditCardExpYear"));
		assertEquals("Ann", xpath(out, "*/*[2]/@FirstName"));
	}

	@Test
	public void businessCustomerSaveDefaultsCreateParentBuyerAndCurrencies() throws Exception {
		// A customer with no CustomerKey is a new one, so Operation Create and Status 10 are set.
		// PrimaryEnterpriseKey X and the parent's organization are both taken from
		// OrganizationCode ORG1. The certificate is cleared because TaxExemptFlag is N, and
		// OptimizationType N is blanked.
		Element out = app.mashupElement("customer_manageBusinessCustomer", "<Customer OrganizationCode=\"ORG1\">"
				+ "<BuyerOrganization TaxExemptFlag=\"N\" TaxExemptionCertificate=\"T1\" PrimaryEnterpriseKey=\"X\"/>"
				+ "<ParentCustomer CustomerID=\"P1\"/><CustomerSchedulingPreferences OptimizationType=\"N\"/><CustomerCurrencyList>"
				+ "<CustomerCurrency IsDefaultCurrency=\"USD\"><Currency>EUR</Currency><Currency/></CustomerCurrency></CustomerCurrencyList></Customer>");
		assertEquals("Create", xpath(out, "@Operation"));
		assertEquals("10", xpath(out, "@Status"));
		assertEquals("ORG1", xpath(out, "BuyerOrganization/@PrimaryEnterpriseKey"));
		assertEquals("", xpath(out, "BuyerOrganization/@TaxExemptionCertificate"));
		assertEquals("ORG1", xpath(out, "ParentCustomer/@OrganizationCode"));
		assertEquals("", xpath(out, "CustomerSchedulingPreferences/@OptimizationType"));
		// The IsDefaultCurrency attribute carries the code USD. It becomes a row flagged Y after
		// the EUR row flagged N, and the empty Currency child gives no row.
		assertEquals("EUR,USD", attributeValues(out, "CustomerCurrencyList/CustomerCurrency", "Currency"));
		assertEquals("N,Y", attributeValues(out, "CustomerCurrencyList/CustomerCurrency", "IsDefaultCurrency"));
	}

	@Test
	public void existingBusinessCustomerDropsAParentWithOrganizationAndKeepsOnlyTheDefaultCurrency() throws Exception {
		// CustomerKey K1 marks an existing customer, so no Operation is set and Status 20 is kept.
		// The certificate stays because TaxExemptFlag is Y, a parent that already names an
		// OrganizationCode is removed, and only the default USD row is left, flagged Y.
		Element out = app.mashupElement("customer_manageBusinessCustomer", "<Customer CustomerKey=\"K1\" OrganizationCode=\"ORG1\" Status=\"20\">"
				+ "<BuyerOrganization TaxExemptFlag=\"Y\" TaxExemptionCertificate=\"T1\"/><ParentCustomer CustomerID=\"P1\" OrganizationCode=\"O\"/>"
				+ "<CustomerCurrencyList><CustomerCurrency IsDefaultCurrency=\"USD\"/></CustomerCurrencyList></Customer>");
		assertFalse(out.hasAttribute("Operation"));
		assertEquals("20", xpath(out, "@Status"));
		assertEquals("T1", xpath(out, "BuyerOrganization/@TaxExemptionCertificate"));
		assertEquals("0", xpath(out, "count(ParentCustomer)"));
		assertEquals("USD", attributeValues(out, "CustomerCurrencyList/CustomerCurrency", "Currency"));
		assertEquals("Y", xpath(out, "CustomerCurrencyList/CustomerCurrency/@IsDefaultCurrency"));
	}

	@Test
	public void consumerCustomerStatusComesFromItsFirstContactElse10() throws Exception {
		// A consumer customer of type 02 takes Status 30 from its first contact.
		assertEquals("30", xpath(app.mashupElement("customer_manageContactCustomer", "<Customer CustomerType=\"02\"><CustomerContactList>"
				+ "<CustomerContact Status=\"30\"/></CustomerContactList></Customer>"), "@Status"));
		// When the first contact has no Status, 10 is written on both the customer and that
		// contact.
		Element out = app.mashupElement("customer_manageContactCustomer", "<Customer CustomerType=\"02\"><CustomerContactList>"
				+ "<CustomerContact/></CustomerContactList></Customer>");
		assertEquals("10", xpath(out, "@Status"));
		assertEquals("10", xpath(out, "CustomerContactList/CustomerContact/@Status"));
	}

	@Test
	public void addressSaveEnablesRolesAndTurnsOffOldDefaults() throws Exception {
		// The current defaults are bill-to A1, ship-to A9 and sold-to A3 at customer level, plus
		// ship-to B1 for contact CC1. Contact X matches no input contact.
		app.answer("mashup_getCompleteCustomerDefaultAddress", "<Customer><DefaultBillToAddress CustomerAdditionalAddressID=\"A1\"/>"
				+ "<DefaultShipToAddress CustomerAdditionalAddressID=\"A9\"/><DefaultSoldToAddress CustomerAdditionalAddressID=\"A3\"/></Customer>");
		app.answer("mashup_getCompleteCustomerContactDefaultAddress", "<Customer><CustomerContactList><CustomerContact CustomerContactID=\"X\"/>"
				+ "<CustomerContact CustomerContactID=\"CC1\"><DefaultShipToAddress CustomerAdditionalAddressID=\"B1\"/></CustomerContact>"
				+ "</CustomerContactList></Customer>");
		// The input keeps A1 as bill-to default, deletes A3, and adds an unnamed address that
		// takes ship-to and sold-to. It also gives CC1's B2 the ship-to default.
		Element out = app.mashupElement("customer_manageCustomerAddresses", "<Customer CustomerKey=\"C1\"><CustomerAdditionalAddressList>"
				+ "<CustomerAdditionalAddress CustomerAdditionalAddressID=\"A1\" IsDefaultBillTo=\"Y\"/>"
				+ "<CustomerAdditionalAddress CustomerAdditionalAddressID=\"A3\" Operation=\"delete\"/>"
				+ "<CustomerAdditionalAddress IsDefaultShipTo=\"Y\" IsDefaultSoldTo=\"Y\"/></CustomerAdditionalAddressList>"
				+ "<CustomerContactList><CustomerContact CustomerContactID=\"CC1\"><CustomerAdditionalAddressList>"
				+ "<CustomerAdditionalAddress CustomerAdditionalAddressID=\"B2\" IsDefaultShipTo=\"Y\"/></CustomerAdditionalAddressList>"
				+ "</CustomerContact></CustomerContactList></Customer>");
		String list = "CustomerAdditionalAddressList/CustomerAdditionalAddress";
		// Four entries come back: A1, the deleted A3, the new address and an appended entry for
		// A9. Only the two kept input addresses get IsBillTo Y.
		assertEquals("Y,,Y,", attributeValues(out, list, "IsBillTo"));
		assertEquals("Y", xpath(out, list + "[1]/@IsDefaultBillTo"));
		// A3 loses sold-to and A9 loses ship-to to the new address, so each has that flag set to
		// N, while A1 keeps Y as it is still the bill-to default. CC1's B1 is turned off inside
		// its contact list the same way.
		assertEquals("N", xpath(out, list + "[@CustomerAdditionalAddressID='A3']/@IsDefaultSoldTo"));
		assertEquals("N", xpath(out, list + "[@CustomerAdditionalAddressID='A9']/@IsDefaultShipTo"));
		assertEquals("N", xpath(out, "CustomerContactList/CustomerContact/" + list + "[@CustomerAdditionalAddressID='B1']/@IsDefaultShipTo"));
	}

	@Test
	public void paymentSaveTurnsOffOldDefaultAndStripsMasks() throws Exception {
		// The current defaults are P1 at customer level and P5 for contact CC1.
		app.answer("mashup_getCompleteCustomerDefaultPayment", "<Customer><CustomerPaymentMethodList><CustomerPaymentMethod CustomerPaymentMethodKey=\"P0\"/>"
				+ "<CustomerPaymentMethod CustomerPaymentMethodKey=\"P1\" IsDefaultMethod=\"Y\"/></CustomerPaymentMethodList></Customer>");
		app.answer("mashup_getCompleteCustomerContactDefaultPayment", "<Customer><CustomerContactList><CustomerContact CustomerContactID=\"CC1\">"
				+ "<CustomerPaymentMethodList><CustomerPaymentMethod CustomerPaymentMethodKey=\"P5\" IsDefaultMethod=\"Y\"/>"
				+ "</CustomerPaymentMethodList></CustomerContact></CustomerContactList></Customer>");
		// P2 is the new customer default, so P1 is sent with IsDefaultMethod N. P1's masked
		// CreditCardName and its OrganizationCode are removed.
		Element out = app.mashupElement("customer_manageCustomerPayments", "<Customer CustomerKey=\"C1\"><CustomerPaymentMethodList>"
				+ "<CustomerPaymentMethod CustomerPaymentMethodKey=\"P1\" CreditCardName=\"*******\" OrganizationCode=\"O\"/>"
				+ "<CustomerPaymentMethod CustomerPaymentMethodKey=\"P2\" IsDefaultMethod=\"Y\" CreditCardExpMonth=\"06\" CreditCardExpYear=\"2028\""
				+ " FirstName=\"*******\" LastName=\"Lee\" SellerOrganizationCode=\"S\"/></CustomerPaymentMethodList><CustomerContactList>"
				+ "<CustomerContact CustomerContactID=\"CC1\"><CustomerPaymentMethodList><CustomerPaymentMethod CustomerPaymentMethodKey=\"P6\""
				+ " IsDefaultMethod=\"Y\"/></CustomerPaymentMethodList></CustomerContact></CustomerContactList></Customer>");
		assertEquals("N", xpath(out, "CustomerPaymentMethodList/*[1]/@IsDefaultMethod"));
		assertEquals("0", xpath(out, "count(CustomerPaymentMethodList/*[1]/@CreditCardName | CustomerPaymentMethodList/*[1]/@OrganizationCode)"));
		// P2's month 06 and year 2028 merge into 06/2028, and the month attribute goes along with
		// the masked FirstName. The unmasked LastName Lee stays.
		assertEquals("06/2028", xpath(out, "CustomerPaymentMethodList/*[2]/@CreditCardExpDate"));
		assertEquals("0", xpath(out, "count(CustomerPaymentMethodList/*[2]/@FirstName | CustomerPaymentMethodList/*[2]/@CreditCardExpMonth)"));
		assertEquals("Lee", xpath(out, "CustomerPaymentMethodList/*[2]/@LastName"));
		// P6 takes over the contact default, so P5 is appended after it with IsDefaultMethod N.
		assertEquals("P6,P5", attributeValues(out, "CustomerContactList/*/CustomerPaymentMethodList/*", "CustomerPaymentMethodKey"));
		assertEquals("Y,N", attributeValues(out, "CustomerContactList/*/CustomerPaymentMethodList/*", "IsDefaultMethod"));
	}
}
