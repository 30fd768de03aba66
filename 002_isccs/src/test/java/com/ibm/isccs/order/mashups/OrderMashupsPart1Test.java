package com.ibm.isccs.order.mashups;

import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.isccs.testing.TestApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Order mashups, part 1: add items, order search, holds, cancel, payment, create, appeasement. */
public class OrderMashupsPart1Test {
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

	static String page(String input) {
		return "<Page PageNumber=\"1\" PageSize=\"10\"><API Name=\"getCompleteOrderLineList\"><Input>" + input
				+ "</Input></API></Page>";
	}

	@Test
	public void bundleComponentLinesQueryParentAndComponentsAndLabelOrDropParent() throws Exception {
		String in = app.mashup("SCCSAddItemsGetBundleComponentLinesMashup", "<OrderLine OrderHeaderKey=\"OH1\" BundleParentOrderLineKey=\"P1\"/>");
		assertEquals("", xpath(in, "/OrderLine/@BundleParentOrderLineKey"));
		assertEquals("P1", xpath(in, "//Or/Exp[@Name='BundleParentOrderLineKey']/@Value"));
		assertEquals("P1", xpath(in, "//Or/Exp[@Name='OrderLineKey']/@Value"));
		app.answer("SCCSAddItemsGetBundleComponentLinesMashup", "<OrderLineList>"
				+ "<OrderLine OrderLineKey=\"P1\" IsBundleParent=\"Y\"><ItemDetails><PrimaryInformation BundlePricingStrategy=\"ALL\"/></ItemDetails></OrderLine>"
				+ "<OrderLine OrderLineKey=\"C1\" IsBundleParent=\"N\"/>"
				+ "<OrderLine OrderLineKey=\"P2\" IsBundleParent=\"Y\"><ItemDetails><PrimaryInformation BundlePricingStrategy=\"COMP\"/></ItemDetails></OrderLine></OrderLineList>");
		String out = app.mashup("SCCSAddItemsGetBundleComponentLinesMashup", "<OrderLine OrderHeaderKey=\"OH1\"/>");
		assertEquals("Bundle Parent", xpath(out, "//OrderLine[@OrderLineKey='P1']//@ExtendedDisplayDescription"));
		assertEquals("2", xpath(out, "count(//OrderLine)"));
		assertEquals("0", xpath(out, "count(//OrderLine[@OrderLineKey='P2'])"));
	}

	@Test
	public void completeItemListAddsSubstitutionsAndVariationsForOneItem() throws Exception {
		app.answer("SCCSAddItemsGetCompleteItemList", "<ItemList CallingOrganizationCode=\"ORG\"><Item ItemID=\"M1\" UnitOfMeasure=\"EACH\" IsItemSuperseded=\"Y\" HasVisibleAssociations=\"Y\">"
				+ "<PrimaryInformation IsModelItem=\"Y\" IsSubOnOrderAllowed=\"N\"/></Item></ItemList>");
		app.answer("relatedItemsFirstAssociationType_getCompleteItemList", "<ItemList><Item ItemID=\"M1\"><AssociationTypeList><AssociationType Type=\"Substitutions\"/></AssociationTypeList></Item></ItemList>");
		app.answer("relatedItemsAssociationType_getCompleteItemList", "<ItemList><Item><AssociationTypeList><AssociationType Type=\"CrossSell\"/></AssociationTypeList></Item></ItemList>");
		String out = app.mashup("SCCSAddItemsGetCompleteItemList", "<Item ItemID=\"M1\" Currency=\"USD\"><CustomerInformation CustomerID=\"C9\"/></Item>");
		assertEquals("Substitutions", xpath(out, "//Item[@ItemID='M1']/AssociationTypeList/AssociationType/@Type"));
		assertEquals("1", xpath(out, "count(//AssociationType)"));
		// The variation lookup is echoed by the backend: it selects by the model and carries the request's data.
		assertEquals("M1", xpath(out, "/ItemList/VariationList/Item/ClassificationCodes/@Model"));
		assertEquals("USD", xpath(out, "/ItemList/VariationList/Item/@Currency"));
		assertEquals("C9", xpath(out, "/ItemList/VariationList/Item/CustomerInformation/@CustomerID"));
		assertEquals("EACH", xpath(out, "/ItemList/VariationList/Item/PrimaryInformation/@ModelItemUnitOfMeasure"));
	}

	@Test
	public void fulfillmentOptionsSortAssignmentsAndRollUpShipIndependentBundle() throws Exception {
		app.answer("SCCSAddItemsGetFulfillmentOptionsForLines", "<Promise><PromiseLines>"
				+ "<PromiseLine IsBundleParent=\"Y\"><Options><Option IsUnavailable=\"Y\" HasAnyUnavailableQty=\"Y\"><Assignments><Assignment ShipDate=\"2026-01-01T00:00:00+00:00\"/></Assignments></Option></Options></PromiseLine>"
				+ "<PromiseLine IsBundleParent=\"N\"><Options><Option IsUnavailable=\"N\"><Assignments><Assignment ShipDate=\"2026-01-05T00:00:00+00:00\"/><Assignment ShipDate=\"2026-01-03T00:00:00+00:00\"/></Assignments></Option></Options></PromiseLine>"
				+ "<PromiseLine IsBundleParent=\"N\"><Options><Option IsUnavailable=\"N\"><Assignments><Assignment ShipDate=\"2026-01-04T00:00:00+00:00\"/></Assignments></Option></Options></PromiseLine>"
				+ "</PromiseLines></Promise>");
		String out = app.mashup("SCCSAddItemsGetFulfillmentOptionsForLines", "<Promise BundleFulfillmentMode=\"00\"/>");
		assertEquals("2026-01-03T00:00:00+00:00", xpath(out, "//PromiseLine[2]//Assignment[1]/@ShipDate"));
		assertEquals("N", xpath(out, "//PromiseLine[1]//Option/@IsUnavailable"));
		assertEquals("N", xpath(out, "//PromiseLine[1]//Option/@HasAnyUnavailableQty"));
		assertEquals("2026-01-04T00:00:00+00:00", xpath(out, "//PromiseLine[1]//Assignment/@ShipDate"));
		// Any other mode leaves the bundle parent as the backend gave it.
		out = app.mashup("SCCSAddItemsGetFulfillmentOptionsForLines", "<Promise BundleFulfillmentMode=\"01\"/>");
		assertEquals("Y", xpath(out, "//PromiseLine[1]//Option/@IsUnavailable"));
	}

	@Test
	public void addItemsOrderDetailsAndExchangeInputsPassAGivenInputOn() throws Exception {
		String in = "<Order OrderHeaderKey=\"OH1\"><ExchangeOrders><ExchangeOrder OrderHeaderKey=\"X1\" DocumentType=\"0001\"/></ExchangeOrders></Order>";
		assertEquals("OH1", xpath(app.mashup("SCCSAddItemsOrderDetailsMashup", in), "/Order/@OrderHeaderKey"));
		assertEquals("OH1", xpath(app.mashup("SCCSAddSpecificDocumentType?IsExchangeFlow=Y", in), "/Order/@OrderHeaderKey"));
		assertEquals("OH1", xpath(app.mashup("SCCSCheckForExchangeOrder?IsExchangeFlow=Y", in), "/Order/@OrderHeaderKey"));
		// With no mashup input each builds the Order from the controller input's exchange order.
		String exchange = "<Order><ExchangeOrders><ExchangeOrder OrderHeaderKey=\"X1\"><PriceInfo TotalAmount=\"5\" Currency=\"USD\"/></ExchangeOrder></ExchangeOrders></Order>";
		String out = app.mashup("SCCSAddItemsOrderDetailsMashup?mashupInput=", exchange);
		assertEquals("X1 USD ", xpath(out, "/Order/@OrderHeaderKey") + " " + xpath(out, "/Order/PriceInfo/@Currency") + " " + xpath(out, "/Order/PriceInfo/@TotalAmount"));
		assertEquals("X1", xpath(app.mashup("SCCSCheckForExchangeOrder?IsExchangeFlow=Y&mashupInput=", exchange), "/Order/@OrderHeaderKey"));
		// With no input at all each builds an empty Order.
		assertEquals("0", xpath(app.mashup("SCCSCheckForExchangeOrder?IsExchangeFlow=Y", ""), "count(/Order/@*[name()!='DisplayStatus'])"));
	}

	@Test
	public void updateOrderCleansLinesAndFlagsValidationErrors() throws Exception {
		String in = app.mashup("SCCSAddItemsUpdateOrderMashup", "<Order OrderHeaderKey=\"OH1\" UIOperation=\"save\"><OrderLines>"
				+ "<OrderLine OrderLineKey=\"L1\" OverrideMinMaxQty=\"Y\" newLine=\"Y\" Errors=\"x\"><LinePriceInfo DisplayUnitPrice=\"9.5\" UnitPrice=\"10\" IsPriceOverridenInPreview=\"Y\"/>"
				+ "<Errors/><ItemDetails/><LineOverallTotals/></OrderLine></OrderLines></Order>");
		assertEquals("", xpath(in, "/Order/@UIOperation"));
		assertEquals("9.5", xpath(in, "//LinePriceInfo/@UnitPrice"));
		assertEquals("Y", xpath(in, "//LinePriceInfo/@IsPriceLocked"));
		assertEquals("Y", xpath(in, "//OrderLine/OrderOverride/@QuantityLimitOverridden"));
		assertEquals("0", xpath(in, "count(//OrderLine/@*[name()!='OrderLineKey'] | //OrderLine/Errors | //ItemDetails | //LineOverallTotals | //@DisplayUnitPrice)"));
		app.answer("SCCSAddItemsUpdateOrderMashup", "<Order OrderHeaderKey=\"OH1\" EnterpriseCode=\"E\" DocumentType=\"0001\"/>");
		app.answer("additems_validateItemForOrdering", "<Order><OrderLines><OrderLine><Errors/></OrderLine><OrderLine><Errors><Error ErrorCode=\"E1\"/></Errors></OrderLine></OrderLines></Order>");
		assertEquals("true", xpath(app.mashup("SCCSAddItemsUpdateOrderMashup", "<Order UIOperation=\"save\"/>"), "/Order/@OrderValidationErrorPresent"));
		// The update button skips validation: the flag is not set at all.
		assertEquals("", xpath(app.mashup("SCCSAddItemsUpdateOrderMashup", "<Order UIOperation=\"updateButtonClick\"/>"), "/Order/@OrderValidationErrorPresent"));
	}

	@Test
	public void updateOrderOnSaveMovesDisplayPriceAndOverride() throws Exception {
		String in = app.mashup("SCCSAddItemsUpdateOrderMashupOnSave", "<Order OrderHeaderKey=\"OH1\"><OrderLines>"
				+ "<OrderLine OrderLineKey=\"L1\" OverrideMinMaxQty=\"Y\" ShipnodeFullDescription=\"d\"><LinePriceInfo DisplayUnitPrice=\"9.5\" UnitPrice=\"10\"/><Errors/></OrderLine>"
				+ "<OrderLine OrderLineKey=\"L2\" OverrideMinMaxQty=\"N\"><LinePriceInfo DisplayUnitPrice=\"\" UnitPrice=\"7\"/></OrderLine></OrderLines></Order>");
		assertEquals("9.5", xpath(in, "//OrderLine[@OrderLineKey='L1']/LinePriceInfo/@UnitPrice"));
		assertEquals("Y", xpath(in, "//OrderLine[@OrderLineKey='L1']/OrderOverride/@QuantityLimitOverridden"));
		assertEquals("7", xpath(in, "//OrderLine[@OrderLineKey='L2']/LinePriceInfo/@UnitPrice"));
		assertEquals("0", xpath(in, "count(//OrderLine[@OrderLineKey='L2']/OrderOverride | //Errors | //@OverrideMinMaxQty | //@ShipnodeFullDescription)"));
	}

	@Test
	public void salesOrderSearchSetsDocumentTypeAndMovesLineHoldFilter() throws Exception {
		app.answerDocumentTypes();
		app.answer("orderSearch_getHoldTypeList", "<HoldTypeList><HoldType HoldType=\"H_ORDER\" HoldLevel=\"ORDER\"/><HoldType HoldType=\"H_LINE\" HoldLevel=\"ORDER_LINE\"/></HoldTypeList>");
		String in = app.mashup("SCCSAddSalesOrderDocumentTypeMashup", "<Order EnterpriseCode=\"E\"><OrderHoldType HoldType=\"H_LINE\"/><OrderBy><Attribute Name=\"OrderDate-Y\"/></OrderBy></Order>");
		assertEquals("0001", xpath(in, "/Order/@DocumentType"));
		assertEquals("0", xpath(in, "count(/Order/OrderHoldType)"));
		assertEquals("1300", xpath(in, "/Order/OrderLine/OrderHoldType[@HoldType='H_LINE']/@Status"));
		assertEquals("NE", xpath(in, "/Order/OrderLine/OrderHoldType/@StatusQryType"));
		assertEquals("Y", xpath(in, "//OrderBy/Attribute[@Name='OrderDate']/@Desc"));
		in = app.mashup("SCCSAddSalesOrderDocumentTypeMashup", "<Order EnterpriseCode=\"E\"><OrderHoldType HoldType=\"H_ORDER\"/></Order>");
		assertEquals("1300", xpath(in, "/Order/OrderHoldType/@Status"));
		assertEquals("0", xpath(in, "count(//OrderLine)"));
		// The portlet drops the document type when an order number is searched.
		assertEquals("", xpath(app.mashup("SCCSAddSalesOrderDocumentTypePortletMashup", "<Order EnterpriseCode=\"E\" OrderNo=\"100\"/>"), "/Order/@DocumentType"));
		assertEquals("0001", xpath(app.mashup("SCCSAddSalesOrderDocumentTypePortletMashup", "<Order EnterpriseCode=\"E\"/>"), "/Order/@DocumentType"));
	}

	@Test
	public void applyHoldCopiesModificationAllowedToOrderAndLines() throws Exception {
		String out = app.mashup("SCCSApplyHoldGetCompleteOrderDetails", "<Order OrderHeaderKey=\"1\"><Modifications>"
				+ "<Modification ModificationAllowed=\"N\"/><Modification ModificationAllowed=\"Y\"/></Modifications></Order>");
		assertEquals("Y", xpath(out, "/Order/@ModificationAllowed"));
		app.answer("SCCSApplyHoldsGetCompleteOrderLineDetails", "<OrderLineList><OrderLine OrderLineKey=\"L1\"><Modifications><Modification ModificationAllowed=\"N\"/></Modifications></OrderLine>"
				+ "<OrderLine OrderLineKey=\"L2\"/></OrderLineList>");
		out = app.mashup("SCCSApplyHoldsGetCompleteOrderLineDetails", page("<OrderLine OrderHeaderKey=\"OH1\"/>"));
		assertEquals("N", xpath(out, "/Page/Output/OrderLineList/OrderLine[@OrderLineKey='L1']/@ModificationAllowed"));
		assertEquals("", xpath(out, "//OrderLine[@OrderLineKey='L2']/@ModificationAllowed"));
	}

	@Test
	public void cancelLineListIsScopedToTheExchangeOrderOnlyInExchangeFlow() throws Exception {
		String in = "<Page PageNumber=\"1\" PageSize=\"10\"><API Name=\"getCompleteOrderLineList\"><Input><OrderLine><Order/></OrderLine></Input></API>"
				+ "<ExchangeOrders><ExchangeOrder OrderHeaderKey=\"X1\" OrderNo=\"EX1\"/></ExchangeOrders></Page>";
		String out = app.mashup("SCCSCancelOrderLineListPaginatedMashup?IsExchangeFlow=Y", in);
		assertEquals("X1", xpath(out, "/Page/Output/OrderLine/@OrderHeaderKey"));
		assertEquals("EX1", xpath(out, "/Page/Output/OrderLine/Order/@OrderNo"));
		out = app.mashup("SCCSCancelOrderLineListPaginatedMashup", in);
		assertEquals("", xpath(out, "/Page/Output/OrderLine/@OrderHeaderKey"));
	}

	@Test
	public void cancelOrderProcessesOnlyReturnOrders() throws Exception {
		app.answer("createReturn_processReturnOrder", "<Errors><Error ErrorCode=\"PRO\" ErrorDescription=\"processReturnOrder called\"/></Errors>");
		assertEquals("S1", xpath(app.mashup("SCCSCancelOrderMashup", "<Order OrderHeaderKey=\"S1\" DocumentType=\"0001\"/>"), "/Order/@OrderHeaderKey"));
		assertTrue(app.post("/mashup/SCCSCancelOrderMashup", "<Order OrderHeaderKey=\"R1\" DocumentType=\"0003\"/>").body().contains("processReturnOrder called"));
	}

	@Test
	public void capturePaymentMergesExpiryAndDropsMaskedFields() throws Exception {
		String in = app.mashup("SCCSCapturePaymentMashup", "<CapturePayment OrderHeaderKey=\"OH1\"><PaymentMethods><PaymentMethod PaymentKey=\"P1\" CreditCardExpMonth=\"06\" CreditCardExpYear=\"2027\" "
				+ "CreditCardName=\"*******\" FirstName=\"Al\" OrganizationCode=\"O\" SellerOrganizationCode=\"S\"/></PaymentMethods></CapturePayment>");
		assertEquals("06/2027", xpath(in, "//PaymentMethod/@CreditCardExpDate"));
		assertEquals("Al", xpath(in, "//PaymentMethod/@FirstName"));
		assertEquals("0", xpath(in, "count(//PaymentMethod/@CreditCardExpMonth | //PaymentMethod/@CreditCardName | //PaymentMethod/@OrganizationCode | //PaymentMethod/@SellerOrganizationCode)"));
		assertEquals("OrderNote_PAYMENT", xpath(in, "/CapturePayment/DefaultNote/@NoteText"));
	}

	@Test
	public void capturePaymentAttachesLatestFailedChargeAndGroupsPromotions() throws Exception {
		app.answer("SCCSCapturePaymentMashup", "<Order><PriceInfo Currency=\"USD\"/><Promotions><Promotion PromotionId=\"A\" PromotionApplied=\"Y\"/><Promotion PromotionId=\"B\"/></Promotions><PaymentMethods>"
				+ "<PaymentMethod PaymentKey=\"P1\" PaymentTypeGroup=\"CREDIT_CARD\" CreditCardExpDate=\"2027-12-31\"/><PaymentMethod PaymentKey=\"P2\" PaymentTypeGroup=\"CREDIT_CARD\" CreditCardExpDate=\"11/2028\"/></PaymentMethods>"
				+ "<ChargeTransactionDetails><ChargeTransactionDetail PaymentKey=\"P1\" Status=\"ERROR\" TransactionDate=\"2026-01-02T10:00:00\"/><ChargeTransactionDetail PaymentKey=\"P1\" Status=\"CHECKED\" TransactionDate=\"2026-01-01T10:00:00\"/>"
				+ "<ChargeTransactionDetail PaymentKey=\"P2\" Status=\"ERROR\" TransactionDate=\"2026-01-01T10:00:00\"/><ChargeTransactionDetail PaymentKey=\"P2\" Status=\"CHECKED\" TransactionDate=\"2026-01-03T10:00:00\"/></ChargeTransactionDetails></Order>");
		String out = app.mashup("SCCSCapturePaymentMashup", "<CapturePayment/>");
		assertEquals("N", xpath(out, "//PaymentMethod[@PaymentKey='P1']/ProcessChargeTransactionDetail/ChargeTransactionDetail/@PaymentTransactionSuccessful"));
		assertEquals("0", xpath(out, "count(//PaymentMethod[@PaymentKey='P2']/ProcessChargeTransactionDetail)"));
		assertEquals("12", xpath(out, "//PaymentMethod[@PaymentKey='P1']/@CreditCardExpMonth"));
		assertEquals("2028", xpath(out, "//PaymentMethod[@PaymentKey='P2']/@CreditCardExpYear"));
		assertEquals("USD", xpath(out, "/Order/Promotions/Valid/Promotion[@PromotionId='A']/@Currency"));
		assertEquals("B", xpath(out, "/Order/Promotions/Invalid/Promotion/@PromotionId"));
		// With the encryption rule on, the expiry is masked.
		app.answer("getRuleDetails", "<Rules RuleSetValue=\"Y\"/>");
		assertEquals("**/****", xpath(app.mashup("SCCSCapturePaymentMashup", "<CapturePayment/>"), "//PaymentMethod[@PaymentKey='P2']/@CreditCardExpDate"));
	}

	@Test
	public void workOrderLineChargeLiftsFirstManualCharge() throws Exception {
		String out = app.mashup("SCCSCheckLineChargeForWorkOrderMashup", "<OrderLine OrderLineKey=\"L1\"><LineCharges><LineCharge ChargeName=\"A\" IsManual=\"N\"/>"
				+ "<LineCharge ChargeName=\"B\" IsManual=\"Y\"/><LineCharge ChargeName=\"C\" IsManual=\"Y\"/></LineCharges></OrderLine>");
		assertEquals("Y", xpath(out, "/OrderLine/@HasLineCharge"));
		assertEquals("B", xpath(out, "/OrderLine/LineCharge/@ChargeName"));
		assertEquals("0", xpath(out, "count(//LineCharges | //LineCharge[@ChargeName!='B'])"));
	}

	@Test
	public void cartDetailsBecomeTheCreateOrderInput() throws Exception {
		app.answer("SCCSCreateOrderFromCartDetails", "<Order xmlns:scwc=\"urn:cart\" EnterpriseCode=\"E\"><OrderLines><OrderLine ItemID=\"I\"/></OrderLines></Order>");
		String out = app.mashup("SCCSCreateOrderFromCartDetails", "<Cart CartId=\"C1\"/>");
		// createOrder echoes its input: the cart output without its namespace declarations.
		assertEquals("I", xpath(out, "/Order/OrderLines/OrderLine/@ItemID"));
		assertTrue(!out.contains("xmlns"));
		app.answer("pullCart_createOrder", "<Order OrderHeaderKey=\"NEW1\"/>");
		assertEquals("NEW1", xpath(app.mashup("SCCSCreateOrderFromCartDetails", "<Cart CartId=\"C1\"/>"), "/Order/@OrderHeaderKey"));
	}

	@Test
	public void createOrderDropsFieldsThatRulesDisable() throws Exception {
		String in = "<Order EnterpriseCode=\"E\" DocumentType=\"0001\" BillToID=\"B\" CustomerContactID=\"CC\" TaxExemptFlag=\"Y\" TaxExemptionCertificate=\"T\"/>";
		app.answer("orderEntry_getShowCustSearchRuleDetails", "<Rules RuleSetValue=\"N\"/>");
		app.answer("customerIdentification_displayTaxOptions", "<Rules RuleSetValue=\"A\"/>");
		String out = app.mashup("SCCSCreateOrderMashup", in);
		assertEquals("0", xpath(out, "count(/Order/@BillToID | /Order/@CustomerContactID)"));
		assertEquals("T", xpath(out, "/Order/@TaxExemptionCertificate"));
		app.answer("orderEntry_getShowCustSearchRuleDetails", "<Rules RuleSetValue=\"Y\"/>");
		app.answer("customerIdentification_displayTaxOptions", "<Rules RuleSetValue=\"X\"/>");
		out = app.mashup("SCCSCreateOrderMashup", in);
		assertEquals("B", xpath(out, "/Order/@BillToID"));
		assertEquals("0", xpath(out, "count(/Order/@TaxExemptFlag | /Order/@TaxExemptionCertificate)"));
	}

	@Test
	public void appeasementInvoiceHasNegativeHeaderAndLineCharges() throws Exception {
		app.answer("common_getOrderList", "<OrderList><Order OrderHeaderKey=\"OH1\" EnterpriseCode=\"E\" DocumentType=\"0001\"/></OrderList>");
		String out = app.mashup("SCCSCustomerAppeasementRecordInvoiceMashup", "<AppeasementOffers DiscountPercent=\"15\"><Order OrderHeaderKey=\"OH1\"><AppeasementReason ReasonCode=\"LATE\"/></Order>"
				+ "<AppeasementOffer IsVariable=\"Y\" IsPercent=\"Y\" TotalToConsider=\"80.00\"><Order ChargeCategory=\"DISC\" ChargeName=\"APP\"/><OrderLines>"
				+ "<OrderLine OrderLineKey=\"L1\" OrderedQty=\"2\" LineOfferAmount=\"3.5\"/><OrderLine OrderLineKey=\"L2\" OrderedQty=\"1\" LineOfferAmount=\"-1\"/></OrderLines></AppeasementOffer></AppeasementOffers>");
		assertEquals("CREDIT_MEMO", xpath(out, "/OrderInvoice/@InvoiceType"));
		assertEquals("LATE", xpath(out, "/OrderInvoice/@InvoiceCreationReason"));
		assertEquals("-12.0", xpath(out, "//HeaderCharge/@ChargeAmount"));
		assertEquals("-3.5", xpath(out, "//LineDetail[@OrderLineKey='L1']//LineCharge/@ChargePerLine"));
		assertEquals("-1", xpath(out, "//LineDetail[@OrderLineKey='L2']//LineCharge/@ChargePerLine"));
		// A fixed offer with lines and no header amount gets line charges only.
		out = app.mashup("SCCSCustomerAppeasementRecordInvoiceMashup", "<AppeasementOffers><Order OrderHeaderKey=\"OH1\"><AppeasementReason ReasonCode=\"LATE\"/></Order>"
				+ "<AppeasementOffer IsVariable=\"N\"><Order/><OrderLines><OrderLine OrderLineKey=\"L1\" LineOfferAmount=\"3.5\"/></OrderLines></AppeasementOffer></AppeasementOffers>");
		assertEquals("0", xpath(out, "count(//HeaderChargeList)"));
		assertEquals("-3.5", xpath(out, "//LineCharge/@ChargePerLine"));
	}

	@Test
	public void appeasementFutureOrderBuildsUserExitRequest() throws Exception {
		app.answer("customerAppeasement_getCurrencyList", "<CurrencyList><Currency Currency=\"USD\" PrefixSymbol=\"$\"/></CurrencyList>");
		String out = app.mashup("SCCSCustomerAppeasementSendFutureOrderMashup", "<AppeasementOffers OfferAmount=\"12.345\"><Order OrderHeaderKey=\"OH1\" EnterpriseCode=\"E\" OrderNo=\"100\">"
				+ "<PriceInfo Currency=\"USD\"/><PersonInfoBillTo FirstName=\"A\"/></Order><AppeasementOffer IsVariable=\"Y\" IsPercent=\"N\" Description=\"off next order\"/></AppeasementOffers>");
		assertEquals("COM_PCA_USER_EXIT", xpath(out, "/InvokeUE/@TransactionId"));
		assertEquals("100", xpath(out, "/InvokeUE/XMLData/Order/@OrderNo"));
		assertEquals("A", xpath(out, "/InvokeUE/XMLData/Order/PersonInfoBillTo/@FirstName"));
		assertEquals("$12.35 off next order", xpath(out, "//AppeasementOffer/@Description"));
		// A fixed offer is priced from the order's line subtotal.
		out = app.mashup("SCCSCustomerAppeasementSendFutureOrderMashup", "<AppeasementOffers><Order EnterpriseCode=\"E\"><OverallTotals LineSubTotal=\"250\"/></Order>"
				+ "<AppeasementOffer IsVariable=\"N\" DiscountPercent=\"10\" Description=\"10 pct\"/></AppeasementOffers>");
		assertEquals("25.0", xpath(out, "//AppeasementOffer/@OfferAmount"));
		assertEquals("10 pct", xpath(out, "//AppeasementOffer/@Description"));
	}

	@Test
	public void customerCurrencyFallsBackToEnterpriseCurrency() throws Exception {
		app.answer("SCCSDefaultCustomerInfo", "<Customer><CustomerCurrencyList><CustomerCurrency Currency=\"EUR\"/><CustomerCurrency Currency=\"USD\" IsDefaultCurrency=\"Y\"/></CustomerCurrencyList></Customer>");
		assertEquals("1", xpath(app.mashup("SCCSDefaultCustomerInfo", "<Customer EnterpriseCode=\"E\"/>"), "count(//CustomerCurrency[@IsDefaultCurrency='Y'])"));
		app.answer("SCCSDefaultCustomerInfo", "<Customer><CustomerCurrencyList><CustomerCurrency Currency=\"EUR\"/></CustomerCurrencyList></Customer>");
		app.answer("dataprovider_getOrganizationNameForCode", "<OrganizationList><Organization OrganizationCode=\"CUR_ENT\" LocaleCode=\"en_GB\"/></OrganizationList>");
		app.answer("dataprovider_getLocaleList", "<LocaleList><Locale Localecode=\"en_GB\" Currency=\"GBP\"/></LocaleList>");
		String out = app.mashup("SCCSDefaultCustomerInfo", "<Customer EnterpriseCode=\"CUR_ENT\"/>");
		assertEquals("Y", xpath(out, "//CustomerCurrency[@Currency='GBP']/@IsDefaultCurrency"));
		assertEquals("", xpath(out, "//CustomerCurrency[@Currency='EUR']/@IsDefaultCurrency"));
	}

	@Test
	public void deletingAnExchangeOrderProcessesItsReturnOrders() throws Exception {
		app.answer("createReturn_processReturnOrder", "<Errors><Error ErrorCode=\"PRO\" ErrorDescription=\"processReturnOrder called\"/></Errors>");
		app.answer("getExchangeOrderDetails_delete", "<Order><ReturnOrdersForExchange><ReturnOrderForExchange OrderHeaderKey=\"R1\"/></ReturnOrdersForExchange></Order>");
		// Without an ExchangeType the return orders are not processed.
		assertEquals("X1", xpath(app.mashup("SCCSDeleteOrderMashup", "<Order OrderHeaderKey=\"X1\"/>"), "/Order/@OrderHeaderKey"));
		app.answer("getExchangeOrderDetails_delete", "<Order ExchangeType=\"REGULAR\"><ReturnOrdersForExchange><ReturnOrderForExchange OrderHeaderKey=\"R1\"/></ReturnOrdersForExchange></Order>");
		assertTrue(app.post("/mashup/SCCSDeleteOrderMashup", "<Order OrderHeaderKey=\"X1\"/>").body().contains("processReturnOrder called"));
	}
}
