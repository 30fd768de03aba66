package com.ibm.isccs.customer.mashups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.isccs.testing.TestApp;
import com.sterlingcommerce.baseutil.SCXmlUtil;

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

	private static Element run(String id, String input) throws Exception {
		return SCXmlUtil.createFromString(app.mashup(id, input)).getDocumentElement();
	}

	private static String at(Element e, String xpath) {
		return SCXmlUtil.getXpathAttribute(e, xpath);
	}

	/** The values of attribute attr on the elements at xpath, comma-separated. */
	private static String all(Element e, String xpath, String attr) {
		StringBuilder s = new StringBuilder();
		for (Element el : SCXmlUtil.getElements(e, xpath))
			s.append(s.length() > 0 ? "," : "").append(el.getAttribute(attr));
		return s.toString();
	}

	@Test
	public void paymentTypesDropStoredValueCardsAndOtherGroupChecks() throws Exception {
		app.answer("customer_getPaymentTypeList", "<PaymentTypeList><PaymentType PaymentType=\"GIFT\" PaymentTypeGroup=\"STORED_VALUE_CARD\"/>"
				+ "<PaymentType PaymentType=\"eCheck\" PaymentTypeGroup=\"OTHER\"/><PaymentType PaymentType=\"CHECK\" PaymentTypeGroup=\"CHECK\"/>"
				+ "<PaymentType PaymentType=\"CASH\" PaymentTypeGroup=\"OTHER\"/></PaymentTypeList>");
		assertEquals("CHECK,CASH", all(run("customer_getPaymentTypeList", "<PaymentType/>"), "PaymentType", "PaymentType"));
	}

	@Test
	public void detailsForManagementFlattenCurrenciesAndShowBlankOptimizationAsN() throws Exception {
		app.answer("customer_getCustomerDetailsForManagement", "<Customer><CustomerCurrencyList><CustomerCurrency Currency=\"USD\"/>"
				+ "<CustomerCurrency Currency=\"EUR\" IsDefaultCurrency=\"Y\"/></CustomerCurrencyList></Customer>");
		Element out = run("customer_getCustomerDetailsForManagement", "<Customer CustomerKey=\"C1\"/>");
		assertEquals("EUR", at(out, "CustomerCurrencyList/@DefaultCurrency"));
		assertEquals("USD,EUR", at(out, "concat(CustomerCurrencyList/Currency[1], ',', CustomerCurrencyList/Currency[2])"));
		assertEquals("N", at(out, "CustomerSchedulingPreferences/@OptimizationType"));

		app.answer("customer_getCustomerDetailsForManagement", "<Customer><CustomerCurrencyList><CustomerCurrency Currency=\"USD\"/>"
				+ "</CustomerCurrencyList><CustomerSchedulingPreferences OptimizationType=\"02\"/></Customer>");
		out = run("customer_getCustomerDetailsForManagement", "<Customer CustomerKey=\"C1\"/>");
		assertEquals("USD", at(out, "CustomerCurrencyList/@DefaultCurrency"));
		assertEquals("USD", at(out, "CustomerCurrencyList/@Currency"));
		assertEquals("02", at(out, "CustomerSchedulingPreferences/@OptimizationType"));
	}

	@Test
	public void defaultAddressesComeFirstInBillShipSoldOrder() throws Exception {
		String list = "<CustomerAdditionalAddressList><CustomerAdditionalAddress CustomerAdditionalAddressID=\"A1\"/>"
				+ "<CustomerAdditionalAddress CustomerAdditionalAddressID=\"A2\" IsDefaultSoldTo=\"Y\"/>"
				+ "<CustomerAdditionalAddress CustomerAdditionalAddressID=\"A3\" IsDefaultShipTo=\"Y\"/>"
				+ "<CustomerAdditionalAddress CustomerAdditionalAddressID=\"A4\" IsDefaultBillTo=\"Y\" IsDefaultShipTo=\"Y\"/></CustomerAdditionalAddressList>";
		app.answer("customer_getDefaultAddressesFirst", "<Customer>" + list
				+ "<CustomerContactList><CustomerContact>" + list + "</CustomerContact></CustomerContactList></Customer>");
		Element out = run("customer_getDefaultAddressesFirst", "<Customer CustomerKey=\"C1\"/>");
		String id = "CustomerAdditionalAddressID";
		assertEquals("A4,A3,A2,A1", all(out, "CustomerAdditionalAddressList/*", id));
		assertEquals("A4,A3,A2,A1", all(out, "CustomerContactList/CustomerContact/CustomerAdditionalAddressList/*", id));
	}

	@Test
	public void defaultPaymentComesFirstWithExpirySplit() throws Exception {
		app.answer("customer_getDefaultPaymentsFirst", "<Customer><CustomerPaymentMethodList>"
				+ "<CustomerPaymentMethod CustomerPaymentMethodKey=\"P1\" CreditCardExpDate=\"12/2027\" FirstName=\"Ann\"/>"
				+ "<CustomerPaymentMethod CustomerPaymentMethodKey=\"P2\" IsDefaultMethod=\"Y\" CreditCardExpDate=\"2028-06-30\"/>"
				+ "</CustomerPaymentMethodList></Customer>");
		Element out = run("customer_getDefaultPaymentsFirst", "<Customer CustomerKey=\"C1\"/>");
		assertEquals("P2,P1", all(out, "CustomerPaymentMethodList/*", "CustomerPaymentMethodKey"));
		assertEquals("06/2028", at(out, "concat(*/*[1]/@CreditCardExpMonth, '/', */*[1]/@CreditCardExpYear)"));
		assertEquals("12/2027", at(out, "concat(*/*[2]/@CreditCardExpMonth, '/', */*[2]/@CreditCardExpYear)"));
		assertEquals("Ann", at(out, "*/*[2]/@FirstName"));

		// Every rule now answers Y: the expiry is masked, and with card names in use FirstName is kept.
		app.answer("getRuleDetails", "<Rules RuleSetValue=\"Y\"/>");
		out = run("customer_getDefaultPaymentsFirst", "<Customer CustomerKey=\"C1\"/>");
		assertEquals("**/****", at(out, "*/*[2]/@CreditCardExpDate"));
		assertEquals("****", at(out, "*/*[2]/@CreditCardExpYear"));
		assertEquals("Ann", at(out, "*/*[2]/@FirstName"));
	}

	@Test
	public void businessCustomerSaveDefaultsCreateParentBuyerAndCurrencies() throws Exception {
		Element out = run("customer_manageBusinessCustomer", "<Customer OrganizationCode=\"ORG1\">"
				+ "<BuyerOrganization TaxExemptFlag=\"N\" TaxExemptionCertificate=\"T1\" PrimaryEnterpriseKey=\"X\"/>"
				+ "<ParentCustomer CustomerID=\"P1\"/><CustomerSchedulingPreferences OptimizationType=\"N\"/><CustomerCurrencyList>"
				+ "<CustomerCurrency IsDefaultCurrency=\"USD\"><Currency>EUR</Currency><Currency/></CustomerCurrency></CustomerCurrencyList></Customer>");
		assertEquals("Create", at(out, "@Operation"));
		assertEquals("10", at(out, "@Status"));
		assertEquals("ORG1", at(out, "BuyerOrganization/@PrimaryEnterpriseKey"));
		assertEquals("", at(out, "BuyerOrganization/@TaxExemptionCertificate"));
		assertEquals("ORG1", at(out, "ParentCustomer/@OrganizationCode"));
		assertEquals("", at(out, "CustomerSchedulingPreferences/@OptimizationType"));
		assertEquals("EUR,USD", all(out, "CustomerCurrencyList/CustomerCurrency", "Currency"));
		assertEquals("N,Y", all(out, "CustomerCurrencyList/CustomerCurrency", "IsDefaultCurrency"));
	}

	@Test
	public void existingBusinessCustomerDropsAParentWithOrganizationAndKeepsOnlyTheDefaultCurrency() throws Exception {
		Element out = run("customer_manageBusinessCustomer", "<Customer CustomerKey=\"K1\" OrganizationCode=\"ORG1\" Status=\"20\">"
				+ "<BuyerOrganization TaxExemptFlag=\"Y\" TaxExemptionCertificate=\"T1\"/><ParentCustomer CustomerID=\"P1\" OrganizationCode=\"O\"/>"
				+ "<CustomerCurrencyList><CustomerCurrency IsDefaultCurrency=\"USD\"/></CustomerCurrencyList></Customer>");
		assertFalse(out.hasAttribute("Operation"));
		assertEquals("20", at(out, "@Status"));
		assertEquals("T1", at(out, "BuyerOrganization/@TaxExemptionCertificate"));
		assertEquals("0", at(out, "count(ParentCustomer)"));
		assertEquals("USD", all(out, "CustomerCurrencyList/CustomerCurrency", "Currency"));
		assertEquals("Y", at(out, "CustomerCurrencyList/CustomerCurrency/@IsDefaultCurrency"));
	}

	@Test
	public void consumerCustomerStatusComesFromItsFirstContactElse10() throws Exception {
		assertEquals("30", at(run("customer_manageContactCustomer", "<Customer CustomerType=\"02\"><CustomerContactList>"
				+ "<CustomerContact Status=\"30\"/></CustomerContactList></Customer>"), "@Status"));
		Element out = run("customer_manageContactCustomer", "<Customer CustomerType=\"02\"><CustomerContactList>"
				+ "<CustomerContact/></CustomerContactList></Customer>");
		assertEquals("10", at(out, "@Status"));
		assertEquals("10", at(out, "CustomerContactList/CustomerContact/@Status"));
	}

	@Test
	public void addressSaveEnablesRolesAndTurnsOffOldDefaults() throws Exception {
		app.answer("mashup_getCompleteCustomerDefaultAddress", "<Customer><DefaultBillToAddress CustomerAdditionalAddressID=\"A1\"/>"
				+ "<DefaultShipToAddress CustomerAdditionalAddressID=\"A9\"/><DefaultSoldToAddress CustomerAdditionalAddressID=\"A3\"/></Customer>");
		app.answer("mashup_getCompleteCustomerContactDefaultAddress", "<Customer><CustomerContactList><CustomerContact CustomerContactID=\"X\"/>"
				+ "<CustomerContact CustomerContactID=\"CC1\"><DefaultShipToAddress CustomerAdditionalAddressID=\"B1\"/></CustomerContact>"
				+ "</CustomerContactList></Customer>");
		Element out = run("customer_manageCustomerAddresses", "<Customer CustomerKey=\"C1\"><CustomerAdditionalAddressList>"
				+ "<CustomerAdditionalAddress CustomerAdditionalAddressID=\"A1\" IsDefaultBillTo=\"Y\"/>"
				+ "<CustomerAdditionalAddress CustomerAdditionalAddressID=\"A3\" Operation=\"delete\"/>"
				+ "<CustomerAdditionalAddress IsDefaultShipTo=\"Y\" IsDefaultSoldTo=\"Y\"/></CustomerAdditionalAddressList>"
				+ "<CustomerContactList><CustomerContact CustomerContactID=\"CC1\"><CustomerAdditionalAddressList>"
				+ "<CustomerAdditionalAddress CustomerAdditionalAddressID=\"B2\" IsDefaultShipTo=\"Y\"/></CustomerAdditionalAddressList>"
				+ "</CustomerContact></CustomerContactList></Customer>");
		String list = "CustomerAdditionalAddressList/CustomerAdditionalAddress";
		assertEquals("Y,,Y,", all(out, list, "IsBillTo"));
		assertEquals("Y", at(out, list + "[1]/@IsDefaultBillTo"));
		assertEquals("N", at(out, list + "[@CustomerAdditionalAddressID='A3']/@IsDefaultSoldTo"));
		assertEquals("N", at(out, list + "[@CustomerAdditionalAddressID='A9']/@IsDefaultShipTo"));
		assertEquals("N", at(out, "CustomerContactList/CustomerContact/" + list + "[@CustomerAdditionalAddressID='B1']/@IsDefaultShipTo"));
	}

	@Test
	public void paymentSaveTurnsOffOldDefaultAndStripsMasks() throws Exception {
		app.answer("mashup_getCompleteCustomerDefaultPayment", "<Customer><CustomerPaymentMethodList><CustomerPaymentMethod CustomerPaymentMethodKey=\"P0\"/>"
				+ "<CustomerPaymentMethod CustomerPaymentMethodKey=\"P1\" IsDefaultMethod=\"Y\"/></CustomerPaymentMethodList></Customer>");
		app.answer("mashup_getCompleteCustomerContactDefaultPayment", "<Customer><CustomerContactList><CustomerContact CustomerContactID=\"CC1\">"
				+ "<CustomerPaymentMethodList><CustomerPaymentMethod CustomerPaymentMethodKey=\"P5\" IsDefaultMethod=\"Y\"/>"
				+ "</CustomerPaymentMethodList></CustomerContact></CustomerContactList></Customer>");
		Element out = run("customer_manageCustomerPayments", "<Customer CustomerKey=\"C1\"><CustomerPaymentMethodList>"
				+ "<CustomerPaymentMethod CustomerPaymentMethodKey=\"P1\" CreditCardName=\"*******\" OrganizationCode=\"O\"/>"
				+ "<CustomerPaymentMethod CustomerPaymentMethodKey=\"P2\" IsDefaultMethod=\"Y\" CreditCardExpMonth=\"06\" CreditCardExpYear=\"2028\""
				+ " FirstName=\"*******\" LastName=\"Lee\" SellerOrganizationCode=\"S\"/></CustomerPaymentMethodList><CustomerContactList>"
				+ "<CustomerContact CustomerContactID=\"CC1\"><CustomerPaymentMethodList><CustomerPaymentMethod CustomerPaymentMethodKey=\"P6\""
				+ " IsDefaultMethod=\"Y\"/></CustomerPaymentMethodList></CustomerContact></CustomerContactList></Customer>");
		assertEquals("N", at(out, "CustomerPaymentMethodList/*[1]/@IsDefaultMethod"));
		assertEquals("0", at(out, "count(CustomerPaymentMethodList/*[1]/@CreditCardName | CustomerPaymentMethodList/*[1]/@OrganizationCode)"));
		assertEquals("06/2028", at(out, "CustomerPaymentMethodList/*[2]/@CreditCardExpDate"));
		assertEquals("0", at(out, "count(CustomerPaymentMethodList/*[2]/@FirstName | CustomerPaymentMethodList/*[2]/@CreditCardExpMonth)"));
		assertEquals("Lee", at(out, "CustomerPaymentMethodList/*[2]/@LastName"));
		assertEquals("P6,P5", all(out, "CustomerContactList/*/CustomerPaymentMethodList/*", "CustomerPaymentMethodKey"));
		assertEquals("Y,N", all(out, "CustomerContactList/*/CustomerPaymentMethodList/*", "IsDefaultMethod"));
	}
}
