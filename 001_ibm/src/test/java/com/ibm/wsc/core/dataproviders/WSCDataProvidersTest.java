/*
 * Signs in a user of enterprise ENT at Store1 once, answers each lookup mashup the store's data
 * providers call with a one-entry list, then runs a shipment-details mashup that has no answer of
 * its own and checks the description attributes added to its output.
 */
package com.ibm.wsc.core.dataproviders;

import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;

import com.ibm.isccs.testing.TestApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/** The store's data providers, decorating the output of a plain shipment-details mashup. */
public class WSCDataProvidersTest {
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

	@Test
	public void shipmentWithoutEnterpriseTakesTheSignedInUsers() throws Exception {
		// Status 1400 is described as Shipped, which becomes DisplayStatus.
		app.answer("dataprovider_getStatusListForStore", "<StatusList><Status Status=\"1400\" Description=\"Shipped\"/></StatusList>");
		app.answer("dataprovider_getCommonCodeDescForValueForStore", "<CommonCodeList>"
				+ "<CommonCode CodeValue=\"US\" CodeShortDescription=\"United States\"/><CommonCode CodeValue=\"VISA\" CodeShortDescription=\"Visa\"/></CommonCodeList>");
		app.answer("dataprovider_getPaymentTypeListForStore", "<PaymentTypeList><PaymentType PaymentType=\"CC\" PaymentTypeDescription=\"Credit card\"/></PaymentTypeList>");
		app.answer("dataprovider_getRuleDetails", "<Rules RuleSetValue=\"Y\"/>");
		app.answer("dataprovider_getItemUOMMasterListForStore", "<ItemUOMMasterList><ItemUOMMaster UnitOfMeasure=\"EACH\" Description=\"Each\"/></ItemUOMMasterList>");
		// The input shipment carries no EnterpriseCode; the only enterprise in play is the user's
		// ENT.
		Element out = app.mashupElement("dataprovider_getShipmentDetails", "<Shipment Status=\"1400\">"
				+ "<ToAddress Country=\"US\"/><BillToAddress Country=\"ZZ\"/>"
				+ "<PaymentMethods><PaymentMethod PaymentType=\"CC\" CreditCardType=\"AMEX\"/></PaymentMethods>"
				+ "<ShipmentLines><ShipmentLine UnitOfMeasure=\"EACH\" ItemGroupCode=\"PROD\"/></ShipmentLines></Shipment>");
		assertEquals("Shipped", xpath(out, "@DisplayStatus"));
		assertEquals("United States", xpath(out, "ToAddress/@CountryDesc"));
		// ZZ has no common code in the answer, so the country code itself stands as its
		// description.
		assertEquals("ZZ", xpath(out, "BillToAddress/@CountryDesc"));
		assertEquals("Credit card", xpath(out, "PaymentMethods/PaymentMethod/@PaymentTypeDesc"));
		// AMEX has no code either, so CreditCardTypeDesc falls back to the card type; CC and EACH
		// do resolve to their descriptions.
		assertEquals("AMEX", xpath(out, "PaymentMethods/PaymentMethod/@CreditCardTypeDesc"));
		assertEquals("Each", xpath(out, "ShipmentLines/ShipmentLine/@DisplayUnitOfMeasure"));
	}
}
