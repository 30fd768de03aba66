/*
 * Runs the remaining order mashups against one app started for the class with the installation
 * locale code set. Before each test, canned answers are cleared and document types are answered
 * again, so each test starts with only the document-type answers. Where a call has no answer its
 * input comes back, which lets tests read back queries a mashup built. page wraps inputs in a
 * paginated getCompleteOrderLineList request, and keys lists the OrderLineKey values such a query
 * carries. Tests that sign in restore a fresh session in finally, so later tests run without that
 * user.
 */
package com.ibm.isccs.order.mashups;

import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.isccs.testing.TestApp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Order mashups: add items, order search, holds, cancel, payment, create, appeasement, then SCCSGetCreditCardType to SCCSWorkOrderProdLinesMashup. */
public class OrderMashupsTest {
	static TestApp app;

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
		// Order matters: answerDocumentTypes runs after the clear, so the document-type answers
		// survive the reset while every other answer is gone.
		app.clearAnswers();
		app.answerDocumentTypes();
	}

	/**
	 * Package-private and static so OrderLineMashupsTest can import it. The page is fixed at
	 * number 1 and size 10.
	 */
	static String page(String input) {
		return "<Page PageNumber=\"1\" PageSize=\"10\"><API Name=\"getCompleteOrderLineList\"><Input>" + input
				+ "</Input></API></Page>";
	}

	@Test
	public void bundleComponentLinesQueryParentAndComponentsAndLabelOrDropParent() throws Exception {
		// Unanswered, the built query shows the parent key P1 removed from the input and placed in
		// an Or on both BundleParentOrderLineKey and OrderLineKey, so the parent and its
		// components are fetched by one query.
		String in = app.mashup("SCCSAddItemsGetBundleComponentLinesMashup", "<OrderLine OrderHeaderKey=\"OH1\" BundleParentOrderLineKey=\"P1\"/>");
		assertEquals("", xpath(in, "/OrderLine/@BundleParentOrderLineKey"));
		assertEquals("P1", xpath(in, "//Or/Exp[@Name='BundleParentOrderLineKey']/@Value"));
		assertEquals("P1", xpath(in, "//Or/Exp[@Name='OrderLineKey']/@Value"));
		// P1 prices with strategy ALL and P2 with COMP, and C1 is a component.
		app.answer("SCCSAddItemsGetBundleComponentLinesMashup", "<OrderLineList>"
				+ "<OrderLine OrderLineKey=\"P1\" IsBundleParent=\"Y\"><ItemDetails><PrimaryInformation BundlePricingStrategy=\"ALL\"/></ItemDetails></OrderLine>"
				+ "<OrderLine OrderLineKey=\"C1\" IsBundleParent=\"N\"/>"
				+ "<OrderLine OrderLineKey=\"P2\" IsBundleParent=\"Y\"><ItemDetails><PrimaryInformation BundlePricingStrategy=\"COMP\"/></ItemDetails></OrderLine></OrderLineList>");
		String out = app.mashup("SCCSAddItemsGetBundleComponentLinesMashup", "<OrderLine OrderHeaderKey=\"OH1\"/>");
		// P1 is kept and labelled Bundle Parent, and P2 is dropped, leaving P1 and C1.
		assertEquals("Bundle Parent", xpath(out, "//OrderLine[@OrderLineKey='P1']//@ExtendedDisplayDescription"));
		assertEquals("2", xpath(out, "count(//OrderLine)"));
		assertEquals("0", xpath(out, "count(//OrderLine[@OrderLineKey='P2'])"));
	}

	@Test
	public void completeItemListAddsSubstitutionsAndVariationsForOneItem() throws Exception {
		// One model item, M1, comes back superseded and with visible associations, with
		// substitution on order not allowed.
		app.answer("SCCSAddItemsGetCompleteItemList", "<ItemList CallingOrganizationCode=\"ORG\"><Item ItemID=\"M1\" UnitOfMeasure=\"EACH\" IsItemSuperseded=\"Y\" HasVisibleAssociations=\"Y\">"
				+ "<PrimaryInformation IsModelItem=\"Y\" IsSubOnOrderAllowed=\"N\"/></Item></ItemList>");
		app.answer("relatedItemsFirstAssociationType_getCompleteItemList", "<ItemList><Item ItemID=\"M1\"><AssociationTypeList><AssociationType Type=\"Substitutions\"/></AssociationTypeList></Item></ItemList>");
		app.answer("relatedItemsAssociationType_getCompleteItemList", "<ItemList><Item><AssociationTypeList><AssociationType Type=\"CrossSell\"/></AssociationTypeList></Item></ItemList>");
		String out = app.mashup("SCCSAddItemsGetCompleteItemList", "<Item ItemID=\"M1\" Currency=\"USD\"><CustomerInformation CustomerID=\"C9\"/></Item>");
		// The association types come from the first-type lookup only, Substitutions. The CrossSell
		// answer of the other lookup adds nothing, so one type is left.
		assertEquals("Substitutions", xpath(out, "//Item[@ItemID='M1']/AssociationTypeList/AssociationType/@Type"));
		assertEquals("1", xpath(out, "count(//AssociationType)"));
		// The variation lookup is echoed by the backend: it selects by the model and carries the request's data.
		assertEquals("M1", xpath(out, "/ItemList/VariationList/Item/ClassificationCodes/@Model"));
		assertEquals("USD", xpath(out, "/ItemList/VariationList/Item/@Currency"));
		assertEquals("C9", xpath(out, "/ItemList/VariationList/Item/CustomerInformation/@CustomerID"));
		// The model's UnitOfMeasure EACH is passed on as ModelItemUnitOfMeasure.
		assertEquals("EACH", xpath(out, "/ItemList/VariationList/Item/PrimaryInformation/@ModelItemUnitOfMeasure"));
	}

	@Test
	public void fulfillmentOptionsSortAssignmentsAndRollUpShipIndependentBundle() throws Exception {
		// The first promise line is a bundle parent marked unavailable. The second and third are
		// components, and the second has two assignments that are not in date order.
		app.answer("SCCSAddItemsGetFulfillmentOptionsForLines", "<Promise><PromiseLines>"
				+ "<PromiseLine IsBundleParent=\"Y\"><Options><Option IsUnavailable=\"Y\" HasAnyUnavailableQty=\"Y\"><Assignments><Assignment ShipDate=\"2026-01-01T00:00:00+00:00\"/></Assignments></Option></Options></PromiseLine>"
				+ "<PromiseLine IsBundleParent=\"N\"><Options><Option IsUnavailable=\"N\"><Assignments><Assignment ShipDate=\"2026-01-05T00:00:00+00:00\"/><Assignment ShipDate=\"2026-01-03T00:00:00+00:00\"/></Assignments></Option></Options></PromiseLine>"
				+ "<PromiseLine IsBundleParent=\"N\"><Options><Option IsUnavailable=\"N\"><Assignments><Assignment ShipDate=\"2026-01-04T00:00:00+00:00\"/></Assignments></Option></Options></PromiseLine>"
				+ "</PromiseLines></Promise>");
		String out = app.mashup("SCCSAddItemsGetFulfillmentOptionsForLines", "<Promise BundleFulfillmentMode=\"00\"/>");
		// Mode 00 sorts the second line's assignments by ShipDate ascending, so its earlier date
		// moves first.
		assertEquals("2026-01-03T00:00:00+00:00", xpath(out, "//PromiseLine[2]//Assignment[1]/@ShipDate"));
		// The parent takes the components' availability, N for both flags, and its assignment
		// takes the third line's ship date.
		assertEquals("N", xpath(out, "//PromiseLine[1]//Option/@IsUnavailable"));
		assertEquals("N", xpath(out, "//PromiseLine[1]//Option/@HasAnyUnavailableQty"));
		assertEquals("2026-01-04T00:00:00+00:00", xpath(out, "//PromiseLine[1]//Assignment/@ShipDate"));
		// Any other mode leaves the bundle parent as the backend gave it.
		out = app.mashup("SCCSAddItemsGetFulfillmentOptionsForLines", "<Promise BundleFulfillmentMode=\"01\"/>");
		assertEquals("Y", xpath(out, "//PromiseLine[1]//Option/@IsUnavailable"));
	}

	@Test
	public void addItemsOrderDetailsAndExchangeInputsPassAGivenInputOn() throws Exception {
		// Each of the three mashups is given an explicit input and passes it on with
		// OrderHeaderKey OH1; two of them run with the exchange-flow parameter.
		String in = "<Order OrderHeaderKey=\"OH1\"><ExchangeOrders><ExchangeOrder OrderHeaderKey=\"X1\" DocumentType=\"0001\"/></ExchangeOrders></Order>";
		assertEquals("OH1", xpath(app.mashup("SCCSAddItemsOrderDetailsMashup", in), "/Order/@OrderHeaderKey"));
		assertEquals("OH1", xpath(app.mashup("SCCSAddSpecificDocumentType?IsExchangeFlow=Y", in), "/Order/@OrderHeaderKey"));
		assertEquals("OH1", xpath(app.mashup("SCCSCheckForExchangeOrder?IsExchangeFlow=Y", in), "/Order/@OrderHeaderKey"));
		// With no mashup input each builds the Order from the controller input's exchange order.
		String exchange = "<Order><ExchangeOrders><ExchangeOrder OrderHeaderKey=\"X1\"><PriceInfo TotalAmount=\"5\" Currency=\"USD\"/></ExchangeOrder></ExchangeOrders></Order>";
		String out = app.mashup("SCCSAddItemsOrderDetailsMashup?mashupInput=", exchange);
		// X1 and USD come from the exchange order, while TotalAmount is not copied, which leaves
		// the trailing space in the expected string.
		assertEquals("X1 USD ", xpath(out, "/Order/@OrderHeaderKey") + " " + xpath(out, "/Order/PriceInfo/@Currency") + " " + xpath(out, "/Order/PriceInfo/@TotalAmount"));
		assertEquals("X1", xpath(app.mashup("SCCSCheckForExchangeOrder?IsExchangeFlow=Y&mashupInput=", exchange), "/Order/@OrderHeaderKey"));
		// With no input at all each builds an empty Order.
		assertEquals("0", xpath(app.mashup("SCCSCheckForExchangeOrder?IsExchangeFlow=Y", ""), "count(/Order/@*[name()!='DisplayStatus'])"));
	}

	@Test
	public void updateOrderCleansLinesAndFlagsValidationErrors() throws Exception {
		// Unanswered, the update input comes back, so the following assertions read what the
		// mashup sends.
		String in = app.mashup("SCCSAddItemsUpdateOrderMashup", "<Order OrderHeaderKey=\"OH1\" UIOperation=\"save\"><OrderLines>"
				+ "<OrderLine OrderLineKey=\"L1\" OverrideMinMaxQty=\"Y\" newLine=\"Y\" Errors=\"x\"><LinePriceInfo DisplayUnitPrice=\"9.5\" UnitPrice=\"10\" IsPriceOverridenInPreview=\"Y\"/>"
				+ "<Errors/><ItemDetails/><LineOverallTotals/></OrderLine></OrderLines></Order>");
		// UIOperation is removed. DisplayUnitPrice 9.5 replaces UnitPrice 10 and sets
		// IsPriceLocked Y, and OverrideMinMaxQty Y becomes OrderOverride/QuantityLimitOverridden
		// Y.
		assertEquals("", xpath(in, "/Order/@UIOperation"));
		assertEquals("9.5", xpath(in, "//LinePriceInfo/@UnitPrice"));
		assertEquals("Y", xpath(in, "//LinePriceInfo/@IsPriceLocked"));
		assertEquals("Y", xpath(in, "//OrderLine/OrderOverride/@QuantityLimitOverridden"));
		// Every OrderLine attribute except OrderLineKey goes, and so do the line's Errors,
		// ItemDetails, LineOverallTotals and DisplayUnitPrice.
		assertEquals("0", xpath(in, "count(//OrderLine/@*[name()!='OrderLineKey'] | //OrderLine/Errors | //ItemDetails | //LineOverallTotals | //@DisplayUnitPrice)"));
		// The update answer gives the order's enterprise and document type. The second validated
		// line carries an error, which sets OrderValidationErrorPresent to true on save.
		app.answer("SCCSAddItemsUpdateOrderMashup", "<Order OrderHeaderKey=\"OH1\" EnterpriseCode=\"E\" DocumentType=\"0001\"/>");
		app.answer("additems_validateItemForOrdering", "<Order><OrderLines><OrderLine><Errors/></OrderLine><OrderLine><Errors><Error ErrorCode=\"E1\"/></Errors></OrderLine></OrderLines></Order>");
		assertEquals("true", xpath(app.mashup("SCCSAddItemsUpdateOrderMashup", "<Order UIOperation=\"save\"/>"), "/Order/@OrderValidationErrorPresent"));
		// The update button skips validation: the flag is not set at all.
		assertEquals("", xpath(app.mashup("SCCSAddItemsUpdateOrderMashup", "<Order UIOperation=\"updateButtonClick\"/>"), "/Order/@OrderValidationErrorPresent"));
	}

	@Test
	public void updateOrderOnSaveMovesDisplayPriceAndOverride() throws Exception {
		// L1's DisplayUnitPrice 9.5 replaces UnitPrice 10, and its override Y becomes an
		// OrderOverride. L2's empty display price leaves UnitPrice 7, and its N adds no
		// OrderOverride.
		String in = app.mashup("SCCSAddItemsUpdateOrderMashupOnSave", "<Order OrderHeaderKey=\"OH1\"><OrderLines>"
				+ "<OrderLine OrderLineKey=\"L1\" OverrideMinMaxQty=\"Y\" ShipnodeFullDescription=\"d\"><LinePriceInfo DisplayUnitPrice=\"9.5\" UnitPrice=\"10\"/><Errors/></OrderLine>"
				+ "<OrderLine OrderLineKey=\"L2\" OverrideMinMaxQty=\"N\"><LinePriceInfo DisplayUnitPrice=\"\" UnitPrice=\"7\"/></OrderLine></OrderLines></Order>");
		assertEquals("9.5", xpath(in, "//OrderLine[@OrderLineKey='L1']/LinePriceInfo/@UnitPrice"));
		assertEquals("Y", xpath(in, "//OrderLine[@OrderLineKey='L1']/OrderOverride/@QuantityLimitOverridden"));
		assertEquals("7", xpath(in, "//OrderLine[@OrderLineKey='L2']/LinePriceInfo/@UnitPrice"));
		// Errors, OverrideMinMaxQty and ShipnodeFullDescription are removed from both lines.
		assertEquals("0", xpath(in, "count(//OrderLine[@OrderLineKey='L2']/OrderOverride | //Errors | //@OverrideMinMaxQty | //@ShipnodeFullDescription)"));
	}

	@Test
	public void salesOrderSearchSetsDocumentTypeAndMovesLineHoldFilter() throws Exception {
		app.answerDocumentTypes();
		// H_ORDER is an order-level hold type and H_LINE is an ORDER_LINE one.
		app.answer("orderSearch_getHoldTypeList", "<HoldTypeList><HoldType HoldType=\"H_ORDER\" HoldLevel=\"ORDER\"/><HoldType HoldType=\"H_LINE\" HoldLevel=\"ORDER_LINE\"/></HoldTypeList>");
		// The search gets DocumentType 0001, and the line-level H_LINE filter moves from the
		// header to OrderLine/OrderHoldType with Status 1300 and StatusQryType NE. OrderBy
		// OrderDate-Y splits into Name OrderDate and Desc Y.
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
		// Without an OrderNo, the portlet keeps DocumentType 0001.
		assertEquals("0001", xpath(app.mashup("SCCSAddSalesOrderDocumentTypePortletMashup", "<Order EnterpriseCode=\"E\"/>"), "/Order/@DocumentType"));
	}

	@Test
	public void applyHoldCopiesModificationAllowedToOrderAndLines() throws Exception {
		// With one N and one Y modification, the order gets ModificationAllowed Y.
		String out = app.mashup("SCCSApplyHoldGetCompleteOrderDetails", "<Order OrderHeaderKey=\"1\"><Modifications>"
				+ "<Modification ModificationAllowed=\"N\"/><Modification ModificationAllowed=\"Y\"/></Modifications></Order>");
		assertEquals("Y", xpath(out, "/Order/@ModificationAllowed"));
		app.answer("SCCSApplyHoldsGetCompleteOrderLineDetails", "<OrderLineList><OrderLine OrderLineKey=\"L1\"><Modifications><Modification ModificationAllowed=\"N\"/></Modifications></OrderLine>"
				+ "<OrderLine OrderLineKey=\"L2\"/></OrderLineList>");
		// Line L1's single N modification gives N, while L2, with no Modifications, gets no
		// attribute.
		out = app.mashup("SCCSApplyHoldsGetCompleteOrderLineDetails", page("<OrderLine OrderHeaderKey=\"OH1\"/>"));
		assertEquals("N", xpath(out, "/Page/Output/OrderLineList/OrderLine[@OrderLineKey='L1']/@ModificationAllowed"));
		assertEquals("", xpath(out, "//OrderLine[@OrderLineKey='L2']/@ModificationAllowed"));
	}

	@Test
	public void cancelLineListIsScopedToTheExchangeOrderOnlyInExchangeFlow() throws Exception {
		// The page names exchange order X1 with OrderNo EX1 beside the API input.
		String in = "<Page PageNumber=\"1\" PageSize=\"10\"><API Name=\"getCompleteOrderLineList\"><Input><OrderLine><Order/></OrderLine></Input></API>"
				+ "<ExchangeOrders><ExchangeOrder OrderHeaderKey=\"X1\" OrderNo=\"EX1\"/></ExchangeOrders></Page>";
		// In exchange flow the line query is scoped to X1, and its Order element takes OrderNo
		// EX1. Without the flag, no OrderHeaderKey is set.
		String out = app.mashup("SCCSCancelOrderLineListPaginatedMashup?IsExchangeFlow=Y", in);
		assertEquals("X1", xpath(out, "/Page/Output/OrderLine/@OrderHeaderKey"));
		assertEquals("EX1", xpath(out, "/Page/Output/OrderLine/Order/@OrderNo"));
		out = app.mashup("SCCSCancelOrderLineListPaginatedMashup", in);
		assertEquals("", xpath(out, "/Page/Output/OrderLine/@OrderHeaderKey"));
	}

	@Test
	public void cancelOrderProcessesOnlyReturnOrders() throws Exception {
		// The processReturnOrder answer is an Errors document, so its text in a response shows the
		// call was made.
		app.answer("createReturn_processReturnOrder", "<Errors><Error ErrorCode=\"PRO\" ErrorDescription=\"processReturnOrder called\"/></Errors>");
		// A 0001 order comes back as its own input, so the call is not made for it, while a 0003
		// order triggers it.
		assertEquals("S1", xpath(app.mashup("SCCSCancelOrderMashup", "<Order OrderHeaderKey=\"S1\" DocumentType=\"0001\"/>"), "/Order/@OrderHeaderKey"));
		assertTrue(app.post("/mashup/SCCSCancelOrderMashup", "<Order OrderHeaderKey=\"R1\" DocumentType=\"0003\"/>").body().contains("processReturnOrder called"));
	}

	@Test
	public void capturePaymentMergesExpiryAndDropsMaskedFields() throws Exception {
		// Unanswered, the capture input comes back. Month 06 and year 2027 merge into 06/2027, the
		// masked name and both organization codes are removed, the unmasked FirstName Al stays,
		// and a DefaultNote with OrderNote_PAYMENT is added.
		String in = app.mashup("SCCSCapturePaymentMashup", "<CapturePayment OrderHeaderKey=\"OH1\"><PaymentMethods><PaymentMethod PaymentKey=\"P1\" CreditCardExpMonth=\"06\" CreditCardExpYear=\"2027\" "
				+ "CreditCardName=\"*******\" FirstName=\"Al\" OrganizationCode=\"O\" SellerOrganizationCode=\"S\"/></PaymentMethods></CapturePayment>");
		assertEquals("06/2027", xpath(in, "//PaymentMethod/@CreditCardExpDate"));
		assertEquals("Al", xpath(in, "//PaymentMethod/@FirstName"));
		assertEquals("0", xpath(in, "count(//PaymentMethod/@CreditCardExpMonth | //PaymentMethod/@CreditCardName | //PaymentMethod/@OrganizationCode | //PaymentMethod/@SellerOrganizationCode)"));
		assertEquals("OrderNote_PAYMENT", xpath(in, "/CapturePayment/DefaultNote/@NoteText"));
	}

	@Test
	public void capturePaymentAttachesLatestFailedChargeAndGroupsPromotions() throws Exception {
		// For P1 the newer transaction is ERROR and the older CHECKED. For P2 the ERROR is older
		// than its CHECKED.
		app.answer("SCCSCapturePaymentMashup", "<Order><PriceInfo Currency=\"USD\"/><Promotions><Promotion PromotionId=\"A\" PromotionApplied=\"Y\"/><Promotion PromotionId=\"B\"/></Promotions><PaymentMethods>"
				+ "<PaymentMethod PaymentKey=\"P1\" PaymentTypeGroup=\"CREDIT_CARD\" CreditCardExpDate=\"2027-12-31\"/><PaymentMethod PaymentKey=\"P2\" PaymentTypeGroup=\"CREDIT_CARD\" CreditCardExpDate=\"11/2028\"/></PaymentMethods>"
				+ "<ChargeTransactionDetails><ChargeTransactionDetail PaymentKey=\"P1\" Status=\"ERROR\" TransactionDate=\"2026-01-02T10:00:00\"/><ChargeTransactionDetail PaymentKey=\"P1\" Status=\"CHECKED\" TransactionDate=\"2026-01-01T10:00:00\"/>"
				+ "<ChargeTransactionDetail PaymentKey=\"P2\" Status=\"ERROR\" TransactionDate=\"2026-01-01T10:00:00\"/><ChargeTransactionDetail PaymentKey=\"P2\" Status=\"CHECKED\" TransactionDate=\"2026-01-03T10:00:00\"/></ChargeTransactionDetails></Order>");
		String out = app.mashup("SCCSCapturePaymentMashup", "<CapturePayment/>");
		// Only the latest transaction decides, so P1 gets a ProcessChargeTransactionDetail marked
		// unsuccessful and P2 gets none.
		assertEquals("N", xpath(out, "//PaymentMethod[@PaymentKey='P1']/ProcessChargeTransactionDetail/ChargeTransactionDetail/@PaymentTransactionSuccessful"));
		assertEquals("0", xpath(out, "count(//PaymentMethod[@PaymentKey='P2']/ProcessChargeTransactionDetail)"));
		// P1's yyyy-MM-dd expiry gives month 12, and P2's MM/yyyy expiry gives year 2028.
		assertEquals("12", xpath(out, "//PaymentMethod[@PaymentKey='P1']/@CreditCardExpMonth"));
		assertEquals("2028", xpath(out, "//PaymentMethod[@PaymentKey='P2']/@CreditCardExpYear"));
		// The applied promotion A goes under Valid with the order's USD currency, and B, which is
		// not applied, goes under Invalid.
		assertEquals("USD", xpath(out, "/Order/Promotions/Valid/Promotion[@PromotionId='A']/@Currency"));
		assertEquals("B", xpath(out, "/Order/Promotions/Invalid/Promotion/@PromotionId"));
		// With the encryption rule on, the expiry is masked.
		app.answer("getRuleDetails", "<Rules RuleSetValue=\"Y\"/>");
		// P2's rebuilt expiry is masked as two month and four year asterisks.
		assertEquals("**/****", xpath(app.mashup("SCCSCapturePaymentMashup", "<CapturePayment/>"), "//PaymentMethod[@PaymentKey='P2']/@CreditCardExpDate"));
	}

	@Test
	public void workOrderLineChargeLiftsFirstManualCharge() throws Exception {
		// B is the first line charge with IsManual Y. C is manual too but comes after it.
		String out = app.mashup("SCCSCheckLineChargeForWorkOrderMashup", "<OrderLine OrderLineKey=\"L1\"><LineCharges><LineCharge ChargeName=\"A\" IsManual=\"N\"/>"
				+ "<LineCharge ChargeName=\"B\" IsManual=\"Y\"/><LineCharge ChargeName=\"C\" IsManual=\"Y\"/></LineCharges></OrderLine>");
		// HasLineCharge Y is set, and B is lifted directly under OrderLine. LineCharges, with
		// every other charge, is removed.
		assertEquals("Y", xpath(out, "/OrderLine/@HasLineCharge"));
		assertEquals("B", xpath(out, "/OrderLine/LineCharge/@ChargeName"));
		assertEquals("0", xpath(out, "count(//LineCharges | //LineCharge[@ChargeName!='B'])"));
	}

	@Test
	public void cartDetailsBecomeTheCreateOrderInput() throws Exception {
		// The cart answer declares a namespace prefix on its Order element.
		app.answer("SCCSCreateOrderFromCartDetails", "<Order xmlns:scwc=\"urn:cart\" EnterpriseCode=\"E\"><OrderLines><OrderLine ItemID=\"I\"/></OrderLines></Order>");
		String out = app.mashup("SCCSCreateOrderFromCartDetails", "<Cart CartId=\"C1\"/>");
		// createOrder echoes its input: the cart output without its namespace declarations.
		assertEquals("I", xpath(out, "/Order/OrderLines/OrderLine/@ItemID"));
		assertTrue(!out.contains("xmlns"));
		// Once createOrder has its own answer, the mashup returns it, with the new OrderHeaderKey
		// NEW1.
		app.answer("pullCart_createOrder", "<Order OrderHeaderKey=\"NEW1\"/>");
		assertEquals("NEW1", xpath(app.mashup("SCCSCreateOrderFromCartDetails", "<Cart CartId=\"C1\"/>"), "/Order/@OrderHeaderKey"));
	}

	@Test
	public void createOrderDropsFieldsThatRulesDisable() throws Exception {
		// The order carries customer keys and tax fields that the two rules may remove.
		String in = "<Order EnterpriseCode=\"E\" DocumentType=\"0001\" BillToID=\"B\" CustomerContactID=\"CC\" TaxExemptFlag=\"Y\" TaxExemptionCertificate=\"T\"/>";
		app.answer("orderEntry_getShowCustSearchRuleDetails", "<Rules RuleSetValue=\"N\"/>");
		app.answer("customerIdentification_displayTaxOptions", "<Rules RuleSetValue=\"A\"/>");
		// With the customer search rule at N, BillToID and CustomerContactID are removed, and tax
		// option A keeps the certificate.
		String out = app.mashup("SCCSCreateOrderMashup", in);
		assertEquals("0", xpath(out, "count(/Order/@BillToID | /Order/@CustomerContactID)"));
		assertEquals("T", xpath(out, "/Order/@TaxExemptionCertificate"));
		app.answer("orderEntry_getShowCustSearchRuleDetails", "<Rules RuleSetValue=\"Y\"/>");
		app.answer("customerIdentification_displayTaxOptions", "<Rules RuleSetValue=\"X\"/>");
		// Rule Y keeps BillToID, and tax option X removes both TaxExemptFlag and
		// TaxExemptionCertificate.
		out = app.mashup("SCCSCreateOrderMashup", in);
		assertEquals("B", xpath(out, "/Order/@BillToID"));
		assertEquals("0", xpath(out, "count(/Order/@TaxExemptFlag | /Order/@TaxExemptionCertificate)"));
	}

	@Test
	public void appeasementInvoiceHasNegativeHeaderAndLineCharges() throws Exception {
		app.answer("common_getOrderList", "<OrderList><Order OrderHeaderKey=\"OH1\" EnterpriseCode=\"E\" DocumentType=\"0001\"/></OrderList>");
		// The variable percent offer is 15 percent of TotalToConsider 80.00, which is 12.
		String out = app.mashup("SCCSCustomerAppeasementRecordInvoiceMashup", "<AppeasementOffers DiscountPercent=\"15\"><Order OrderHeaderKey=\"OH1\"><AppeasementReason ReasonCode=\"LATE\"/></Order>"
				+ "<AppeasementOffer IsVariable=\"Y\" IsPercent=\"Y\" TotalToConsider=\"80.00\"><Order ChargeCategory=\"DISC\" ChargeName=\"APP\"/><OrderLines>"
				+ "<OrderLine OrderLineKey=\"L1\" OrderedQty=\"2\" LineOfferAmount=\"3.5\"/><OrderLine OrderLineKey=\"L2\" OrderedQty=\"1\" LineOfferAmount=\"-1\"/></OrderLines></AppeasementOffer></AppeasementOffers>");
		// The invoice is a CREDIT_MEMO, with the appeasement reason LATE as its creation reason.
		assertEquals("CREDIT_MEMO", xpath(out, "/OrderInvoice/@InvoiceType"));
		assertEquals("LATE", xpath(out, "/OrderInvoice/@InvoiceCreationReason"));
		// The header charge is -12.0, and line offers are made negative: 3.5 becomes -3.5, while
		// -1 stays -1, so a value already below zero is not flipped back.
		assertEquals("-12.0", xpath(out, "//HeaderCharge/@ChargeAmount"));
		assertEquals("-3.5", xpath(out, "//LineDetail[@OrderLineKey='L1']//LineCharge/@ChargePerLine"));
		assertEquals("-1", xpath(out, "//LineDetail[@OrderLineKey='L2']//LineCharge/@ChargePerLine"));
		// A fixed offer with lines and no header amount gets line charges only.
		out = app.mashup("SCCSCustomerAppeasementRecordInvoiceMashup", "<AppeasementOffers><Order OrderHeaderKey=\"OH1\"><AppeasementReason ReasonCode=\"LATE\"/></Order>"
				+ "<AppeasementOffer IsVariable=\"N\"><Order/><OrderLines><OrderLine OrderLineKey=\"L1\" LineOfferAmount=\"3.5\"/></OrderLines></AppeasementOffer></AppeasementOffers>");
		// No HeaderChargeList is built, and the line offer 3.5 still becomes -3.5.
		assertEquals("0", xpath(out, "count(//HeaderChargeList)"));
		assertEquals("-3.5", xpath(out, "//LineCharge/@ChargePerLine"));
	}

	@Test
	public void appeasementFutureOrderBuildsUserExitRequest() throws Exception {
		// The currency list gives USD the prefix symbol $ for the description.
		app.answer("customerAppeasement_getCurrencyList", "<CurrencyList><Currency Currency=\"USD\" PrefixSymbol=\"$\"/></CurrencyList>");
		String out = app.mashup("SCCSCustomerAppeasementSendFutureOrderMashup", "<AppeasementOffers OfferAmount=\"12.345\"><Order OrderHeaderKey=\"OH1\" EnterpriseCode=\"E\" OrderNo=\"100\">"
				+ "<PriceInfo Currency=\"USD\"/><PersonInfoBillTo FirstName=\"A\"/></Order><AppeasementOffer IsVariable=\"Y\" IsPercent=\"N\" Description=\"off next order\"/></AppeasementOffers>");
		// The request goes to user exit COM_PCA_USER_EXIT with the order copied under XMLData. The
		// variable amount 12.345 is rounded to 12.35, prefixed with $ and placed before the offer
		// description.
		assertEquals("COM_PCA_USER_EXIT", xpath(out, "/InvokeUE/@TransactionId"));
		assertEquals("100", xpath(out, "/InvokeUE/XMLData/Order/@OrderNo"));
		assertEquals("A", xpath(out, "/InvokeUE/XMLData/Order/PersonInfoBillTo/@FirstName"));
		assertEquals("$12.35 off next order", xpath(out, "//AppeasementOffer/@Description"));
		// A fixed offer is priced from the order's line subtotal.
		out = app.mashup("SCCSCustomerAppeasementSendFutureOrderMashup", "<AppeasementOffers><Order EnterpriseCode=\"E\"><OverallTotals LineSubTotal=\"250\"/></Order>"
				+ "<AppeasementOffer IsVariable=\"N\" DiscountPercent=\"10\" Description=\"10 pct\"/></AppeasementOffers>");
		// 10 percent of LineSubTotal 250 gives OfferAmount 25.0, and the fixed offer's description
		// comes back unchanged.
		assertEquals("25.0", xpath(out, "//AppeasementOffer/@OfferAmount"));
		assertEquals("10 pct", xpath(out, "//AppeasementOffer/@Description"));
	}

	@Test
	public void customerCurrencyFallsBackToEnterpriseCurrency() throws Exception {
		app.answer("SCCSDefaultCustomerInfo", "<Customer><CustomerCurrencyList><CustomerCurrency Currency=\"EUR\"/><CustomerCurrency Currency=\"USD\" IsDefaultCurrency=\"Y\"/></CustomerCurrencyList></Customer>");
		// A customer that already has a default currency keeps exactly one default.
		assertEquals("1", xpath(app.mashup("SCCSDefaultCustomerInfo", "<Customer EnterpriseCode=\"E\"/>"), "count(//CustomerCurrency[@IsDefaultCurrency='Y'])"));
		app.answer("SCCSDefaultCustomerInfo", "<Customer><CustomerCurrencyList><CustomerCurrency Currency=\"EUR\"/></CustomerCurrencyList></Customer>");
		// CUR_ENT's locale en_GB maps to GBP in the locale list.
		app.answer("dataprovider_getOrganizationNameForCode", "<OrganizationList><Organization OrganizationCode=\"CUR_ENT\" LocaleCode=\"en_GB\"/></OrganizationList>");
		app.answer("dataprovider_getLocaleList", "<LocaleList><Locale Localecode=\"en_GB\" Currency=\"GBP\"/></LocaleList>");
		String out = app.mashup("SCCSDefaultCustomerInfo", "<Customer EnterpriseCode=\"CUR_ENT\"/>");
		// GBP appears flagged as the default, and EUR gets no IsDefaultCurrency attribute at all.
		assertEquals("Y", xpath(out, "//CustomerCurrency[@Currency='GBP']/@IsDefaultCurrency"));
		assertEquals("", xpath(out, "//CustomerCurrency[@Currency='EUR']/@IsDefaultCurrency"));
	}

	@Test
	public void deletingAnExchangeOrderProcessesItsReturnOrders() throws Exception {
		app.answer("createReturn_processReturnOrder", "<Errors><Error ErrorCode=\"PRO\" ErrorDescription=\"processReturnOrder called\"/></Errors>");
		// The order details fetched for the deletion name return order R1.
		app.answer("getExchangeOrderDetails_delete", "<Order><ReturnOrdersForExchange><ReturnOrderForExchange OrderHeaderKey=\"R1\"/></ReturnOrdersForExchange></Order>");
		// Without an ExchangeType the return orders are not processed.
		assertEquals("X1", xpath(app.mashup("SCCSDeleteOrderMashup", "<Order OrderHeaderKey=\"X1\"/>"), "/Order/@OrderHeaderKey"));
		app.answer("getExchangeOrderDetails_delete", "<Order ExchangeType=\"REGULAR\"><ReturnOrdersForExchange><ReturnOrderForExchange OrderHeaderKey=\"R1\"/></ReturnOrdersForExchange></Order>");
		// With ExchangeType REGULAR the return order is processed, so the processReturnOrder error
		// text reaches the response body.
		assertTrue(app.post("/mashup/SCCSDeleteOrderMashup", "<Order OrderHeaderKey=\"X1\"/>").body().contains("processReturnOrder called"));
	}

	@Test
	public void creditCardTypesComeFromCardTypesOrCommonCodesByRule() throws Exception {
		// Rule Y, with organization E1, takes card types from the payment card type list.
		app.answer("SCCSGetCreditCardType", "<Rules RuleSetValue=\"Y\" OrganizationCode=\"E1\"/>");
		app.answer("paymentCapture_getPaymentCardTypeList", "<PaymentCardTypeList><PaymentCardType PaymentCardType=\"VISA\"/></PaymentCardTypeList>");
		assertEquals("VISA", xpath(app.mashup("SCCSGetCreditCardType", "<Rules OrganizationCode=\"O\"/>"), "/PaymentCardTypeList/PaymentCardType/@PaymentCardType"));
		app.answer("SCCSGetCreditCardType", "<Rules RuleSetValue=\"N\" OrganizationCode=\"E1\"/>");
		// Rule N maps common codes instead: CodeValue MC becomes PaymentCardType, and
		// CodeShortDescription Master becomes ShortDescription.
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
		// The organization answer names customer master organization M.
		app.answer("common_getOrganizationList", "<L><Organization CustomerMasterOrganizationCode=\"M\"/></L>");
		String out = app.mashup("SCCSGetCustomerPaymentMethodListForOrderMashup", "<CustomerPaymentMethod CustomerID=\"C\" SellerOrganizationCode=\"S\" EnterpriseCode=\"E\"/>");
		// The payment method query uses M as OrganizationCode and drops SellerOrganizationCode and
		// EnterpriseCode.
		assertEquals("M", xpath(out, "/*/@OrganizationCode"));
		assertEquals("", xpath(out, "/*/@SellerOrganizationCode") + xpath(out, "/*/@EnterpriseCode"));
	}

	@Test
	public void billToCustomerIsAppendedToTheOrder() throws Exception {
		// The order's BillToID CU1 and EnterpriseCode E1 become the customer query's CustomerID
		// and CallingOrganizationCode, appended under Order/Customer.
		app.answer("SCCSGetCustomerWithOrderMashup", "<Order BillToID=\"CU1\" EnterpriseCode=\"E1\"/>");
		String out = app.mashup("SCCSGetCustomerWithOrderMashup", "<Order OrderHeaderKey=\"1\"/>");
		// The customer list's answer here is its own input.
		assertEquals("CU1", xpath(out, "/Order/Customer/Customer/@CustomerID"));
		assertEquals("E1", xpath(out, "/Order/Customer/Customer/@CallingOrganizationCode"));
	}

	@Test
	public void distinctCriteriaReturnsOnlyTheDistinctList() throws Exception {
		app.answer("SCCSGetDistinctOrderLineCriteriaMashup", "<L><DistinctOrderLineList><D ShipNode=\"N1\"/></DistinctOrderLineList></L>");
		// The DistinctOrderLineList element becomes the whole output, and its wrapper L is gone.
		assertEquals("N1", xpath(app.mashup("SCCSGetDistinctOrderLineCriteriaMashup", "<OrderLine/>"), "/DistinctOrderLineList/D/@ShipNode"));
	}

	@Test
	public void smallOrderGroupsAreWrappedAsOnePage() throws Exception {
		// A rule value of 5 against 4 lines means the order is not large, so IsLargeOrder is N and
		// the groups are wrapped as pages.
		app.answer("fulfillmentSummary_getLargeOrderValue", "<Rules RuleSetValue=\"5\"/>");
		app.answer("largeOrder_getCompleteOrderLineList", "<L TotalLineList=\"4\"/>");
		app.answer("SCCSGetExchangeOrderForReturnIfApplicable", "<Order><ShippingGroups><ShippingGroup><OrderLines><OrderLine OrderLineKey=\"L1\"/>"
				+ "</OrderLines></ShippingGroup></ShippingGroups><UnavailableLines><ShippingLines><OrderLine OrderLineKey=\"L4\"/></ShippingLines></UnavailableLines></Order>");
		// The shipping group's lines become the Output of Page 1, and the unavailable shipping
		// lines are wrapped in a header-level page. ShippingLines gets Count 1 for its one line.
		String out = app.mashup("SCCSGetExchangeOrderForReturnIfApplicable", "<Order OrderHeaderKey=\"1\" EnterpriseCode=\"E\" DocumentType=\"0001\"/>");
		assertEquals("N", xpath(out, "/Order/@IsLargeOrder"));
		assertEquals("L1", xpath(out, "//ShippingGroup/Page[@PageNumber='1']/Output/OrderLines/OrderLine/@OrderLineKey"));
		assertEquals("L4", xpath(out, "/Order/Page/Output/Order/UnavailableLines/ShippingLines/OrderLine/@OrderLineKey"));
		assertEquals("1", xpath(out, "/Order/UnavailableLines/ShippingLines/@Count"));
		// With no signed-in user, the page size is 0.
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
		// A rule value of 5 against 6 lines makes the order large. The grouping answer is for
		// exchange order EX, which the input names in ExchangeOrders.
		app.answer("fulfillmentSummary_getLargeOrderValue", "<Rules RuleSetValue=\"5\"/>");
		app.answer("largeOrder_getCompleteOrderLineList", "<L TotalLineList=\"6\"/>");
		app.answer("fsBackorderedPickLines_getCompleteOrderLineListNonPaginated", "<L><OrderLine/></L>");
		app.answer("SCCSGetExchangeOrderForReturnIfApplicable", "<Order OrderHeaderKey=\"EX\"><ShippingGroups><ShippingGroup><PersonInfoShipTo "
				+ "PersonInfoKey=\"P2\"/></ShippingGroup></ShippingGroups><PickupGroups><PickupGroup><Shipnode ShipNode=\"N1\"/></PickupGroup></PickupGroups></Order>");
		String out = app.mashup("SCCSGetExchangeOrderForReturnIfApplicable", "<Order OrderHeaderKey=\"1\"><Order EnterpriseCode=\"E\"/>"
				+ "<ExchangeOrders><ExchangeOrder OrderHeaderKey=\"EX\"/></ExchangeOrders></Order>");
		// Large groups get query inputs instead of pages. The shipping group's PersonInfoKey P2
		// becomes an OrderLine ShipToKey, NoOfShpGrp counts its one group, and the pickup group
		// queries PICK lines at ShipNode N1.
		assertEquals("Y", xpath(out, "/Order/@IsLargeOrder"));
		assertEquals("P2", xpath(out, "//ShippingGroup/Input/OrderLine/@ShipToKey"));
		assertEquals("1", xpath(out, "//ShippingGroup/@NoOfShpGrp"));
		assertEquals("N1", xpath(out, "//PickupGroup/Input/OrderLine[@DeliveryMethod='PICK']/@ShipNode"));
		// The backordered pickup query asks for Status 1300, and no BackOrderedShippingLines or
		// UnavailableLines element is added.
		assertEquals("1300", xpath(out, "/Order/BackOrderedLines/BackOrderedPickupLines/Input/OrderLine/@Status"));
		assertEquals("0", xpath(out, "count(/Order/BackOrderedLines/BackOrderedShippingLines)"));
		assertEquals("0", xpath(out, "count(/Order/UnavailableLines)"));
	}

	@Test
	public void orderIsReservedOnlyBelowTheLargeOrderRule() throws Exception {
		// A rule value of 50 is the large-order limit, and the order has 10 lines.
		app.answer("SCCSGetLargeOrderRuleValueForReserveOrder", "<Rules RuleSetValue=\"50\"/>");
		app.answer("largeOrder_getCompleteOrderLineList", "<L TotalLineList=\"10\"/>");
		// The reservation's answer is its input: the order key kept from the rule input.
		String out = app.mashup("SCCSGetLargeOrderRuleValueForReserveOrder", "<Rules OrderHeaderKey=\"OH7\"/>");
		assertEquals("OH7", xpath(out, "/OrderLine/@OrderHeaderKey"));
		// At 50 lines, equal to the limit, nothing is reserved and the response is empty, so only
		// counts strictly below the rule value pass.
		app.answer("largeOrder_getCompleteOrderLineList", "<L TotalLineList=\"50\"/>");
		assertEquals("", app.mashup("SCCSGetLargeOrderRuleValueForReserveOrder", "<Rules OrderHeaderKey=\"OH7\"/>"));
	}

	@Test
	public void invoiceQueryCoversDerivedOrders() throws Exception {
		// The order list lookup answers with order R1.
		app.answer("invoiceList_getOrderList", "<OrderList><Order OrderHeaderKey=\"R1\"/></OrderList>");
		String out = app.mashup("SCCSGetOrderAndReturnInvoiceListMashup", "<OrderInvoice OrderHeaderKey=\"OH1\"/>");
		// The built query ORs OH1 with an And that matches R1 as OrderHeaderKey together with OH1
		// as DerivedFromOrderHeaderKey, so invoices of derived orders come back too.
		assertEquals("OH1", xpath(out, "/OrderInvoice/ComplexQuery/Or/Exp/@Value"));
		assertEquals("R1", xpath(out, "//Or/And/Exp[@Name='OrderHeaderKey']/@Value"));
		assertEquals("OH1", xpath(out, "//Or/And/Exp[@Name='DerivedFromOrderHeaderKey']/@Value"));
	}

	@Test
	public void billToAddressCarriesKeyAndModificationFlag() throws Exception {
		// The order's BillToKey is B1, and its BILLTO modification is allowed.
		app.answer("SCCSGetOrderBillToAddressesMashup", "<Order EnterpriseCode=\"E1\" BillToKey=\"B1\"><Modifications><Modification "
				+ "ModificationType=\"BILLTO\" ModificationAllowed=\"Y\"/></Modifications></Order>");
		app.answer("getOrderBillToMashup_getPersonInfoList", "<L><PersonInfo FirstName=\"Ann\"/></L>");
		String out = app.mashup("SCCSGetOrderBillToAddressesMashup", "<Order OrderHeaderKey=\"1\"/>");
		// B1 goes on the list as OrderBillToKey and on each PersonInfo as OriginalKey, together
		// with ModificationAllowed Y.
		assertEquals("B1", xpath(out, "/PersonInfoList/@OrderBillToKey"));
		assertEquals("B1Y", xpath(out, "/PersonInfoList/PersonInfo[@FirstName='Ann']/@OriginalKey") + xpath(out, "//PersonInfo/@ModificationAllowed"));
	}

	@Test
	public void firstExchangeOrderGetsItsDetails() throws Exception {
		// Only the first exchange order, EX1, is looked up. It gets OrderNo X-1 and its one line,
		// while EX2 gets no OrderNo.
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
		// DISC is marked IsDiscount in the charge category list, and SHIP is not listed.
		app.answer("SCCSGetOrderDetailsForPricingSummaryMashup", "<Order><HeaderCharges><HeaderCharge ChargeCategory=\"DISC\" ChargeAmount=\"5.00\"/>"
				+ "<HeaderCharge ChargeCategory=\"SHIP\" ChargeAmount=\"7.00\"/></HeaderCharges></Order>");
		app.answer("dataprovider_getChargeCategoryList", "<L><ChargeCategory ChargeCategory=\"DISC\" IsDiscount=\"Y\"/></L>");
		String out = app.mashup("SCCSGetOrderDetailsForPricingSummaryMashup", "<Order OrderHeaderKey=\"1\"/>");
		// The discount amount 5.00 comes back as -5.0, while SHIP keeps its original text 7.00.
		assertEquals("-5.0", xpath(out, "//HeaderCharge[@ChargeCategory='DISC']/@ChargeAmount"));
		assertEquals("7.00", xpath(out, "//HeaderCharge[@ChargeCategory='SHIP']/@ChargeAmount"));
	}

	@Test
	public void holdResolutionListIsSummarized() throws Exception {
		app.answer("common_getOrderList", "<OrderList><Order OrderHeaderKey=\"OH1\" EnterpriseCode=\"E\" DocumentType=\"0001\"/></OrderList>");
		// One hold is disabled and holds line L1, the other is enabled with no line, and the
		// details answer allows modification.
		app.answer("SCCSGetOrderHoldResolutionListMashup", "<OrderHoldTypes><OrderHoldType OrderHeaderKey=\"OH1\" Enabled=\"N\"><OrderLine OrderLineKey=\"L1\"/></OrderHoldType>"
				+ "<OrderHoldType OrderHeaderKey=\"OH1\" Enabled=\"Y\"/></OrderHoldTypes>");
		app.answer("resolveHolds_getCompleteOrderDetails", "<Order><Modifications><Modification ModificationAllowed=\"Y\"/></Modifications></Order>");
		String page = "<Page PageNumber=\"1\" PageSize=\"10\" OrderHeaderKey=\"OH1\" OrderNo=\"SO1\"><API><Input><OrderHoldType/></Input></API></Page>";
		String out = app.mashup("SCCSGetOrderHoldResolutionListMashup", page);
		// OrderNo SO1 from the page input is kept on the output Page.
		assertEquals("SO1", xpath(out, "/Page/@OrderNo"));
		String holds = "/Page/Output/OrderHoldTypes/@";
		// NoOfLineHolds 1 counts the hold with a line, LineDisabled and HasEnabledHold are both Y,
		// and HeaderModificationAllowed Y comes from the details. CanShowViewAlert is N while no
		// user holds an alert resource.
		assertEquals("1 Y Y Y N", xpath(out, holds + "NoOfLineHolds") + " " + xpath(out, holds + "LineDisabled") + " " + xpath(out, holds + "HasEnabledHold")
				+ " " + xpath(out, holds + "HeaderModificationAllowed") + " " + xpath(out, holds + "CanShowViewAlert"));
		try {
			// Adding resource ISCALRT0001 to the signed-in user turns CanShowViewAlert to Y.
			app.signIn("<User><Resources><Resource ResourceId=\"ISCCSSYS002\"/><Resource ResourceId=\"ISCALRT0001\"/></Resources></User>", "");
			assertEquals("Y", xpath(app.mashup("SCCSGetOrderHoldResolutionListMashup", page), holds + "CanShowViewAlert"));
		} finally {
			app.newSession();
		}
	}

	@Test
	public void holdTypesAreThoseTheUsersGroupsMayApply() throws Exception {
		try {
			// The signed-in user belongs to group SUP.
			app.signIn("<User><Resources><Resource ResourceId=\"ISCCSSYS002\"/></Resources><UserGroupLists><UserGroupList><UserGroup UsergroupId=\"SUP\"/>"
					+ "</UserGroupList></UserGroupLists></User>", "");
			// OPEN has no group list, and RES only a RESOLVE entry with no group. OK grants APPLY
			// to SUP, while NO grants APPLY only to X and just RESOLVE to SUP.
			app.answer("SCCSGetOrderHoldTypeListMashup", "<L><HoldType HoldType=\"OPEN\"/><HoldType HoldType=\"RES\"><HoldTypeUserGroupList>"
					+ "<HoldTypeUserGroup Permission=\"RESOLVE\"/></HoldTypeUserGroupList></HoldType><HoldType HoldType=\"OK\"><HoldTypeUserGroupList>"
					+ "<HoldTypeUserGroup Permission=\"RESOLVE\" UsergroupId=\"X\"/><HoldTypeUserGroup Permission=\"APPLY\" UsergroupId=\"SUP\"/>"
					+ "</HoldTypeUserGroupList></HoldType><HoldType HoldType=\"NO\"><HoldTypeUserGroupList><HoldTypeUserGroup Permission=\"APPLY\" "
					+ "UsergroupId=\"X\"/><HoldTypeUserGroup Permission=\"RESOLVE\" UsergroupId=\"SUP\"/></HoldTypeUserGroupList></HoldType></L>");
			String out = app.mashup("SCCSGetOrderHoldTypeListMashup", "<HoldType/>");
			// OPEN, RES and OK remain in answer order under a HoldTypeList root, and NO is dropped
			// because SUP may not apply it.
			assertEquals("OPEN RES OK", xpath(out, "/HoldTypeList/HoldType[1]/@HoldType") + " " + xpath(out, "/HoldTypeList/HoldType[2]/@HoldType")
					+ " " + xpath(out, "/HoldTypeList/HoldType[3]/@HoldType"));
			assertEquals("3", xpath(out, "count(/HoldTypeList/HoldType)"));
		} finally {
			app.newSession();
		}
	}

	@Test
	public void returnOrderIsNestedUnderItsExchangeAndDefaultPaymentIsCaptured() throws Exception {
		// A 0003 order names exchange order EX, whose details carry a default customer CHECK
		// method and 40 left to authorize.
		app.answer("SCCSGetOrderReturnExhangeDetails", "<Order OrderHeaderKey=\"RET\" DocumentType=\"0003\"><ExchangeOrders><ExchangeOrder "
				+ "OrderHeaderKey=\"EX\"/></ExchangeOrders></Order>");
		app.answer("paymentConfirmation_getCompleteOrderDetailsReturnExchange", "<Order OrderHeaderKey=\"EX\" DocumentType=\"0001\"><PaymentMethods>"
				+ "<PaymentMethod IsCustomer=\"Y\" IsDefaultMethod=\"Y\" PaymentType=\"CHECK\" PaymentTypeGroup=\"OTHER\" PaymentReference2=\"40\"/>"
				+ "</PaymentMethods><ChargeTransactionDetails RemainingAmountToAuth=\"40\"/></Order>");
		// The capture payment's answer is its input, so the payment methods show what was sent.
		String out = app.mashup("SCCSGetOrderReturnExhangeDetails", "<Order OrderHeaderKey=\"RET\"/>");
		// The exchange order becomes the root, and the return RET is nested under Return/Order.
		assertEquals("EX", xpath(out, "/Order/@OrderHeaderKey"));
		assertEquals("RET", xpath(out, "/Order/Return/Order/@OrderHeaderKey"));
		String pm = "/Order/PaymentMethods/PaymentMethod/@";
		// The default method is sent with RequestedAmount 40 from RemainingAmountToAuth,
		// IsCorrection Y and Operation Manage, and without IsCustomer.
		assertEquals("40 Y Manage ", xpath(out, pm + "RequestedAmount") + " " + xpath(out, pm + "IsCorrection") + " " + xpath(out, pm + "Operation")
				+ " " + xpath(out, pm + "IsCustomer"));
	}

	@Test
	public void exchangeOrderGetsItsReturnOrderAndCustomerMethodsAreDropped() throws Exception {
		// Here the root is exchange order EX, with return RET named in ReturnOrdersForExchange,
		// and one of its two methods is flagged IsCustomer.
		app.answer("SCCSGetOrderReturnExhangeDetails", "<Order OrderHeaderKey=\"EX\" DocumentType=\"0001\" ExchangeType=\"REGULAR\"><ReturnOrdersForExchange>"
				+ "<ReturnOrderForExchange OrderHeaderKey=\"RET\"/></ReturnOrdersForExchange><PaymentMethods><PaymentMethod PaymentKey=\"O\"/>"
				+ "<PaymentMethod PaymentKey=\"C\" IsCustomer=\"Y\"/></PaymentMethods></Order>");
		app.answer("paymentConfirmation_getCompleteOrderDetailsReturnExchange", "<Order OrderHeaderKey=\"RET\" DocumentType=\"0003\"/>");
		String out = app.mashup("SCCSGetOrderReturnExhangeDetails", "<Order OrderHeaderKey=\"EX\"/>");
		// RET's details are nested under Return/Order, and the IsCustomer method C is dropped,
		// leaving only O.
		assertEquals("RET", xpath(out, "/Order/Return/Order/@OrderHeaderKey"));
		assertEquals("O", xpath(out, "/Order/PaymentMethods/PaymentMethod/@PaymentKey"));
		assertEquals("1", xpath(out, "count(/Order/PaymentMethods/PaymentMethod)"));
	}

	@Test
	public void shipToAddressesAreDistinctWithTheFirstFlag() throws Exception {
		// The order's ship-to S1 has an allowed SHIPTO modification. The lines give one keyless
		// line, then S2 twice, the first copy without a modification and the second with one.
		app.answer("SCCSGetOrderShipToAddressesMashup", "<Order ShipToKey=\"S1\"><Modifications><Modification ModificationType=\"SHIPTO\" "
				+ "ModificationAllowed=\"Y\"/></Modifications></Order>");
		app.answer("getOrderShipToMashup_getCompleteOrderLineList", "<L><OrderLine/><OrderLine ShipToKey=\"S2\"/><OrderLine ShipToKey=\"S2\">"
				+ "<Modifications><Modification ModificationType=\"SHIPTO\" ModificationAllowed=\"Y\"/></Modifications></OrderLine></L>");
		app.answer("getOrderShipToMashup_getPersonInfoList", "<L><PersonInfo FirstName=\"Bo\"/></L>");
		String out = app.mashup("SCCSGetOrderShipToAddressesMashup", "<Order OrderHeaderKey=\"1\"/>");
		// The blank key is skipped and S2 is kept once, giving two addresses. S1 takes Y from the
		// header, and S2 takes N from its first line rather than Y from the second.
		assertEquals("2", xpath(out, "count(/PersonInfoList/PersonInfo)"));
		assertEquals("Y", xpath(out, "//PersonInfo[@OriginalKey='S1']/@ModificationAllowed"));
		assertEquals("N", xpath(out, "//PersonInfo[@OriginalKey='S2']/@ModificationAllowed"));
	}

	/**
	 * One suggested option with a single 13:00 to 17:00 New York slot over three dates: the first
	 * bookable, the second without capacity, and the third fifteen days after the first.
	 */
	private static final String PROMISE = "<Promise><SuggestedOption><Option FirstDate=\"2030-01-10\" LastDate=\"2030-01-12\"><PromiseServiceLines>"
			+ "<PromiseServiceLine RequiredQty=\"2\"><Slots TimeZone=\"America/New_York\"><Slot StartTime=\"13:00:00\" EndTime=\"17:00:00\">"
			+ "<AvailableDates><AvailableDate Date=\"2030-01-10\" CapacityAvailable=\"Y\" RegionServiced=\"Y\"/><AvailableDate Date=\"2030-01-11\" "
			+ "CapacityAvailable=\"N\" RegionServiced=\"Y\"/><AvailableDate Date=\"2030-01-25\" CapacityAvailable=\"Y\" RegionServiced=\"Y\"/>"
			+ "</AvailableDates></Slot></Slots></PromiseServiceLine></PromiseServiceLines></Option></SuggestedOption></Promise>";

	@Test
	public void appointmentsAreTheBookableSlotsWithinTheRuleWindow() throws Exception {
		// The rule allows appointments within 14 days.
		app.answer("workOrder_getDaysForShowingAppt", "<Rules RuleSetValue=\"14\"/>");
		app.answer("SCCSGetWorkOrderAppointmentOptionsMashup", PROMISE);
		// No requested date: today's date moves up to the suggested first date.
		String out = app.mashup("SCCSGetWorkOrderAppointmentOptionsMashup", "<Promise EnterpriseCode=\"E1\"/>");
		// Only the first date survives, because the second lacks capacity and the third lies past
		// the 14-day window.
		assertEquals("2030-01-10", xpath(out, "/Appointments/@FirstAvlDate"));
		assertEquals("1", xpath(out, "count(/Appointments/Appointment)"));
		String a = "/Appointments/Appointment/@";
		// SlotId is 0, and ApptStart 18:00 is the 13:00 New York start in the UTC installation
		// zone, five hours later in winter.
		assertEquals("0 2030-01-10 2030-01-10T18:00:00", xpath(out, a + "SlotId") + " " + xpath(out, a + "Date") + " " + xpath(out, a + "ApptStart"));
		// FormattedAppt ends with the slot in New York local time on a 12-hour clock.
		assertTrue(out, xpath(out, a + "FormattedAppt").endsWith(" 01:00 PM - 05:00 PM"));
	}

	@Test
	public void unavailableQuantityGivesNoAppointments() throws Exception {
		// The option is short of product, with reason NOT_ENOUGH_PRODUCT_CHOICES, and has no
		// service lines.
		app.answer("workOrder_getDaysForShowingAppt", "<Rules RuleSetValue=\"14\"/>");
		app.answer("SCCSGetWorkOrderAppointmentOptionsMashup", "<Promise><SuggestedOption><Option FirstDate=\"2030-01-10\" HasAnyUnavailableQty=\"Y\">"
				+ "<PromiseLines><PromiseLine><Assignments><Assignment EmptyAssignmentReason=\"NOT_ENOUGH_PRODUCT_CHOICES\"/></Assignments></PromiseLine>"
				+ "</PromiseLines></Option></SuggestedOption></Promise>");
		String out = app.mashup("SCCSGetWorkOrderAppointmentOptionsMashup", "<Promise><Overrides ReqDeliveryDate=\"2030-01-01\"/></Promise>");
		// FirstAvlDate comes from the requested delivery date override, both unavailability flags
		// are Y, and no appointment is built.
		assertEquals("2030-01-01 Y Y 0", xpath(out, "/Appointments/@FirstAvlDate") + " " + xpath(out, "/Appointments/@HasAnyUnavailableQty") + " "
				+ xpath(out, "/Appointments/@InventoryNotAvl") + " " + xpath(out, "count(//Appointment)"));
	}

	@Test
	public void workOrderListShowsLocalDatesAndFlags() throws Exception {
		// The work order starts at 14:00 in the installation zone, has two appointments, and
		// allows CHANGE_APPOINTMENT only through override.
		app.answer("SCCSGetWorkOrderList", "<WorkOrders><WorkOrder PromisedApptStartDate=\"2030-01-10T14:00:00\" PromisedApptEndDate=\"2030-01-10T17:00:00\" "
				+ "Timezone=\"America/New_York\"><WorkOrderAppointments><A ApptSeq=\"1\"/><A ApptSeq=\"2\"/></WorkOrderAppointments><AllowedModifications>"
				+ "<AllowedModification ModificationType=\"CHANGE_APPOINTMENT\" ThroughOverride=\"Y\"/></AllowedModifications></WorkOrder></WorkOrders>");
		String out = app.mashup("SCCSGetWorkOrderList", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><WorkOrder/></Input></API></Page>");
		String w = "//WorkOrder/@";
		// 14:00 UTC shows as 09:00 New York, and HasAppointment is Y. ModificationsAllowed is N
		// because the change needs an override, and AllowedModifications is removed.
		assertEquals("2030-01-10T09:00:00 Y N 0", xpath(out, w + "FormattedStartDate") + " " + xpath(out, w + "HasAppointment") + " "
				+ xpath(out, w + "ModificationsAllowed") + " " + xpath(out, "count(//AllowedModifications)"));
		// The appointments are reordered so that ApptSeq 2 comes first.
		assertEquals("2", xpath(out, "//WorkOrderAppointments/A[1]/@ApptSeq"));
		// Without an answer the API input comes back: the exchange order's key replaced the order's.
		app.clearAnswers();
		out = app.mashup("SCCSGetWorkOrderList", "<Page PageNumber=\"1\" PageSize=\"10\"><ExchangeOrders><ExchangeOrder OrderHeaderKey=\"EX\"/>"
				+ "</ExchangeOrders><API><Input><WorkOrder OrderHeaderKey=\"1\"/></Input></API></Page>");
		assertEquals("EX", xpath(out, "/Page/Output/WorkOrder/@OrderHeaderKey"));
	}

	@Test
	public void giftLinesDropShipTogetherComponentsAndGetChargeTypes() throws Exception {
		// Unanswered, the page input comes back shaped. Parent P has BundleFulfillmentMode 01 and
		// a per-unit charge of 2.5, C1 names P as its BundleParentLine, and C2 names no parent.
		String out = app.mashup("SCCSGiftOptionsLinesMashup", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><L><OrderLine OrderLineKey=\"P\" "
				+ "IsBundleParent=\"Y\"><ItemDetails><PrimaryInformation BundleFulfillmentMode=\"01\"/></ItemDetails><LineCharges><LineCharge "
				+ "ChargePerUnit=\"2.5\"/></LineCharges></OrderLine><OrderLine OrderLineKey=\"C1\" IsBundleParent=\"N\"><BundleParentLine OrderLineKey=\"P\"/>"
				+ "</OrderLine><OrderLine OrderLineKey=\"C2\" IsBundleParent=\"N\"/></L></Input></API></Page>");
		// C1 is dropped as a component of P, so P and C2 remain in that order.
		assertEquals("P C2", xpath(out, "//L/OrderLine[1]/@OrderLineKey") + " " + xpath(out, "//L/OrderLine[2]/@OrderLineKey"));
		assertEquals("2", xpath(out, "count(//L/OrderLine)"));
		// A per-unit 2.5 with no per-line charge gives type CPU and ChargeAmount 2.5.
		assertEquals("CPU 2.5", xpath(out, "//LineCharge/@ChargeType") + " " + xpath(out, "//LineCharge/@ChargeAmount"));
	}

	@Test
	public void giftSaveTagsInstructionsAndClearsGiftDataForGiftFlagN() throws Exception {
		// L1 has a plain instruction, while L2 has GiftFlag N, a PersonInfoMarkFor and an
		// instruction.
		String out = app.mashup("SCCSGiftOptionsLinesUpdateOrderMashup", "<Order><OrderLines><OrderLine OrderLineKey=\"L1\"><Instructions><Instruction "
				+ "InstructionText=\"Hi\"/></Instructions></OrderLine><OrderLine OrderLineKey=\"L2\" GiftFlag=\"N\"><PersonInfoMarkFor/><Instructions>"
				+ "<Instruction InstructionText=\"Bye\"/></Instructions></OrderLine></OrderLines></Order>");
		// L1's instruction is tagged InstructionType GIFT and gets no Action.
		assertEquals("GIFT", xpath(out, "//OrderLine[@OrderLineKey='L1']//Instruction/@InstructionType"));
		assertEquals("", xpath(out, "//OrderLine[@OrderLineKey='L1']//Instruction/@Action"));
		String l2 = "//OrderLine[@OrderLineKey='L2']";
		// L2 gets GiftWrap N, MarkForKey as a single space, and its instruction marked REMOVE, and
		// its PersonInfoMarkFor is removed.
		assertEquals("N| |REMOVE|0", xpath(out, l2 + "/@GiftWrap") + "|" + xpath(out, l2 + "/@MarkForKey") + "|" + xpath(out, l2 + "//Instruction/@Action")
				+ "|" + xpath(out, "count(" + l2 + "/PersonInfoMarkFor)"));
	}

	@Test
	public void giftLinePageKeepsOnlyTheTemplatesInstructionType() throws Exception {
		// The answered line has GIFT, SHIP and PACK instructions.
		app.answer("SCCSGiftOtionsGetOrderLineListPaginatedMashup", "<L><OrderLine><Instructions><Instruction InstructionType=\"GIFT\"/><Instruction "
				+ "InstructionType=\"SHIP\"/><Instruction InstructionType=\"PACK\"/></Instructions></OrderLine></L>");
		String out = app.mashup("SCCSGiftOtionsGetOrderLineListPaginatedMashup", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><OrderLine/></Input></API></Page>");
		// Only the GIFT instruction is kept.
		assertEquals("1 GIFT", xpath(out, "count(//Instruction)") + " " + xpath(out, "//Instruction/@InstructionType"));
	}

	@Test
	public void headerChargesBecomeLineChargesOfOneLine() throws Exception {
		// The header charges name line L1 in an OrderLineKey attribute, and the third charge has
		// no amount.
		String out = app.mashup("SCCSHeaderchargesChangeOrder", "<Order><Notes><Note NoteText=\"fee\"/></Notes><HeaderCharges OrderLineKey=\"L1\">"
				+ "<HeaderCharge ChargeType=\"CPL\" ChargeAmount=\"5\" ChargeCategory=\"SHIP\"/><HeaderCharge ChargeType=\"CPU\" ChargeAmount=\"1.5\"/>"
				+ "<HeaderCharge ChargeType=\"CPU\"/></HeaderCharges></Order>");
		String l = "/Order/OrderLines/OrderLine[@OrderLineKey='L1']";
		// The CPL charge 5 becomes ChargePerLine 5 with ChargePerUnit 0 and keeps category SHIP.
		// The CPU charge 1.5 becomes ChargePerUnit 1.5 with ChargePerLine 0.
		assertEquals("5 0 SHIP", xpath(out, l + "/LineCharges/LineCharge[1]/@ChargePerLine") + " " + xpath(out, l + "/LineCharges/LineCharge[1]/@ChargePerUnit")
				+ " " + xpath(out, l + "/LineCharges/LineCharge[1]/@ChargeCategory"));
		assertEquals("1.5 0", xpath(out, l + "/LineCharges/LineCharge[2]/@ChargePerUnit") + " " + xpath(out, l + "/LineCharges/LineCharge[2]/@ChargePerLine"));
		// The header notes move onto the line with reason code YCD_ADD_MODIFY_CHARGES.
		assertEquals("YCD_ADD_MODIFY_CHARGES", xpath(out, l + "/Notes/Note/@ReasonCode"));
		// The charge without an amount is dropped, leaving 2, and the header's HeaderCharges and
		// Notes are removed.
		assertEquals("2 0", xpath(out, "count(//LineCharge)") + " " + xpath(out, "count(/Order/HeaderCharges|/Order/Notes)"));
	}

	@Test
	public void headerHoldsGoOnEveryLine() throws Exception {
		String out = app.mashup("SCCSHoldsChangeOrderMashup", "<Order><OrderHoldTypes><OrderHoldType HoldType=\"H1\"/></OrderHoldTypes><OrderLines>"
				+ "<OrderLine OrderLineKey=\"L1\"><OrderLineTranQuantity/></OrderLine><OrderLine OrderLineKey=\"L2\"/></OrderLines></Order>");
		// H1 is copied onto both lines, the header OrderHoldTypes is removed, and so is L1's
		// OrderLineTranQuantity.
		assertEquals("2 0 0", xpath(out, "count(//OrderLine/OrderHoldTypes/OrderHoldType[@HoldType='H1'])") + " " + xpath(out, "count(/Order/OrderHoldTypes)")
				+ " " + xpath(out, "count(//OrderLineTranQuantity)"));
	}

	/**
	 * A customer with contact CC1 and two methods: a VISA card 4111 with expiry month and year,
	 * and a GIFT method with reference NOPE.
	 */
	private static final String CUSTOMER = "<Customer CustomerID=\"C1\" SellerOrganizationCode=\"S1\" CustomerContactID=\"CC1\"><CustomerPaymentMethodList>"
			+ "<CustomerPaymentMethod PaymentType=\"CREDIT_CARD\" CreditCardNo=\"4111\" CreditCardType=\"VISA\" CreditCardExpMonth=\"06\" "
			+ "CreditCardExpYear=\"2031\"/><CustomerPaymentMethod PaymentType=\"GIFT\" PaymentReference1=\"NOPE\"/></CustomerPaymentMethodList></Customer>";

	@Test
	public void manageCustomerMovesPaymentMethodsUnderTheContactWithExistingKeys() throws Exception {
		// The organization answer gives master organization M, the customer details give type 01,
		// and the existing methods hold a VISA card 4111 with key K1.
		app.answer("common_getOrganizationList", "<L><Organization CustomerMasterOrganizationCode=\"M\"/></L>");
		app.answer("common_getCustomerDetails", "<Customer CustomerType=\"01\"/>");
		app.answer("paymentConfirmation_getExistingPaymentMethods", "<L><CustomerPaymentMethod CustomerPaymentMethodKey=\"K1\" PaymentType=\"CREDIT_CARD\" "
				+ "CreditCardNo=\"4111\" CreditCardType=\"VISA\"/></L>");
		String out = app.mashup("SCCSManageCustomerMashup", CUSTOMER);
		// OrganizationCode becomes M, and for type 01 the methods move under contact CC1.
		assertEquals("M", xpath(out, "/Customer/@OrganizationCode"));
		String pm = "/Customer/CustomerContactList/CustomerContact[@CustomerContactID='CC1']/CustomerPaymentMethodList/CustomerPaymentMethod";
		// The card shares number and type with existing method K1 and takes that key, and its
		// month and year merge into CreditCardExpDate.
		assertEquals("K1 06/2031", xpath(out, pm + "[1]/@CustomerPaymentMethodKey") + " " + xpath(out, pm + "[1]/@CreditCardExpDate"));
		// The GIFT method matches no existing one and gets no key. CustomerContactID and
		// SellerOrganizationCode leave the customer element.
		assertEquals("", xpath(out, pm + "[2]/@CustomerPaymentMethodKey"));
		assertEquals("", xpath(out, "/Customer/@CustomerContactID") + xpath(out, "/Customer/@SellerOrganizationCode"));
		// A consumer (type 02) keeps the methods at customer level.
		app.answer("common_getCustomerDetails", "<Customer CustomerType=\"02\"/>");
		out = app.mashup("SCCSManageCustomerMashup", CUSTOMER);
		assertEquals("0 K1", xpath(out, "count(//CustomerContactList)") + " " + xpath(out, "/Customer/CustomerPaymentMethodList/*[1]/@CustomerPaymentMethodKey"));
	}

	@Test
	public void workOrderFulfillmentInputIsPrunedToTheTemplate() throws Exception {
		// Only what the template allows is kept: OrderHeaderKey, Extn's A and the line's ShipNode.
		// Junk, Notes, the Bad attribute of OrderLines, Qty and Item all go.
		String out = app.mashup("SCCSModifyFulfillmentOptionsInWorkOrderScreen", "<Order OrderHeaderKey=\"1\" Junk=\"x\"><Extn A=\"1\"/><Notes/>"
				+ "<OrderLines Bad=\"1\"><OrderLine OrderLineKey=\"L1\" ShipNode=\"N1\" Qty=\"3\"><Item/></OrderLine></OrderLines></Order>");
		assertEquals("1 0 1 0 N1 0", xpath(out, "count(/Order/@*[name()!='DisplayStatus'])") + " " + xpath(out, "count(/Order/Notes)") + " " + xpath(out, "count(/Order/Extn/@A)") + " "
				+ xpath(out, "count(//OrderLines/@*)") + " " + xpath(out, "//OrderLine/@ShipNode") + " " + xpath(out, "count(//OrderLine/@Qty|//Item)"));
	}

	@Test
	public void chosenBillToAddressGoesOnTheOrder() throws Exception {
		// BillToKey B2 selects the second address.
		String out = app.mashup("SCCSModifyOrderBillToAddressMashup", "<Order OrderHeaderKey=\"1\" BillToKey=\"B2\"><AddressList><Address><PersonInfo "
				+ "OriginalKey=\"B1\" FirstName=\"A\"/></Address><Address><PersonInfo OriginalKey=\"B2\" FirstName=\"Bea\" Foo=\"x\"/></Address></AddressList></Order>");
		// The chosen PersonInfo becomes PersonInfoBillTo with FirstName as its only attribute, so
		// OriginalKey and Foo are dropped, and AddressList is removed.
		assertEquals("1 Bea 1", xpath(out, "/Order/@OrderHeaderKey") + " " + xpath(out, "/Order/PersonInfoBillTo/@FirstName") + " "
				+ xpath(out, "count(/Order/PersonInfoBillTo/@*)"));
		assertEquals("0", xpath(out, "count(/Order/AddressList)"));
	}

	@Test
	public void customerLastNameOrderByOptionsGetDescriptions() throws Exception {
		// The first option has no Description, and the second already has one.
		app.answer("SCCSModifyOrderByDesc", "<L><O Mashup=\"CustomerLastName-Y\"/><O Mashup=\"OrderDate-Y\" Description=\"keep\"/></L>");
		String out = app.mashup("SCCSModifyOrderByDesc", "<OrderBy/>");
		// CustomerLastName-Y gets Customer Last Name (Z-A), while the existing description keep is
		// left as it is.
		assertEquals("Customer Last Name (Z-A)", xpath(out, "/L/O[1]/@Description"));
		assertEquals("keep", xpath(out, "/L/O[2]/@Description"));
	}

	@Test
	public void shipToAddressGoesOnHeaderAndItsLines() throws Exception {
		// L1 has no ship-to key, and L2 already has S1.
		app.answer("modifyOrderShipToMashup_getCompleteOrderLineList", "<L><OrderLine OrderLineKey=\"L1\"/><OrderLine OrderLineKey=\"L2\" ShipToKey=\"S1\"/></L>");
		String out = app.mashup("SCCSModifyOrderShipToAddressMashup", "<Order OrderHeaderKey=\"1\" ShipToKey=\"S1\"><AddressList><Address><PersonInfo "
				+ "OriginalKey=\"S1\" FirstName=\"Cy\" Foo=\"x\"/></Address></AddressList></Order>");
		// The chosen S1 becomes PersonInfoShipTo without Foo, and both lines get it.
		assertEquals("Cy 0 2", xpath(out, "/Order/PersonInfoShipTo/@FirstName") + " " + xpath(out, "count(/Order/PersonInfoShipTo/@Foo)") + " "
				+ xpath(out, "count(/Order/OrderLines/OrderLine/PersonInfoShipTo[@FirstName='Cy'])"));
		// A line without ship-to first gets the order's: the modify call's failure shows it is made.
		app.answer("modifyOrderShipToMashup_modifyFulfillmentOptions", "<Errors><Error ErrorCode=\"E1\"/></Errors>");
		assertEquals(500, app.post("/mashup/SCCSModifyOrderShipToAddressMashup", "<Order ShipToKey=\"S1\"/>").statusCode());
		// With every line already on S1, no line needs the ship-to first, so the failing modify
		// answer is not reached and the request returns 200.
		app.answer("modifyOrderShipToMashup_getCompleteOrderLineList", "<L><OrderLine ShipToKey=\"S1\"/></L>");
		assertEquals(200, app.post("/mashup/SCCSModifyOrderShipToAddressMashup", "<Order ShipToKey=\"S1\"/>").statusCode());
	}

	@Test
	public void workOrderModificationDropsFailedAppointmentKeys() throws Exception {
		// A1 is FAILED and A2 is OPEN.
		String out = app.mashup("SCCSModifyWorkOrderMashup", "<WorkOrder><WorkOrderAppointments><A ApptSeq=\"1\" WorkOrderApptKey=\"A1\" ApptStatus=\"FAILED\"/>"
				+ "<A ApptSeq=\"2\" WorkOrderApptKey=\"A2\" ApptStatus=\"OPEN\"/></WorkOrderAppointments></WorkOrder>");
		// A1 is dropped, leaving A2, and ApptSeq and ApptStatus are removed.
		assertEquals("A2 1 0", xpath(out, "//A/@WorkOrderApptKey") + " " + xpath(out, "count(//A/@ApptSeq)") + " " + xpath(out, "count(//@ApptStatus)"));
		// The work order comes back with a Los Angeles time zone and a CHANGE_APPOINTMENT
		// modification that needs no override.
		app.answer("SCCSModifyWorkOrderMashup", "<WorkOrder PromisedApptStartDate=\"2030-01-10T14:00:00\" PromisedApptEndDate=\"2030-01-10T17:00:00\" "
				+ "Timezone=\"America/Los_Angeles\"><WorkOrderAppointments><A/></WorkOrderAppointments><AllowedModifications><AllowedModification "
				+ "ModificationType=\"CHANGE_APPOINTMENT\" ThroughOverride=\"N\"/></AllowedModifications></WorkOrder>");
		out = app.mashup("SCCSModifyWorkOrderMashup", "<WorkOrder/>");
		// 14:00 and 17:00 in the UTC installation zone show as 06:00 and 09:00 in Los Angeles.
		// ModificationsAllowed is Y since no override is needed.
		assertEquals("2030-01-10T06:00:00 2030-01-10T09:00:00 Y Y 0", xpath(out, "/*/@FormattedStartDate") + " " + xpath(out, "/*/@FormattedEndDate") + " "
				+ xpath(out, "/*/@HasAppointment") + " " + xpath(out, "/*/@ModificationsAllowed") + " " + xpath(out, "count(//AllowedModifications)"));
	}

	@Test
	public void savedCustomerIsAnsweredWithItsCompleteDetails() throws Exception {
		// The saved customer's keys drive the complete details lookup, whose answer is returned.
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
		// The page's price match rows name lines L1 and L2, and the line list answer gives items
		// I1 and I2.
		app.answer("SCCSOrderLinePriceMatchListPaginatedMashup", "<L><OrderLinePriceMatch OrderLineKey=\"L1\"/><OrderLinePriceMatch OrderLineKey=\"L2\"/></L>");
		app.answer("OrderLinesPriceMatch_getCompleteOrderLineList", "<L><OrderLine ItemID=\"I1\"/><OrderLine ItemID=\"I2\"/></L>");
		String out = app.mashup("SCCSOrderLinePriceMatchListPaginatedMashup", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><OrderLinePriceMatch "
				+ "PriceMatchKey=\"PM1\"/></Input></API></Page>");
		// The rows are replaced by a PriceMatch keyed PM1, whose AvailableOrderLines holds the
		// matched lines in order.
		String p = "/Page/Output/PriceMatch[@PriceMatchKey='PM1']/OrderLineList/AvailableOrderLines/";
		assertEquals("0 I1 I2", xpath(out, "count(//OrderLinePriceMatch)") + " " + xpath(out, p + "OrderLine[1]/@ItemID") + " " + xpath(out, p + "OrderLine[2]/@ItemID"));
	}

	@Test
	public void lineTrackingAssignsPanelsAndConsolidatesBackorders() throws Exception {
		// A reshipped bundle parent on a 0001 order, with a Cancelled and a Returned exception and
		// four breakups: 1300 with quantity 2, 3700.1 with a shipment, 1310 with quantity 3, and
		// 3900.
		app.answer("SCCSOrderLineTrackingMashup", "<OrderLine DeliveryMethod=\"SHP\" ReshipParentLineKey=\"RP\" IsBundleParent=\"Y\"><Order DocumentType=\"0001\"/>"
				+ "<LineTracking><LineExceptions><LineException ExceptionType=\"Cancelled\"/><LineException ExceptionType=\"Returned\"><OrderLine "
				+ "OrderedQty=\"0\"/></LineException></LineExceptions><LineBreakups><LineBreakup Status=\"1300\" Quantity=\"2\"><OrderStatus/></LineBreakup>"
				+ "<LineBreakup Status=\"3700.1\" Quantity=\"1\"><ShipmentLine><Shipment Status=\"1400\"/></ShipmentLine></LineBreakup><LineBreakup "
				+ "Status=\"1310\" Quantity=\"3\"><OrderStatus/></LineBreakup><LineBreakup Status=\"3900\"/></LineBreakups></LineTracking></OrderLine>");
		String out = app.mashup("SCCSOrderLineTrackingMashup", "<OrderLine OrderLineKey=\"L1\"/>");
		String panel = "isccs.shipment.shipmentTracking.lineStatePanels.ShipTrack";
		// AlterationCount is 2 for this line, which has a reship parent and a Cancelled exception.
		assertEquals("2", xpath(out, "/OrderLine/@AlterationCount"));
		// The reship panel carries parent key RP, and the bundle panel reports
		// NotCompletelyShipped.
		assertEquals("RP NotCompletelyShipped",
				xpath(out, "//LineInformation[@PanelID='" + panel + "Reship']/@ReshipParentLineKey") + " "
						+ xpath(out, "//LineInformation[@PanelID='" + panel + "Bundle']/@Message"));
		assertEquals(panel + "Cancelled", xpath(out, "//LineException[@ExceptionType='Cancelled']/@PanelID"));
		// The Returned exception, whose line has OrderedQty 0, gets no panel, and the 3700.1
		// breakup is shown in Shipped mode.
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
		// Two transfer-to orders of type 0001, the second with ExchangeType REGULAR, and one
		// transfer-from order of type 0003.
		app.answer("SCCSOrderReferenceMashup", "<D><TransferToDetails><C><TransferToOrder DocumentType=\"0001\"/></C><C><TransferToOrder DocumentType=\"0001\" "
				+ "ExchangeType=\"REGULAR\"/></C></TransferToDetails><TransferFromDetails><C><TransferFromOrder DocumentType=\"0003\"/></C></TransferFromDetails></D>");
		String out = app.mashup("SCCSOrderReferenceMashup", "<ChargeTransactionDetail/>");
		// The bundle entry follows the type: plain 0001 gets the sales format, 0001 with an
		// exchange type gets the exchange format, and 0003 gets the return format.
		assertEquals("Reference_Sales_Order_Format Reference_Exchange_Order_Format Reference_Return_Order_Format",
				xpath(out, "//C[1]/TransferToOrder/@ReferenceBundleEntry") + " " + xpath(out, "//C[2]/TransferToOrder/@ReferenceBundleEntry") + " "
						+ xpath(out, "//TransferFromOrder/@ReferenceBundleEntry"));
	}

	@Test
	public void failedChargeAnswersTheOrderWithItsErrors() throws Exception {
		// P1's transaction succeeded, and P2's flag is a lowercase n.
		app.answer("SCCSProcessOrderPaymentsMashup", "<Order OrderHeaderKey=\"OH1\"><ChargeTransactionDetails><C PaymentKey=\"P1\" "
				+ "PaymentTransactionSuccessful=\"Y\"/><C PaymentKey=\"P2\" PaymentTransactionSuccessful=\"n\"/></ChargeTransactionDetails></Order>");
		// The details list a method keyed p2 in lowercase and one keyed P1.
		app.answer("paymentConfirmation_getCompleteOrderDetails", "<Order OrderNo=\"SO1\"><PaymentMethods><PaymentMethod PaymentKey=\"p2\"/>"
				+ "<PaymentMethod PaymentKey=\"P1\"/></PaymentMethods></Order>");
		String out = app.mashup("SCCSProcessOrderPaymentsMashup", "<Order OrderHeaderKey=\"OH1\"/>");
		// A failed charge sets ErrorFound Y and answers with the order details, here OrderNo SO1.
		assertEquals("Y SO1", xpath(out, "/Order/@ErrorFound") + " " + xpath(out, "/Order/@OrderNo"));
		// The p2 method receives P2's failed transaction despite the different case, with the
		// message AuthorizationFailedNoAdditionalDetails.
		assertEquals("AuthorizationFailedNoAdditionalDetails", xpath(out, "//PaymentMethod[@PaymentKey='p2']/ProcessChargeTransactionDetail/C/"
				+ "PaymentTransactionErrorList/PaymentTransactionError/@Message"));
		// The successful P1 gets no child elements.
		assertEquals("0", xpath(out, "count(//PaymentMethod[@PaymentKey='P1']/*)"));
		app.clearAnswers();
		// With no answers nothing fails: ErrorFound is N, the input key OH2 comes back, and the
		// order has no children.
		out = app.mashup("SCCSProcessOrderPaymentsMashup", "<Order OrderHeaderKey=\"OH2\"/>");
		assertEquals("N OH2 0", xpath(out, "/Order/@ErrorFound") + " " + xpath(out, "/Order/@OrderHeaderKey") + " " + xpath(out, "count(/Order/*)"));
	}

	@Test
	public void relatedItemsGetTheRulesMaximumAndTheFirstTypesAssociations() throws Exception {
		app.answer("relatedItems_getRuleDetails", "<Rules RuleSetValue=\"7\"/>");
		// The rule value 7 becomes MaximumRecords on the item's association type list.
		String out = app.mashup("SCCSRelatedItemsSetMaxRecsAssociationList", "<Item ItemID=\"I1\"><ItemAssociationTypeList/></Item>");
		assertEquals("7", xpath(out, "/Item/ItemAssociationTypeList/@MaximumRecords"));
		// An item without that list gets none added.
		assertEquals("0", xpath(app.mashup("SCCSRelatedItemsSetMaxRecsAssociationList", "<Item ItemID=\"I1\"/>"), "count(//ItemAssociationTypeList)"));
		// The item has association types X and U, and the first-type lookup returns association
		// I2.
		app.answer("SCCSRelatedItemsGetAssociationList", "<L CallingOrganizationCode=\"E\"><Item><AssociationTypeList><AssociationType CodeValue=\"X\"/>"
				+ "<AssociationType CodeValue=\"U\"/></AssociationTypeList></Item></L>");
		app.answer("relatedItemsFirstAssociationType_getCompleteItemList", "<L><Item><AssociationTypeList><AssociationType><AssociationList><Association "
				+ "ItemID=\"I2\"/></AssociationList></AssociationType></AssociationTypeList></Item></L>");
		out = app.mashup("SCCSRelatedItemsGetAssociationList", "<Item ItemID=\"I1\"/>");
		// Only the first type, X, receives the associations, and U stays empty.
		assertEquals("I2 0", xpath(out, "//AssociationType[@CodeValue='X']/AssociationList/Association/@ItemID") + " "
				+ xpath(out, "count(//AssociationType[@CodeValue='U']/*)"));
	}

	@Test
	public void removedPromotionsAddAwardRemovals() throws Exception {
		// Promotion P1 holds awards A1 and A2, and P2 holds A3.
		app.answer("paymentConfirmation_getAwards", "<Order><Promotions><Promotion PromotionId=\"P1\"><Awards><Award AwardId=\"A1\"/><Award AwardId=\"A2\"/>"
				+ "</Awards></Promotion><Promotion PromotionId=\"P2\"><Awards><Award AwardId=\"A3\"/></Awards></Promotion></Promotions></Order>");
		String out = app.mashup("SCCSRemoveAwardMashup", "<Order OrderHeaderKey=\"1\"><Promotions><Promotion PromotionId=\"P1\" Action=\"REMOVE\"/>"
				+ "<Promotion PromotionId=\"P2\" Action=\"remove\"/></Promotions></Order>");
		// Only P1's action is exactly REMOVE, so A1 and A2 get REMOVE awards. P2's lowercase
		// remove adds nothing, and A3 is absent.
		assertEquals("2 A1 A2", xpath(out, "count(/Order/Awards/Award[@Action='REMOVE'])") + " " + xpath(out, "/Order/Awards/Award[1]/@AwardId") + " "
				+ xpath(out, "/Order/Awards/Award[2]/@AwardId"));
	}

	@Test
	public void heldLinesAreGroupedAndOrderHoldsStay() throws Exception {
		// H1 and H3 hold line L1, and H2 holds a line with no key.
		String out = app.mashup("SCCSResolveHoldsMashup", "<Order OrderHeaderKey=\"1\"><OrderHoldTypes><OrderHoldType HoldType=\"H1\"><OrderLine "
				+ "OrderLineKey=\"L1\"/></OrderHoldType><OrderHoldType HoldType=\"H2\"><OrderLine/></OrderHoldType><OrderHoldType HoldType=\"H3\">"
				+ "<OrderLine OrderLineKey=\"L1\"/></OrderHoldType></OrderHoldTypes></Order>");
		// L1 becomes one OrderLine carrying both H1 and H3, and H3 gets Status 1300.
		assertEquals("1 2 1300", xpath(out, "count(/Order/OrderLines/OrderLine)") + " " + xpath(out, "count(/Order/OrderLines/OrderLine[@OrderLineKey='L1']"
				+ "/OrderHoldTypes/OrderHoldType)") + " " + xpath(out, "//OrderHoldType[@HoldType='H3']/@Status"));
		// H2, whose line has no key, stays on the header with its line element removed.
		assertEquals("H2 0", xpath(out, "/Order/OrderHoldTypes/OrderHoldType/@HoldType") + " " + xpath(out, "count(/Order/OrderHoldTypes//OrderLine)"));
	}

	@Test
	public void salesSearchForcesSalesTypeAndMovesLineHoldFilter() throws Exception {
		// LH is a line-level hold type.
		app.answer("orderSearch_getHoldTypeList", "<L><HoldType HoldType=\"LH\" HoldLevel=\"ORDER_LINE\"/></L>");
		String out = app.mashup("SCCSSalesOrderPaginatedMashup", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><Order DocumentType=\"0003\">"
				+ "<OrderHoldType HoldType=\"LH\"/></Order></Input></API></Page>");
		// DocumentType 0003 is overwritten with 0001, and the LH filter moves under OrderLine with
		// Status 1300, leaving none on the header.
		assertEquals("0001 1300 0", xpath(out, "//Output/Order/@DocumentType") + " " + xpath(out, "//Output/Order/OrderLine/OrderHoldType[@HoldType='LH']/@Status")
				+ " " + xpath(out, "count(//Output/Order/OrderHoldType)"));
	}

	@Test
	public void saveStampsTheLastModifiedDate() throws Exception {
		String out = app.mashup("SCCSUpdateOrderDate", "<Order OrderHeaderKey=\"1\"/>");
		// The LastModified date must be a yyyy-MM-ddTHH:mm:ss timestamp with no zone, and the same
		// value is written to LastModfiedDate.
		String date = xpath(out, "/Order/OrderDates/OrderDate[@DateTypeId='LastModified']/@ActualDate");
		assertTrue(out, date.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(date, xpath(out, "/Order/@LastModfiedDate"));
	}

	@Test
	public void shipIndependentBundleComponentsGetTheirAvailability() throws Exception {
		// A bundle item with BundleFulfillmentMode 00 and components C1 and C2.
		String item = "<D CallingOrganizationCode=\"E\"><Item UnitOfMeasure=\"EACH\"><PrimaryInformation KitCode=\"BUNDLE\" BundleFulfillmentMode=\"00\"/>"
				+ "<Components><Component ComponentItemID=\"C1\"/><Component ComponentItemID=\"C2\"/></Components></Item></D>";
		app.answer("SCCSViewBundleCompMashup", item);
		app.answer("itemDetails_getComonentsAvailability", "<L><Item ItemID=\"C1\"><Availability Qty=\"4\"/></Item><Item ItemID=\"C2\"><Availability Qty=\"0\"/>"
				+ "</Item></L>");
		String out = app.mashup("SCCSViewBundleCompMashup", "<Item/>");
		// Each component gets its Availability from the components lookup: 4 for C1 and 0 for C2.
		assertEquals("4 0", xpath(out, "//Component[@ComponentItemID='C1']/Availability/@Qty") + " " + xpath(out, "//Component[@ComponentItemID='C2']/Availability/@Qty"));
		// With the mode switched to 01, no Availability is added to any component.
		app.answer("SCCSViewBundleCompMashup", item.replace("\"00\"", "\"01\""));
		assertEquals("0", xpath(app.mashup("SCCSViewBundleCompMashup", "<Item/>"), "count(//Availability)"));
	}

	/**
	 * Service line SVC, whose ServiceLines name PL1 and SVC2.
	 */
	private static final String SERVICE_LINE = "<Page PageNumber=\"1\" PageSize=\"10\"><API Name=\"x\"><Input><OrderLine OrderLineKey=\"SVC\"><ServiceLines>"
			+ "<ServiceLine OrderLineKey=\"PL1\"/><ServiceLine OrderLineKey=\"SVC2\"/></ServiceLines></OrderLine></Input></API></Page>";

	@Test
	public void workOrderProductLinesAreQueriedByTheirKeys() throws Exception {
		String pa = "<ProductAssociation><ServiceLine OrderLineKey=\"";
		// The associations of SVC give product lines PL1 and CMP, where CMP is a component of
		// bundle BP with mode 00. PL9 belongs to service OTHER.
		app.answer("workOrderAppointments_getWorkOrderProdAssoc", "<D><ProductAssociations>" + pa + "SVC\"/><ProductLine OrderLineKey=\"PL1\"/>"
				+ "</ProductAssociation>" + pa + "SVC\"/><ProductLine OrderLineKey=\"CMP\" BundleParentOrderLineKey=\"BP\"><Item BundleFulfillmentMode=\"00\"/>"
				+ "</ProductLine></ProductAssociation>" + pa + "OTHER\"/><ProductLine OrderLineKey=\"PL9\"/></ProductAssociation></ProductAssociations></D>");
		// The line list's answer is its input: the keys of the query built.
		String out = app.mashup("SCCSWorkOrderProdLinesMashup", SERVICE_LINE);
		// The query holds BP and CMP for the bundle component, then PL1 and SVC2, and PL9 of the
		// other service is left out.
		assertEquals("BP CMP PL1 SVC2", keys(out));
		app.clearAnswers();
		// Without associations the query holds the service line SVC itself and its ServiceLines
		// keys PL1 and SVC2.
		assertEquals("SVC PL1 SVC2", keys(app.mashup("SCCSWorkOrderProdLinesMashup", SERVICE_LINE)));
	}

	/**
	 * Builds a space-separated list of the Or expression values in document order, reading as many
	 * 1-based positions as there are OrderLineKey expressions; zero expressions give an empty
	 * string.
	 */
	private static String keys(String out) throws Exception {
		StringBuilder keys = new StringBuilder();
		int n = Integer.parseInt(xpath(out, "count(/Page/Output/OrderLine/ComplexQuery/Or/Exp[@Name='OrderLineKey'])"));
		for (int i = 1; i <= n; i++)
			keys.append(i > 1 ? " " : "").append(xpath(out, "/Page/Output/OrderLine/ComplexQuery/Or/Exp[" + i + "]/@Value"));
		return keys.toString();
	}
}
