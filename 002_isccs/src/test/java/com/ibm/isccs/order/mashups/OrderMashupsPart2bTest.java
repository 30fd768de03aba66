package com.ibm.isccs.order.mashups;

import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.isccs.testing.TestApp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Order mashups, part 2 (second half): SCCSManageCustomerMashup to SCCSWorkOrderProdLinesMashup. */
public class OrderMashupsPart2bTest {
	private static TestApp app;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("yfs.install.localecode", "en_US_UTC");
		app = TestApp.start("src/main/webapp", "/isccs");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Before
	public void docTypes() throws Exception {
		app.clearAnswers();
		app.answerDocumentTypes();
	}

	private static final String CUSTOMER = "<Customer CustomerID=\"C1\" SellerOrganizationCode=\"S1\" CustomerContactID=\"CC1\"><CustomerPaymentMethodList>"
			+ "<CustomerPaymentMethod PaymentType=\"CREDIT_CARD\" CreditCardNo=\"4111\" CreditCardType=\"VISA\" CreditCardExpMonth=\"06\" "
			+ "CreditCardExpYear=\"2031\"/><CustomerPaymentMethod PaymentType=\"GIFT\" PaymentReference1=\"NOPE\"/></CustomerPaymentMethodList></Customer>";

	@Test
	public void manageCustomerMovesPaymentMethodsUnderTheContactWithExistingKeys() throws Exception {
		app.answer("common_getOrganizationList", "<L><Organization CustomerMasterOrganizationCode=\"M\"/></L>");
		app.answer("common_getCustomerDetails", "<Customer CustomerType=\"01\"/>");
		app.answer("paymentConfirmation_getExistingPaymentMethods", "<L><CustomerPaymentMethod CustomerPaymentMethodKey=\"K1\" PaymentType=\"CREDIT_CARD\" "
				+ "CreditCardNo=\"4111\" CreditCardType=\"VISA\"/></L>");
		String out = app.mashup("SCCSManageCustomerMashup", CUSTOMER);
		assertEquals("M", xpath(out, "/Customer/@OrganizationCode"));
		String pm = "/Customer/CustomerContactList/CustomerContact[@CustomerContactID='CC1']/CustomerPaymentMethodList/CustomerPaymentMethod";
		assertEquals("K1 06/2031", xpath(out, pm + "[1]/@CustomerPaymentMethodKey") + " " + xpath(out, pm + "[1]/@CreditCardExpDate"));
		assertEquals("", xpath(out, pm + "[2]/@CustomerPaymentMethodKey"));
		assertEquals("", xpath(out, "/Customer/@CustomerContactID") + xpath(out, "/Customer/@SellerOrganizationCode"));
		// A consumer (type 02) keeps the methods at customer level.
		app.answer("common_getCustomerDetails", "<Customer CustomerType=\"02\"/>");
		out = app.mashup("SCCSManageCustomerMashup", CUSTOMER);
		assertEquals("0 K1", xpath(out, "count(//CustomerContactList)") + " " + xpath(out, "/Customer/CustomerPaymentMethodList/*[1]/@CustomerPaymentMethodKey"));
	}

	@Test
	public void workOrderFulfillmentInputIsPrunedToTheTemplate() throws Exception {
		String out = app.mashup("SCCSModifyFulfillmentOptionsInWorkOrderScreen", "<Order OrderHeaderKey=\"1\" Junk=\"x\"><Extn A=\"1\"/><Notes/>"
				+ "<OrderLines Bad=\"1\"><OrderLine OrderLineKey=\"L1\" ShipNode=\"N1\" Qty=\"3\"><Item/></OrderLine></OrderLines></Order>");
		assertEquals("1 0 1 0 N1 0", xpath(out, "count(/Order/@*[name()!='DisplayStatus'])") + " " + xpath(out, "count(/Order/Notes)") + " " + xpath(out, "count(/Order/Extn/@A)") + " "
				+ xpath(out, "count(//OrderLines/@*)") + " " + xpath(out, "//OrderLine/@ShipNode") + " " + xpath(out, "count(//OrderLine/@Qty|//Item)"));
	}

	@Test
	public void chosenBillToAddressGoesOnTheOrder() throws Exception {
		String out = app.mashup("SCCSModifyOrderBillToAddressMashup", "<Order OrderHeaderKey=\"1\" BillToKey=\"B2\"><AddressList><Address><PersonInfo "
				+ "OriginalKey=\"B1\" FirstName=\"A\"/></Address><Address><PersonInfo OriginalKey=\"B2\" FirstName=\"Bea\" Foo=\"x\"/></Address></AddressList></Order>");
		assertEquals("1 Bea 1", xpath(out, "/Order/@OrderHeaderKey") + " " + xpath(out, "/Order/PersonInfoBillTo/@FirstName") + " "
				+ xpath(out, "count(/Order/PersonInfoBillTo/@*)"));
		assertEquals("0", xpath(out, "count(/Order/AddressList)"));
	}

	@Test
	public void customerLastNameOrderByOptionsGetDescriptions() throws Exception {
		app.answer("SCCSModifyOrderByDesc", "<L><O Mashup=\"CustomerLastName-Y\"/><O Mashup=\"OrderDate-Y\" Description=\"keep\"/></L>");
		String out = app.mashup("SCCSModifyOrderByDesc", "<OrderBy/>");
		assertEquals("Customer Last Name (Z-A)", xpath(out, "/L/O[1]/@Description"));
		assertEquals("keep", xpath(out, "/L/O[2]/@Description"));
	}

	@Test
	public void shipToAddressGoesOnHeaderAndItsLines() throws Exception {
		app.answer("modifyOrderShipToMashup_getCompleteOrderLineList", "<L><OrderLine OrderLineKey=\"L1\"/><OrderLine OrderLineKey=\"L2\" ShipToKey=\"S1\"/></L>");
		String out = app.mashup("SCCSModifyOrderShipToAddressMashup", "<Order OrderHeaderKey=\"1\" ShipToKey=\"S1\"><AddressList><Address><PersonInfo "
				+ "OriginalKey=\"S1\" FirstName=\"Cy\" Foo=\"x\"/></Address></AddressList></Order>");
		assertEquals("Cy 0 2", xpath(out, "/Order/PersonInfoShipTo/@FirstName") + " " + xpath(out, "count(/Order/PersonInfoShipTo/@Foo)") + " "
				+ xpath(out, "count(/Order/OrderLines/OrderLine/PersonInfoShipTo[@FirstName='Cy'])"));
		// A line without ship-to first gets the order's: the modify call's failure shows it is made.
		app.answer("modifyOrderShipToMashup_modifyFulfillmentOptions", "<Errors><Error ErrorCode=\"E1\"/></Errors>");
		assertEquals(500, app.post("/mashup/SCCSModifyOrderShipToAddressMashup", "<Order ShipToKey=\"S1\"/>").statusCode());
		app.answer("modifyOrderShipToMashup_getCompleteOrderLineList", "<L><OrderLine ShipToKey=\"S1\"/></L>");
		assertEquals(200, app.post("/mashup/SCCSModifyOrderShipToAddressMashup", "<Order ShipToKey=\"S1\"/>").statusCode());
	}

	@Test
	public void workOrderModificationDropsFailedAppointmentKeys() throws Exception {
		String out = app.mashup("SCCSModifyWorkOrderMashup", "<WorkOrder><WorkOrderAppointments><A ApptSeq=\"1\" WorkOrderApptKey=\"A1\" ApptStatus=\"FAILED\"/>"
				+ "<A ApptSeq=\"2\" WorkOrderApptKey=\"A2\" ApptStatus=\"OPEN\"/></WorkOrderAppointments></WorkOrder>");
		assertEquals("A2 1 0", xpath(out, "//A/@WorkOrderApptKey") + " " + xpath(out, "count(//A/@ApptSeq)") + " " + xpath(out, "count(//@ApptStatus)"));
		app.answer("SCCSModifyWorkOrderMashup", "<WorkOrder PromisedApptStartDate=\"2030-01-10T14:00:00\" PromisedApptEndDate=\"2030-01-10T17:00:00\" "
				+ "Timezone=\"America/Los_Angeles\"><WorkOrderAppointments><A/></WorkOrderAppointments><AllowedModifications><AllowedModification "
				+ "ModificationType=\"CHANGE_APPOINTMENT\" ThroughOverride=\"N\"/></AllowedModifications></WorkOrder>");
		out = app.mashup("SCCSModifyWorkOrderMashup", "<WorkOrder/>");
		assertEquals("2030-01-10T06:00:00 2030-01-10T09:00:00 Y Y 0", xpath(out, "/*/@FormattedStartDate") + " " + xpath(out, "/*/@FormattedEndDate") + " "
				+ xpath(out, "/*/@HasAppointment") + " " + xpath(out, "/*/@ModificationsAllowed") + " " + xpath(out, "count(//AllowedModifications)"));
	}

	@Test
	public void savedCustomerIsAnsweredWithItsCompleteDetails() throws Exception {
		app.answer("SCCSOrderEntryManageContactMashup", "<Customer CustomerID=\"C1\" CustomerKey=\"CK\" OrganizationCode=\"O\"/>");
		app.answer("customerIdentification_getCompleteCustomerDetails", "<CustomerList><Customer FirstName=\"Full\"/></CustomerList>");
		assertEquals("Full", xpath(app.mashup("SCCSOrderEntryManageContactMashup", "<Customer CustomerType=\"02\"/>"), "/CustomerList/Customer/@FirstName"));
		// The details' answer is its input: the lookup keys come from the saved customer.
		app.clearAnswers();
		app.answer("SCCSOrderEntryManageContactMashup", "<Customer CustomerID=\"C1\" CustomerKey=\"CK\" OrganizationCode=\"O\"/>");
		String out = app.mashup("SCCSOrderEntryManageContactMashup", "<Customer CustomerType=\"02\"/>");
		assertEquals("C1 CK O", xpath(out, "/Customer/@CustomerID") + " " + xpath(out, "/Customer/@CustomerKey") + " " + xpath(out, "/Customer/@OrganizationCode"));
	}

	@Test
	public void priceMatchPageHoldsTheMatchedLinesDetails() throws Exception {
		app.answer("SCCSOrderLinePriceMatchListPaginatedMashup", "<L><OrderLinePriceMatch OrderLineKey=\"L1\"/><OrderLinePriceMatch OrderLineKey=\"L2\"/></L>");
		app.answer("OrderLinesPriceMatch_getCompleteOrderLineList", "<L><OrderLine ItemID=\"I1\"/><OrderLine ItemID=\"I2\"/></L>");
		String out = app.mashup("SCCSOrderLinePriceMatchListPaginatedMashup", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><OrderLinePriceMatch "
				+ "PriceMatchKey=\"PM1\"/></Input></API></Page>");
		String p = "/Page/Output/PriceMatch[@PriceMatchKey='PM1']/OrderLineList/AvailableOrderLines/";
		assertEquals("0 I1 I2", xpath(out, "count(//OrderLinePriceMatch)") + " " + xpath(out, p + "OrderLine[1]/@ItemID") + " " + xpath(out, p + "OrderLine[2]/@ItemID"));
	}

	@Test
	public void lineTrackingAssignsPanelsAndConsolidatesBackorders() throws Exception {
		app.answer("SCCSOrderLineTrackingMashup", "<OrderLine DeliveryMethod=\"SHP\" ReshipParentLineKey=\"RP\" IsBundleParent=\"Y\"><Order DocumentType=\"0001\"/>"
				+ "<LineTracking><LineExceptions><LineException ExceptionType=\"Cancelled\"/><LineException ExceptionType=\"Returned\"><OrderLine "
				+ "OrderedQty=\"0\"/></LineException></LineExceptions><LineBreakups><LineBreakup Status=\"1300\" Quantity=\"2\"><OrderStatus/></LineBreakup>"
				+ "<LineBreakup Status=\"3700.1\" Quantity=\"1\"><ShipmentLine><Shipment Status=\"1400\"/></ShipmentLine></LineBreakup><LineBreakup "
				+ "Status=\"1310\" Quantity=\"3\"><OrderStatus/></LineBreakup><LineBreakup Status=\"3900\"/></LineBreakups></LineTracking></OrderLine>");
		String out = app.mashup("SCCSOrderLineTrackingMashup", "<OrderLine OrderLineKey=\"L1\"/>");
		String panel = "isccs.shipment.shipmentTracking.lineStatePanels.ShipTrack";
		assertEquals("2", xpath(out, "/OrderLine/@AlterationCount"));
		assertEquals("RP NotCompletelyShipped",
				xpath(out, "//LineInformation[@PanelID='" + panel + "Reship']/@ReshipParentLineKey") + " "
						+ xpath(out, "//LineInformation[@PanelID='" + panel + "Bundle']/@Message"));
		assertEquals(panel + "Cancelled", xpath(out, "//LineException[@ExceptionType='Cancelled']/@PanelID"));
		assertEquals("", xpath(out, "//LineException[@ExceptionType='Returned']/@PanelID"));
		assertEquals("Shipped", xpath(out, "//LineBreakup[@Status='3700.1']/@PanelMode"));
		// The two back-ordered breakups become one, the higher status's, with the quantities added.
		assertEquals("1 1310 5.0", xpath(out, "count(//LineBreakup[@PanelID='" + panel + "Backordered'])") + " "
				+ xpath(out, "//LineBreakup[@PanelMode='Backordered']/@Status") + " " + xpath(out, "//LineBreakup[@PanelMode='Backordered']/@Quantity"));
		// The return-only rule does not apply to a sales order.
		assertEquals("", xpath(out, "//LineBreakup[@Status='3900']/@PanelID"));
		// A node's entry keeps its ShipNode under OrderStatuses/OrderStatus.
		app.answer("SCCSOrderLineTrackingMashup", "<OrderLine><Order DocumentType=\"0001\"/><LineTracking><LineBreakups><LineBreakup Status=\"1300\"><OrderStatus/></LineBreakup><LineBreakup Status=\"1400\">"
				+ "<OrderStatus/><ShipNode ShipNode=\"N1\" Description=\"North\"/></LineBreakup></LineBreakups></LineTracking></OrderLine>");
		out = app.mashup("SCCSOrderLineTrackingMashup", "<OrderLine OrderLineKey=\"L1\"/>");
		assertEquals("N1 North", xpath(out, "concat(//OrderStatuses/OrderStatus/ShipNode/@ShipNode,' ',//OrderStatuses/OrderStatus/ShipNode/@Description)"));
		// A line that was not reshipped or cancelled has no alteration.
		assertEquals("", xpath(out, "/OrderLine/@AlterationCount"));
	}

	@Test
	public void transferOrdersGetTheirReferenceFormat() throws Exception {
		app.answer("SCCSOrderReferenceMashup", "<D><TransferToDetails><C><TransferToOrder DocumentType=\"0001\"/></C><C><TransferToOrder DocumentType=\"0001\" "
				+ "ExchangeType=\"REGULAR\"/></C></TransferToDetails><TransferFromDetails><C><TransferFromOrder DocumentType=\"0003\"/></C></TransferFromDetails></D>");
		String out = app.mashup("SCCSOrderReferenceMashup", "<ChargeTransactionDetail/>");
		assertEquals("Reference_Sales_Order_Format Reference_Exchange_Order_Format Reference_Return_Order_Format",
				xpath(out, "//C[1]/TransferToOrder/@ReferenceBundleEntry") + " " + xpath(out, "//C[2]/TransferToOrder/@ReferenceBundleEntry") + " "
						+ xpath(out, "//TransferFromOrder/@ReferenceBundleEntry"));
	}

	@Test
	public void failedChargeAnswersTheOrderWithItsErrors() throws Exception {
		app.answer("SCCSProcessOrderPaymentsMashup", "<Order OrderHeaderKey=\"OH1\"><ChargeTransactionDetails><C PaymentKey=\"P1\" "
				+ "PaymentTransactionSuccessful=\"Y\"/><C PaymentKey=\"P2\" PaymentTransactionSuccessful=\"n\"/></ChargeTransactionDetails></Order>");
		app.answer("paymentConfirmation_getCompleteOrderDetails", "<Order OrderNo=\"SO1\"><PaymentMethods><PaymentMethod PaymentKey=\"p2\"/>"
				+ "<PaymentMethod PaymentKey=\"P1\"/></PaymentMethods></Order>");
		String out = app.mashup("SCCSProcessOrderPaymentsMashup", "<Order OrderHeaderKey=\"OH1\"/>");
		assertEquals("Y SO1", xpath(out, "/Order/@ErrorFound") + " " + xpath(out, "/Order/@OrderNo"));
		assertEquals("AuthorizationFailedNoAdditionalDetails", xpath(out, "//PaymentMethod[@PaymentKey='p2']/ProcessChargeTransactionDetail/C/"
				+ "PaymentTransactionErrorList/PaymentTransactionError/@Message"));
		assertEquals("0", xpath(out, "count(//PaymentMethod[@PaymentKey='P1']/*)"));
		app.clearAnswers();
		out = app.mashup("SCCSProcessOrderPaymentsMashup", "<Order OrderHeaderKey=\"OH2\"/>");
		assertEquals("N OH2 0", xpath(out, "/Order/@ErrorFound") + " " + xpath(out, "/Order/@OrderHeaderKey") + " " + xpath(out, "count(/Order/*)"));
	}

	@Test
	public void relatedItemsGetTheRulesMaximumAndTheFirstTypesAssociations() throws Exception {
		app.answer("relatedItems_getRuleDetails", "<Rules RuleSetValue=\"7\"/>");
		String out = app.mashup("SCCSRelatedItemsSetMaxRecsAssociationList", "<Item ItemID=\"I1\"><ItemAssociationTypeList/></Item>");
		assertEquals("7", xpath(out, "/Item/ItemAssociationTypeList/@MaximumRecords"));
		assertEquals("0", xpath(app.mashup("SCCSRelatedItemsSetMaxRecsAssociationList", "<Item ItemID=\"I1\"/>"), "count(//ItemAssociationTypeList)"));
		app.answer("SCCSRelatedItemsGetAssociationList", "<L CallingOrganizationCode=\"E\"><Item><AssociationTypeList><AssociationType CodeValue=\"X\"/>"
				+ "<AssociationType CodeValue=\"U\"/></AssociationTypeList></Item></L>");
		app.answer("relatedItemsFirstAssociationType_getCompleteItemList", "<L><Item><AssociationTypeList><AssociationType><AssociationList><Association "
				+ "ItemID=\"I2\"/></AssociationList></AssociationType></AssociationTypeList></Item></L>");
		out = app.mashup("SCCSRelatedItemsGetAssociationList", "<Item ItemID=\"I1\"/>");
		assertEquals("I2 0", xpath(out, "//AssociationType[@CodeValue='X']/AssociationList/Association/@ItemID") + " "
				+ xpath(out, "count(//AssociationType[@CodeValue='U']/*)"));
	}

	@Test
	public void removedPromotionsAddAwardRemovals() throws Exception {
		app.answer("paymentConfirmation_getAwards", "<Order><Promotions><Promotion PromotionId=\"P1\"><Awards><Award AwardId=\"A1\"/><Award AwardId=\"A2\"/>"
				+ "</Awards></Promotion><Promotion PromotionId=\"P2\"><Awards><Award AwardId=\"A3\"/></Awards></Promotion></Promotions></Order>");
		String out = app.mashup("SCCSRemoveAwardMashup", "<Order OrderHeaderKey=\"1\"><Promotions><Promotion PromotionId=\"P1\" Action=\"REMOVE\"/>"
				+ "<Promotion PromotionId=\"P2\" Action=\"remove\"/></Promotions></Order>");
		assertEquals("2 A1 A2", xpath(out, "count(/Order/Awards/Award[@Action='REMOVE'])") + " " + xpath(out, "/Order/Awards/Award[1]/@AwardId") + " "
				+ xpath(out, "/Order/Awards/Award[2]/@AwardId"));
	}

	@Test
	public void heldLinesAreGroupedAndOrderHoldsStay() throws Exception {
		String out = app.mashup("SCCSResolveHoldsMashup", "<Order OrderHeaderKey=\"1\"><OrderHoldTypes><OrderHoldType HoldType=\"H1\"><OrderLine "
				+ "OrderLineKey=\"L1\"/></OrderHoldType><OrderHoldType HoldType=\"H2\"><OrderLine/></OrderHoldType><OrderHoldType HoldType=\"H3\">"
				+ "<OrderLine OrderLineKey=\"L1\"/></OrderHoldType></OrderHoldTypes></Order>");
		assertEquals("1 2 1300", xpath(out, "count(/Order/OrderLines/OrderLine)") + " " + xpath(out, "count(/Order/OrderLines/OrderLine[@OrderLineKey='L1']"
				+ "/OrderHoldTypes/OrderHoldType)") + " " + xpath(out, "//OrderHoldType[@HoldType='H3']/@Status"));
		assertEquals("H2 0", xpath(out, "/Order/OrderHoldTypes/OrderHoldType/@HoldType") + " " + xpath(out, "count(/Order/OrderHoldTypes//OrderLine)"));
	}

	@Test
	public void salesSearchForcesSalesTypeAndMovesLineHoldFilter() throws Exception {
		app.answer("orderSearch_getHoldTypeList", "<L><HoldType HoldType=\"LH\" HoldLevel=\"ORDER_LINE\"/></L>");
		String out = app.mashup("SCCSSalesOrderPaginatedMashup", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><Order DocumentType=\"0003\">"
				+ "<OrderHoldType HoldType=\"LH\"/></Order></Input></API></Page>");
		assertEquals("0001 1300 0", xpath(out, "//Output/Order/@DocumentType") + " " + xpath(out, "//Output/Order/OrderLine/OrderHoldType[@HoldType='LH']/@Status")
				+ " " + xpath(out, "count(//Output/Order/OrderHoldType)"));
	}

	@Test
	public void saveStampsTheLastModifiedDate() throws Exception {
		String out = app.mashup("SCCSUpdateOrderDate", "<Order OrderHeaderKey=\"1\"/>");
		String date = xpath(out, "/Order/OrderDates/OrderDate[@DateTypeId='LastModified']/@ActualDate");
		assertTrue(out, date.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(date, xpath(out, "/Order/@LastModfiedDate"));
	}

	@Test
	public void shipIndependentBundleComponentsGetTheirAvailability() throws Exception {
		String item = "<D CallingOrganizationCode=\"E\"><Item UnitOfMeasure=\"EACH\"><PrimaryInformation KitCode=\"BUNDLE\" BundleFulfillmentMode=\"00\"/>"
				+ "<Components><Component ComponentItemID=\"C1\"/><Component ComponentItemID=\"C2\"/></Components></Item></D>";
		app.answer("SCCSViewBundleCompMashup", item);
		app.answer("itemDetails_getComonentsAvailability", "<L><Item ItemID=\"C1\"><Availability Qty=\"4\"/></Item><Item ItemID=\"C2\"><Availability Qty=\"0\"/>"
				+ "</Item></L>");
		String out = app.mashup("SCCSViewBundleCompMashup", "<Item/>");
		assertEquals("4 0", xpath(out, "//Component[@ComponentItemID='C1']/Availability/@Qty") + " " + xpath(out, "//Component[@ComponentItemID='C2']/Availability/@Qty"));
		app.answer("SCCSViewBundleCompMashup", item.replace("\"00\"", "\"01\""));
		assertEquals("0", xpath(app.mashup("SCCSViewBundleCompMashup", "<Item/>"), "count(//Availability)"));
	}

	private static final String SERVICE_LINE = "<Page PageNumber=\"1\" PageSize=\"10\"><API Name=\"x\"><Input><OrderLine OrderLineKey=\"SVC\"><ServiceLines>"
			+ "<ServiceLine OrderLineKey=\"PL1\"/><ServiceLine OrderLineKey=\"SVC2\"/></ServiceLines></OrderLine></Input></API></Page>";

	@Test
	public void workOrderProductLinesAreQueriedByTheirKeys() throws Exception {
		String pa = "<ProductAssociation><ServiceLine OrderLineKey=\"";
		app.answer("workOrderAppointments_getWorkOrderProdAssoc", "<D><ProductAssociations>" + pa + "SVC\"/><ProductLine OrderLineKey=\"PL1\"/>"
				+ "</ProductAssociation>" + pa + "SVC\"/><ProductLine OrderLineKey=\"CMP\" BundleParentOrderLineKey=\"BP\"><Item BundleFulfillmentMode=\"00\"/>"
				+ "</ProductLine></ProductAssociation>" + pa + "OTHER\"/><ProductLine OrderLineKey=\"PL9\"/></ProductAssociation></ProductAssociations></D>");
		// The line list's answer is its input: the keys of the query built.
		String out = app.mashup("SCCSWorkOrderProdLinesMashup", SERVICE_LINE);
		assertEquals("BP CMP PL1 SVC2", keys(out));
		app.clearAnswers();
		assertEquals("SVC PL1 SVC2", keys(app.mashup("SCCSWorkOrderProdLinesMashup", SERVICE_LINE)));
	}

	private static String keys(String out) throws Exception {
		StringBuilder keys = new StringBuilder();
		int n = Integer.parseInt(xpath(out, "count(/Page/Output/OrderLine/ComplexQuery/Or/Exp[@Name='OrderLineKey'])"));
		for (int i = 1; i <= n; i++)
			keys.append(i > 1 ? " " : "").append(xpath(out, "/Page/Output/OrderLine/ComplexQuery/Or/Exp[" + i + "]/@Value"));
		return keys.toString();
	}
}
