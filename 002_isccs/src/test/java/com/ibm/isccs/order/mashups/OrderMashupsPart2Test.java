package com.ibm.isccs.order.mashups;

import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.isccs.testing.TestApp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Order mashups, part 2 (first half): SCCSGetCreditCardType to SCCSHoldsChangeOrderMashup. */
public class OrderMashupsPart2Test {
	private static TestApp app;

	@BeforeClass
	public static void start() throws Exception {
		// The installation's time zone, which the work order dates are converted from.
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

	@Test
	public void creditCardTypesComeFromCardTypesOrCommonCodesByRule() throws Exception {
		app.answer("SCCSGetCreditCardType", "<Rules RuleSetValue=\"Y\" OrganizationCode=\"E1\"/>");
		app.answer("paymentCapture_getPaymentCardTypeList", "<PaymentCardTypeList><PaymentCardType PaymentCardType=\"VISA\"/></PaymentCardTypeList>");
		assertEquals("VISA", xpath(app.mashup("SCCSGetCreditCardType", "<Rules OrganizationCode=\"O\"/>"), "/PaymentCardTypeList/PaymentCardType/@PaymentCardType"));
		app.answer("SCCSGetCreditCardType", "<Rules RuleSetValue=\"N\" OrganizationCode=\"E1\"/>");
		app.answer("common_getCommonPaymentCardTypeList", "<L><CommonCode CodeValue=\"MC\" CodeShortDescription=\"Master\"/></L>");
		String out = app.mashup("SCCSGetCreditCardType", "<Rules OrganizationCode=\"O\"/>");
		assertEquals("MC", xpath(out, "/PaymentCardTypeList/PaymentCardType/@PaymentCardType"));
		assertEquals("Master", xpath(out, "/PaymentCardTypeList/PaymentCardType/@ShortDescription"));
		// Without a rule value the rule output comes back, with the request's organization and the note.
		app.clearAnswers();
		out = app.mashup("SCCSGetCreditCardType", "<Rules OrganizationCode=\"O\"/>");
		assertEquals("O", xpath(out, "/Rules/@CallingOrganizationCode"));
		assertEquals("OrderNote_PAY", xpath(out, "/Rules/DefaultNote/@NoteText"));
	}

	@Test
	public void paymentMethodsUseTheCustomerMasterOrganization() throws Exception {
		app.answer("common_getOrganizationList", "<L><Organization CustomerMasterOrganizationCode=\"M\"/></L>");
		String out = app.mashup("SCCSGetCustomerPaymentMethodListForOrderMashup", "<CustomerPaymentMethod CustomerID=\"C\" SellerOrganizationCode=\"S\" EnterpriseCode=\"E\"/>");
		assertEquals("M", xpath(out, "/*/@OrganizationCode"));
		assertEquals("", xpath(out, "/*/@SellerOrganizationCode") + xpath(out, "/*/@EnterpriseCode"));
	}

	@Test
	public void billToCustomerIsAppendedToTheOrder() throws Exception {
		app.answer("SCCSGetCustomerWithOrderMashup", "<Order BillToID=\"CU1\" EnterpriseCode=\"E1\"/>");
		String out = app.mashup("SCCSGetCustomerWithOrderMashup", "<Order OrderHeaderKey=\"1\"/>");
		// The customer list's answer here is its own input.
		assertEquals("CU1", xpath(out, "/Order/Customer/Customer/@CustomerID"));
		assertEquals("E1", xpath(out, "/Order/Customer/Customer/@CallingOrganizationCode"));
	}

	@Test
	public void distinctCriteriaReturnsOnlyTheDistinctList() throws Exception {
		app.answer("SCCSGetDistinctOrderLineCriteriaMashup", "<L><DistinctOrderLineList><D ShipNode=\"N1\"/></DistinctOrderLineList></L>");
		assertEquals("N1", xpath(app.mashup("SCCSGetDistinctOrderLineCriteriaMashup", "<OrderLine/>"), "/DistinctOrderLineList/D/@ShipNode"));
	}

	@Test
	public void smallOrderGroupsAreWrappedAsOnePage() throws Exception {
		app.answer("fulfillmentSummary_getLargeOrderValue", "<Rules RuleSetValue=\"5\"/>");
		app.answer("largeOrder_getCompleteOrderLineList", "<L TotalLineList=\"4\"/>");
		app.answer("SCCSGetExchangeOrderForReturnIfApplicable", "<Order><ShippingGroups><ShippingGroup><OrderLines><OrderLine OrderLineKey=\"L1\"/>"
				+ "</OrderLines></ShippingGroup></ShippingGroups><UnavailableLines><ShippingLines><OrderLine OrderLineKey=\"L4\"/></ShippingLines></UnavailableLines></Order>");
		String out = app.mashup("SCCSGetExchangeOrderForReturnIfApplicable", "<Order OrderHeaderKey=\"1\" EnterpriseCode=\"E\" DocumentType=\"0001\"/>");
		assertEquals("N", xpath(out, "/Order/@IsLargeOrder"));
		assertEquals("L1", xpath(out, "//ShippingGroup/Page[@PageNumber='1']/Output/OrderLines/OrderLine/@OrderLineKey"));
		assertEquals("L4", xpath(out, "/Order/Page/Output/Order/UnavailableLines/ShippingLines/OrderLine/@OrderLineKey"));
		assertEquals("1", xpath(out, "/Order/UnavailableLines/ShippingLines/@Count"));
		assertEquals("0", xpath(out, "//ShippingGroup/Page/@PageSize"));
		try {
			// A signed-in user's page size for order lines.
			app.signIn("<User><Resources><Resource ResourceId=\"ISCCSSYS002\"/></Resources></User>", "");
			out = app.mashup("SCCSGetExchangeOrderForReturnIfApplicable", "<Order OrderHeaderKey=\"1\" EnterpriseCode=\"E\" DocumentType=\"0001\"/>");
			assertEquals("10", xpath(out, "//ShippingGroup/Page/@PageSize"));
		} finally {
			app.newSession();
		}
	}

	@Test
	public void largeOrderGroupsGetQueriesForTheExchangeOrder() throws Exception {
		app.answer("fulfillmentSummary_getLargeOrderValue", "<Rules RuleSetValue=\"5\"/>");
		app.answer("largeOrder_getCompleteOrderLineList", "<L TotalLineList=\"6\"/>");
		app.answer("fsBackorderedPickLines_getCompleteOrderLineListNonPaginated", "<L><OrderLine/></L>");
		app.answer("SCCSGetExchangeOrderForReturnIfApplicable", "<Order OrderHeaderKey=\"EX\"><ShippingGroups><ShippingGroup><PersonInfoShipTo "
				+ "PersonInfoKey=\"P2\"/></ShippingGroup></ShippingGroups><PickupGroups><PickupGroup><Shipnode ShipNode=\"N1\"/></PickupGroup></PickupGroups></Order>");
		String out = app.mashup("SCCSGetExchangeOrderForReturnIfApplicable", "<Order OrderHeaderKey=\"1\"><Order EnterpriseCode=\"E\"/>"
				+ "<ExchangeOrders><ExchangeOrder OrderHeaderKey=\"EX\"/></ExchangeOrders></Order>");
		assertEquals("Y", xpath(out, "/Order/@IsLargeOrder"));
		assertEquals("P2", xpath(out, "//ShippingGroup/Input/OrderLine/@ShipToKey"));
		assertEquals("1", xpath(out, "//ShippingGroup/@NoOfShpGrp"));
		assertEquals("N1", xpath(out, "//PickupGroup/Input/OrderLine[@DeliveryMethod='PICK']/@ShipNode"));
		assertEquals("1300", xpath(out, "/Order/BackOrderedLines/BackOrderedPickupLines/Input/OrderLine/@Status"));
		assertEquals("0", xpath(out, "count(/Order/BackOrderedLines/BackOrderedShippingLines)"));
		assertEquals("0", xpath(out, "count(/Order/UnavailableLines)"));
	}

	@Test
	public void orderIsReservedOnlyBelowTheLargeOrderRule() throws Exception {
		app.answer("SCCSGetLargeOrderRuleValueForReserveOrder", "<Rules RuleSetValue=\"50\"/>");
		app.answer("largeOrder_getCompleteOrderLineList", "<L TotalLineList=\"10\"/>");
		// The reservation's answer is its input: the order key kept from the rule input.
		String out = app.mashup("SCCSGetLargeOrderRuleValueForReserveOrder", "<Rules OrderHeaderKey=\"OH7\"/>");
		assertEquals("OH7", xpath(out, "/OrderLine/@OrderHeaderKey"));
		app.answer("largeOrder_getCompleteOrderLineList", "<L TotalLineList=\"50\"/>");
		assertEquals("", app.mashup("SCCSGetLargeOrderRuleValueForReserveOrder", "<Rules OrderHeaderKey=\"OH7\"/>"));
	}

	@Test
	public void invoiceQueryCoversDerivedOrders() throws Exception {
		app.answer("invoiceList_getOrderList", "<OrderList><Order OrderHeaderKey=\"R1\"/></OrderList>");
		String out = app.mashup("SCCSGetOrderAndReturnInvoiceListMashup", "<OrderInvoice OrderHeaderKey=\"OH1\"/>");
		assertEquals("OH1", xpath(out, "/OrderInvoice/ComplexQuery/Or/Exp/@Value"));
		assertEquals("R1", xpath(out, "//Or/And/Exp[@Name='OrderHeaderKey']/@Value"));
		assertEquals("OH1", xpath(out, "//Or/And/Exp[@Name='DerivedFromOrderHeaderKey']/@Value"));
	}

	@Test
	public void billToAddressCarriesKeyAndModificationFlag() throws Exception {
		app.answer("SCCSGetOrderBillToAddressesMashup", "<Order EnterpriseCode=\"E1\" BillToKey=\"B1\"><Modifications><Modification "
				+ "ModificationType=\"BILLTO\" ModificationAllowed=\"Y\"/></Modifications></Order>");
		app.answer("getOrderBillToMashup_getPersonInfoList", "<L><PersonInfo FirstName=\"Ann\"/></L>");
		String out = app.mashup("SCCSGetOrderBillToAddressesMashup", "<Order OrderHeaderKey=\"1\"/>");
		assertEquals("B1", xpath(out, "/PersonInfoList/@OrderBillToKey"));
		assertEquals("B1Y", xpath(out, "/PersonInfoList/PersonInfo[@FirstName='Ann']/@OriginalKey") + xpath(out, "//PersonInfo/@ModificationAllowed"));
	}

	@Test
	public void firstExchangeOrderGetsItsDetails() throws Exception {
		app.answer("SCCSGetOrderDetailsForCancelOrder", "<Order><ExchangeOrders><ExchangeOrder OrderHeaderKey=\"EX1\"/><ExchangeOrder "
				+ "OrderHeaderKey=\"EX2\"/></ExchangeOrders></Order>");
		app.answer("cancelOrder_getExchangeOrderDetails", "<Order OrderNo=\"X-1\"><OrderLines><OrderLine/></OrderLines></Order>");
		String out = app.mashup("SCCSGetOrderDetailsForCancelOrder", "<Order OrderHeaderKey=\"1\"/>");
		assertEquals("X-1", xpath(out, "//ExchangeOrder[@OrderHeaderKey='EX1']/@OrderNo"));
		assertEquals("1", xpath(out, "count(//ExchangeOrder[@OrderHeaderKey='EX1']/OrderLines/OrderLine)"));
		assertEquals("", xpath(out, "//ExchangeOrder[@OrderHeaderKey='EX2']/@OrderNo"));
	}

	@Test
	public void discountHeaderChargesTurnNegative() throws Exception {
		app.answer("SCCSGetOrderDetailsForPricingSummaryMashup", "<Order><HeaderCharges><HeaderCharge ChargeCategory=\"DISC\" ChargeAmount=\"5.00\"/>"
				+ "<HeaderCharge ChargeCategory=\"SHIP\" ChargeAmount=\"7.00\"/></HeaderCharges></Order>");
		app.answer("dataprovider_getChargeCategoryList", "<L><ChargeCategory ChargeCategory=\"DISC\" IsDiscount=\"Y\"/></L>");
		String out = app.mashup("SCCSGetOrderDetailsForPricingSummaryMashup", "<Order OrderHeaderKey=\"1\"/>");
		assertEquals("-5.0", xpath(out, "//HeaderCharge[@ChargeCategory='DISC']/@ChargeAmount"));
		assertEquals("7.00", xpath(out, "//HeaderCharge[@ChargeCategory='SHIP']/@ChargeAmount"));
	}

	@Test
	public void holdResolutionListIsSummarized() throws Exception {
		app.answer("common_getOrderList", "<OrderList><Order OrderHeaderKey=\"OH1\" EnterpriseCode=\"E\" DocumentType=\"0001\"/></OrderList>");
		app.answer("SCCSGetOrderHoldResolutionListMashup", "<OrderHoldTypes><OrderHoldType OrderHeaderKey=\"OH1\" Enabled=\"N\"><OrderLine OrderLineKey=\"L1\"/></OrderHoldType>"
				+ "<OrderHoldType OrderHeaderKey=\"OH1\" Enabled=\"Y\"/></OrderHoldTypes>");
		app.answer("resolveHolds_getCompleteOrderDetails", "<Order><Modifications><Modification ModificationAllowed=\"Y\"/></Modifications></Order>");
		String page = "<Page PageNumber=\"1\" PageSize=\"10\" OrderHeaderKey=\"OH1\" OrderNo=\"SO1\"><API><Input><OrderHoldType/></Input></API></Page>";
		String out = app.mashup("SCCSGetOrderHoldResolutionListMashup", page);
		assertEquals("SO1", xpath(out, "/Page/@OrderNo"));
		String holds = "/Page/Output/OrderHoldTypes/@";
		assertEquals("1 Y Y Y N", xpath(out, holds + "NoOfLineHolds") + " " + xpath(out, holds + "LineDisabled") + " " + xpath(out, holds + "HasEnabledHold")
				+ " " + xpath(out, holds + "HeaderModificationAllowed") + " " + xpath(out, holds + "CanShowViewAlert"));
		try {
			app.signIn("<User><Resources><Resource ResourceId=\"ISCCSSYS002\"/><Resource ResourceId=\"ISCALRT0001\"/></Resources></User>", "");
			assertEquals("Y", xpath(app.mashup("SCCSGetOrderHoldResolutionListMashup", page), holds + "CanShowViewAlert"));
		} finally {
			app.newSession();
		}
	}

	@Test
	public void holdTypesAreThoseTheUsersGroupsMayApply() throws Exception {
		try {
			app.signIn("<User><Resources><Resource ResourceId=\"ISCCSSYS002\"/></Resources><UserGroupLists><UserGroupList><UserGroup UsergroupId=\"SUP\"/>"
					+ "</UserGroupList></UserGroupLists></User>", "");
			app.answer("SCCSGetOrderHoldTypeListMashup", "<L><HoldType HoldType=\"OPEN\"/><HoldType HoldType=\"RES\"><HoldTypeUserGroupList>"
					+ "<HoldTypeUserGroup Permission=\"RESOLVE\"/></HoldTypeUserGroupList></HoldType><HoldType HoldType=\"OK\"><HoldTypeUserGroupList>"
					+ "<HoldTypeUserGroup Permission=\"RESOLVE\" UsergroupId=\"X\"/><HoldTypeUserGroup Permission=\"APPLY\" UsergroupId=\"SUP\"/>"
					+ "</HoldTypeUserGroupList></HoldType><HoldType HoldType=\"NO\"><HoldTypeUserGroupList><HoldTypeUserGroup Permission=\"APPLY\" "
					+ "UsergroupId=\"X\"/><HoldTypeUserGroup Permission=\"RESOLVE\" UsergroupId=\"SUP\"/></HoldTypeUserGroupList></HoldType></L>");
			String out = app.mashup("SCCSGetOrderHoldTypeListMashup", "<HoldType/>");
			assertEquals("OPEN RES OK", xpath(out, "/HoldTypeList/HoldType[1]/@HoldType") + " " + xpath(out, "/HoldTypeList/HoldType[2]/@HoldType")
					+ " " + xpath(out, "/HoldTypeList/HoldType[3]/@HoldType"));
			assertEquals("3", xpath(out, "count(/HoldTypeList/HoldType)"));
		} finally {
			app.newSession();
		}
	}

	@Test
	public void returnOrderIsNestedUnderItsExchangeAndDefaultPaymentIsCaptured() throws Exception {
		app.answer("SCCSGetOrderReturnExhangeDetails", "<Order OrderHeaderKey=\"RET\" DocumentType=\"0003\"><ExchangeOrders><ExchangeOrder "
				+ "OrderHeaderKey=\"EX\"/></ExchangeOrders></Order>");
		app.answer("paymentConfirmation_getCompleteOrderDetailsReturnExchange", "<Order OrderHeaderKey=\"EX\" DocumentType=\"0001\"><PaymentMethods>"
				+ "<PaymentMethod IsCustomer=\"Y\" IsDefaultMethod=\"Y\" PaymentType=\"CHECK\" PaymentTypeGroup=\"OTHER\" PaymentReference2=\"40\"/>"
				+ "</PaymentMethods><ChargeTransactionDetails RemainingAmountToAuth=\"40\"/></Order>");
		// The capture payment's answer is its input, so the payment methods show what was sent.
		String out = app.mashup("SCCSGetOrderReturnExhangeDetails", "<Order OrderHeaderKey=\"RET\"/>");
		assertEquals("EX", xpath(out, "/Order/@OrderHeaderKey"));
		assertEquals("RET", xpath(out, "/Order/Return/Order/@OrderHeaderKey"));
		String pm = "/Order/PaymentMethods/PaymentMethod/@";
		assertEquals("40 Y Manage ", xpath(out, pm + "RequestedAmount") + " " + xpath(out, pm + "IsCorrection") + " " + xpath(out, pm + "Operation")
				+ " " + xpath(out, pm + "IsCustomer"));
	}

	@Test
	public void exchangeOrderGetsItsReturnOrderAndCustomerMethodsAreDropped() throws Exception {
		app.answer("SCCSGetOrderReturnExhangeDetails", "<Order OrderHeaderKey=\"EX\" DocumentType=\"0001\" ExchangeType=\"REGULAR\"><ReturnOrdersForExchange>"
				+ "<ReturnOrderForExchange OrderHeaderKey=\"RET\"/></ReturnOrdersForExchange><PaymentMethods><PaymentMethod PaymentKey=\"O\"/>"
				+ "<PaymentMethod PaymentKey=\"C\" IsCustomer=\"Y\"/></PaymentMethods></Order>");
		app.answer("paymentConfirmation_getCompleteOrderDetailsReturnExchange", "<Order OrderHeaderKey=\"RET\" DocumentType=\"0003\"/>");
		String out = app.mashup("SCCSGetOrderReturnExhangeDetails", "<Order OrderHeaderKey=\"EX\"/>");
		assertEquals("RET", xpath(out, "/Order/Return/Order/@OrderHeaderKey"));
		assertEquals("O", xpath(out, "/Order/PaymentMethods/PaymentMethod/@PaymentKey"));
		assertEquals("1", xpath(out, "count(/Order/PaymentMethods/PaymentMethod)"));
	}

	@Test
	public void shipToAddressesAreDistinctWithTheFirstFlag() throws Exception {
		app.answer("SCCSGetOrderShipToAddressesMashup", "<Order ShipToKey=\"S1\"><Modifications><Modification ModificationType=\"SHIPTO\" "
				+ "ModificationAllowed=\"Y\"/></Modifications></Order>");
		app.answer("getOrderShipToMashup_getCompleteOrderLineList", "<L><OrderLine/><OrderLine ShipToKey=\"S2\"/><OrderLine ShipToKey=\"S2\">"
				+ "<Modifications><Modification ModificationType=\"SHIPTO\" ModificationAllowed=\"Y\"/></Modifications></OrderLine></L>");
		app.answer("getOrderShipToMashup_getPersonInfoList", "<L><PersonInfo FirstName=\"Bo\"/></L>");
		String out = app.mashup("SCCSGetOrderShipToAddressesMashup", "<Order OrderHeaderKey=\"1\"/>");
		assertEquals("2", xpath(out, "count(/PersonInfoList/PersonInfo)"));
		assertEquals("Y", xpath(out, "//PersonInfo[@OriginalKey='S1']/@ModificationAllowed"));
		assertEquals("N", xpath(out, "//PersonInfo[@OriginalKey='S2']/@ModificationAllowed"));
	}

	private static final String PROMISE = "<Promise><SuggestedOption><Option FirstDate=\"2030-01-10\" LastDate=\"2030-01-12\"><PromiseServiceLines>"
			+ "<PromiseServiceLine RequiredQty=\"2\"><Slots TimeZone=\"America/New_York\"><Slot StartTime=\"13:00:00\" EndTime=\"17:00:00\">"
			+ "<AvailableDates><AvailableDate Date=\"2030-01-10\" CapacityAvailable=\"Y\" RegionServiced=\"Y\"/><AvailableDate Date=\"2030-01-11\" "
			+ "CapacityAvailable=\"N\" RegionServiced=\"Y\"/><AvailableDate Date=\"2030-01-25\" CapacityAvailable=\"Y\" RegionServiced=\"Y\"/>"
			+ "</AvailableDates></Slot></Slots></PromiseServiceLine></PromiseServiceLines></Option></SuggestedOption></Promise>";

	@Test
	public void appointmentsAreTheBookableSlotsWithinTheRuleWindow() throws Exception {
		app.answer("workOrder_getDaysForShowingAppt", "<Rules RuleSetValue=\"14\"/>");
		app.answer("SCCSGetWorkOrderAppointmentOptionsMashup", PROMISE);
		// No requested date: today's date moves up to the suggested first date.
		String out = app.mashup("SCCSGetWorkOrderAppointmentOptionsMashup", "<Promise EnterpriseCode=\"E1\"/>");
		assertEquals("2030-01-10", xpath(out, "/Appointments/@FirstAvlDate"));
		assertEquals("1", xpath(out, "count(/Appointments/Appointment)"));
		String a = "/Appointments/Appointment/@";
		assertEquals("0 2030-01-10 2030-01-10T18:00:00", xpath(out, a + "SlotId") + " " + xpath(out, a + "Date") + " " + xpath(out, a + "ApptStart"));
		assertTrue(out, xpath(out, a + "FormattedAppt").endsWith(" 01:00 PM - 05:00 PM"));
	}

	@Test
	public void unavailableQuantityGivesNoAppointments() throws Exception {
		app.answer("workOrder_getDaysForShowingAppt", "<Rules RuleSetValue=\"14\"/>");
		app.answer("SCCSGetWorkOrderAppointmentOptionsMashup", "<Promise><SuggestedOption><Option FirstDate=\"2030-01-10\" HasAnyUnavailableQty=\"Y\">"
				+ "<PromiseLines><PromiseLine><Assignments><Assignment EmptyAssignmentReason=\"NOT_ENOUGH_PRODUCT_CHOICES\"/></Assignments></PromiseLine>"
				+ "</PromiseLines></Option></SuggestedOption></Promise>");
		String out = app.mashup("SCCSGetWorkOrderAppointmentOptionsMashup", "<Promise><Overrides ReqDeliveryDate=\"2030-01-01\"/></Promise>");
		assertEquals("2030-01-01 Y Y 0", xpath(out, "/Appointments/@FirstAvlDate") + " " + xpath(out, "/Appointments/@HasAnyUnavailableQty") + " "
				+ xpath(out, "/Appointments/@InventoryNotAvl") + " " + xpath(out, "count(//Appointment)"));
	}

	@Test
	public void workOrderListShowsLocalDatesAndFlags() throws Exception {
		app.answer("SCCSGetWorkOrderList", "<WorkOrders><WorkOrder PromisedApptStartDate=\"2030-01-10T14:00:00\" PromisedApptEndDate=\"2030-01-10T17:00:00\" "
				+ "Timezone=\"America/New_York\"><WorkOrderAppointments><A ApptSeq=\"1\"/><A ApptSeq=\"2\"/></WorkOrderAppointments><AllowedModifications>"
				+ "<AllowedModification ModificationType=\"CHANGE_APPOINTMENT\" ThroughOverride=\"Y\"/></AllowedModifications></WorkOrder></WorkOrders>");
		String out = app.mashup("SCCSGetWorkOrderList", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><WorkOrder/></Input></API></Page>");
		String w = "//WorkOrder/@";
		assertEquals("2030-01-10T09:00:00 Y N 0", xpath(out, w + "FormattedStartDate") + " " + xpath(out, w + "HasAppointment") + " "
				+ xpath(out, w + "ModificationsAllowed") + " " + xpath(out, "count(//AllowedModifications)"));
		assertEquals("2", xpath(out, "//WorkOrderAppointments/A[1]/@ApptSeq"));
		// Without an answer the API input comes back: the exchange order's key replaced the order's.
		app.clearAnswers();
		out = app.mashup("SCCSGetWorkOrderList", "<Page PageNumber=\"1\" PageSize=\"10\"><ExchangeOrders><ExchangeOrder OrderHeaderKey=\"EX\"/>"
				+ "</ExchangeOrders><API><Input><WorkOrder OrderHeaderKey=\"1\"/></Input></API></Page>");
		assertEquals("EX", xpath(out, "/Page/Output/WorkOrder/@OrderHeaderKey"));
	}

	@Test
	public void giftLinesDropShipTogetherComponentsAndGetChargeTypes() throws Exception {
		String out = app.mashup("SCCSGiftOptionsLinesMashup", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><L><OrderLine OrderLineKey=\"P\" "
				+ "IsBundleParent=\"Y\"><ItemDetails><PrimaryInformation BundleFulfillmentMode=\"01\"/></ItemDetails><LineCharges><LineCharge "
				+ "ChargePerUnit=\"2.5\"/></LineCharges></OrderLine><OrderLine OrderLineKey=\"C1\" IsBundleParent=\"N\"><BundleParentLine OrderLineKey=\"P\"/>"
				+ "</OrderLine><OrderLine OrderLineKey=\"C2\" IsBundleParent=\"N\"/></L></Input></API></Page>");
		assertEquals("P C2", xpath(out, "//L/OrderLine[1]/@OrderLineKey") + " " + xpath(out, "//L/OrderLine[2]/@OrderLineKey"));
		assertEquals("2", xpath(out, "count(//L/OrderLine)"));
		assertEquals("CPU 2.5", xpath(out, "//LineCharge/@ChargeType") + " " + xpath(out, "//LineCharge/@ChargeAmount"));
	}

	@Test
	public void giftSaveTagsInstructionsAndClearsGiftDataForGiftFlagN() throws Exception {
		String out = app.mashup("SCCSGiftOptionsLinesUpdateOrderMashup", "<Order><OrderLines><OrderLine OrderLineKey=\"L1\"><Instructions><Instruction "
				+ "InstructionText=\"Hi\"/></Instructions></OrderLine><OrderLine OrderLineKey=\"L2\" GiftFlag=\"N\"><PersonInfoMarkFor/><Instructions>"
				+ "<Instruction InstructionText=\"Bye\"/></Instructions></OrderLine></OrderLines></Order>");
		assertEquals("GIFT", xpath(out, "//OrderLine[@OrderLineKey='L1']//Instruction/@InstructionType"));
		assertEquals("", xpath(out, "//OrderLine[@OrderLineKey='L1']//Instruction/@Action"));
		String l2 = "//OrderLine[@OrderLineKey='L2']";
		assertEquals("N| |REMOVE|0", xpath(out, l2 + "/@GiftWrap") + "|" + xpath(out, l2 + "/@MarkForKey") + "|" + xpath(out, l2 + "//Instruction/@Action")
				+ "|" + xpath(out, "count(" + l2 + "/PersonInfoMarkFor)"));
	}

	@Test
	public void giftLinePageKeepsOnlyTheTemplatesInstructionType() throws Exception {
		app.answer("SCCSGiftOtionsGetOrderLineListPaginatedMashup", "<L><OrderLine><Instructions><Instruction InstructionType=\"GIFT\"/><Instruction "
				+ "InstructionType=\"SHIP\"/><Instruction InstructionType=\"PACK\"/></Instructions></OrderLine></L>");
		String out = app.mashup("SCCSGiftOtionsGetOrderLineListPaginatedMashup", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><OrderLine/></Input></API></Page>");
		assertEquals("1 GIFT", xpath(out, "count(//Instruction)") + " " + xpath(out, "//Instruction/@InstructionType"));
	}

	@Test
	public void headerChargesBecomeLineChargesOfOneLine() throws Exception {
		String out = app.mashup("SCCSHeaderchargesChangeOrder", "<Order><Notes><Note NoteText=\"fee\"/></Notes><HeaderCharges OrderLineKey=\"L1\">"
				+ "<HeaderCharge ChargeType=\"CPL\" ChargeAmount=\"5\" ChargeCategory=\"SHIP\"/><HeaderCharge ChargeType=\"CPU\" ChargeAmount=\"1.5\"/>"
				+ "<HeaderCharge ChargeType=\"CPU\"/></HeaderCharges></Order>");
		String l = "/Order/OrderLines/OrderLine[@OrderLineKey='L1']";
		assertEquals("5 0 SHIP", xpath(out, l + "/LineCharges/LineCharge[1]/@ChargePerLine") + " " + xpath(out, l + "/LineCharges/LineCharge[1]/@ChargePerUnit")
				+ " " + xpath(out, l + "/LineCharges/LineCharge[1]/@ChargeCategory"));
		assertEquals("1.5 0", xpath(out, l + "/LineCharges/LineCharge[2]/@ChargePerUnit") + " " + xpath(out, l + "/LineCharges/LineCharge[2]/@ChargePerLine"));
		assertEquals("YCD_ADD_MODIFY_CHARGES", xpath(out, l + "/Notes/Note/@ReasonCode"));
		assertEquals("2 0", xpath(out, "count(//LineCharge)") + " " + xpath(out, "count(/Order/HeaderCharges|/Order/Notes)"));
	}

	@Test
	public void headerHoldsGoOnEveryLine() throws Exception {
		String out = app.mashup("SCCSHoldsChangeOrderMashup", "<Order><OrderHoldTypes><OrderHoldType HoldType=\"H1\"/></OrderHoldTypes><OrderLines>"
				+ "<OrderLine OrderLineKey=\"L1\"><OrderLineTranQuantity/></OrderLine><OrderLine OrderLineKey=\"L2\"/></OrderLines></Order>");
		assertEquals("2 0 0", xpath(out, "count(//OrderLine/OrderHoldTypes/OrderHoldType[@HoldType='H1'])") + " " + xpath(out, "count(/Order/OrderHoldTypes)")
				+ " " + xpath(out, "count(//OrderLineTranQuantity)"));
	}
}
