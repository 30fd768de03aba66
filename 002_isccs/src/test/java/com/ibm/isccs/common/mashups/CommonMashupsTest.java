/*
 * Runs the call center's common mashups against one static web app, answering the backend calls
 * each mashup makes with canned XML and reading results back with XPath. Each test covers one
 * mashup's input or output rewriting: unit-of-measure lists, region lookups, note priorities and
 * filters, customer and store searches, and address collection and verification. Answers are
 * cleared before every test, but the session is not, so the test that signs in starts a new
 * session when done.
 */
package com.ibm.isccs.common.mashups;

import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.isccs.testing.TestApp;

import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The call center's common mashups, run by id with the backend's answers. */
public class CommonMashupsTest {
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
		// The app is static, so answers set by one test would otherwise still feed the next; each
		// test begins with none registered.
		app.clearAnswers();
	}

	@Test
	public void itemUomIsAddedToItsAlternateUoms() throws Exception {
		String out = app.mashup("common_addAlternateUOM", "<ItemList><Item UnitOfMeasure=\"EACH\" DisplayUnitOfMeasure=\"Each\"/>"
				+ "<Item UnitOfMeasure=\"BOX\"><AlternateUOMList><AlternateUOM UnitOfMeasure=\"CASE\"/></AlternateUOMList></Item></ItemList>");
		// The first item, which has no alternates, gains one AlternateUOM copied from its own
		// unit; the second keeps CASE and gets BOX appended after it, so the item's own unit comes
		// last.
		assertEquals("Each", xpath(out, "/ItemList/Item[1]/AlternateUOMList/AlternateUOM[1]/@DisplayUnitOfMeasure"));
		assertEquals("1", xpath(out, "count(/ItemList/Item[1]/AlternateUOMList/AlternateUOM)"));
		assertEquals("CASE BOX", xpath(out, "concat(/ItemList/Item[2]//AlternateUOM[1]/@UnitOfMeasure,' ',/ItemList/Item[2]//AlternateUOM[2]/@UnitOfMeasure)"));
	}

	@Test
	public void cityAndStateComeFromTheRegionSchema() throws Exception {
		String out = app.mashup("common_getCityStateForZipCode", "<RegionList><RegionSchema><Region RegionLevelName=\"City\" RegionName=\"Boston\"/>"
				+ "<Region RegionLevelName=\"State\" RegionName=\"MA\"/><Region RegionLevelName=\"Country\" RegionName=\"US\"/></RegionSchema></RegionList>");
		// City and State are lifted from the Region entries whose RegionLevelName matches.
		assertEquals("Boston/MA", xpath(out, "concat(/RegionList/@City,'/',/RegionList/@State)"));
	}

	@Test
	public void monthListWithoutInputAsksForAnEmptyCommonCode() throws Exception {
		// Empty input still yields exactly one CommonCode, with no attributes at all.
		assertEquals("1", xpath(app.mashup("common_getMonthList", ""), "count(/CommonCode[not(@*)])"));
	}

	@Test
	public void noteReasonOfTheScreenTypeOrNothing() throws Exception {
		assertEquals("CUSTOMER", xpath(app.mashup("common_getNoteReasonCode", "<ScreenTypeDeter ScreenType=\"Customer\"/>"), "/NoteReason/@ReasonCode"));
		// An unknown screen type gives an empty string, not an empty NoteReason element.
		assertEquals("", app.mashup("common_getNoteReasonCode", "<ScreenTypeDeter ScreenType=\"Other\"/>"));
	}

	@Test
	public void organizationsOfOneMasterShrinkToOne() throws Exception {
		String one = app.mashup("common_getOrganizationSearchList", "<OrganizationList><Organization OrganizationCode=\"A\" CustomerMasterOrganizationCode=\"M\"/>"
				+ "<Organization OrganizationCode=\"B\" CustomerMasterOrganizationCode=\"M\"/></OrganizationList>");
		// Both organizations share master M, so uniqueMasterOrganizationCount is 1 and only the
		// first, A, is kept; with masters M and N the count is 2 and both remain.
		assertEquals("1 1 A", xpath(one, "concat(/*/@uniqueMasterOrganizationCount,' ',count(/*/Organization),' ',/*/Organization/@OrganizationCode)"));
		String two = app.mashup("common_getOrganizationSearchList", "<OrganizationList><Organization CustomerMasterOrganizationCode=\"M\"/>"
				+ "<Organization CustomerMasterOrganizationCode=\"N\"/></OrganizationList>");
		assertEquals("2 2", xpath(two, "concat(/*/@uniqueMasterOrganizationCount,' ',count(/*/Organization))"));
	}

	@Test
	public void yearsSpreadAroundThisYearByTheConfiguredOffsets() throws Exception {
		String out = app.mashup("common_yearRange", "<CommonCode/>");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals("6", xpath(out, "count(/Calendar/CalendarYears/CalendarYear)"));
		// Six years run from two before the current year to three after, so CalendarYear 1 has
		// Value year-2 and CalendarYear 6 has Display year+3; the year is read at run time, so the
		// check holds in any year.
		assertEquals((year - 2) + " " + (year + 3), xpath(out, "concat(//CalendarYear[1]/@Value,' ',//CalendarYear[6]/@Display)"));
	}

	@Test
	public void highPriorityBecomesPriorityOnCustomerAndContactNotes() throws Exception {
		String out = app.mashup("common_saveCustomerNote", "<Customer><NoteList><Note HighPriority=\"Y\"/><Note HighPriority=\"N\"/><Note Priority=\"1\"/></NoteList>"
				+ "<CustomerContactList><CustomerContact><NoteList><Note HighPriority=\"true\"/></NoteList></CustomerContact></CustomerContactList></Customer>");
		// HighPriority Y gives Priority 1, N gives 0, a note already carrying Priority 1 keeps it,
		// and the contact's true gives 1, hence 1011; every HighPriority attribute is removed.
		assertEquals("1011", xpath(out, "concat(/Customer/NoteList/Note[1]/@Priority,/Customer/NoteList/Note[2]/@Priority,"
				+ "/Customer/NoteList/Note[3]/@Priority,//CustomerContact/NoteList/Note/@Priority)"));
		assertEquals("0", xpath(out, "count(//@HighPriority)"));
	}

	@Test
	public void noteMovesOntoANewOrderLine() throws Exception {
		String out = app.mashup("common_saveNote", "<Order OrderLineKey=\"L1\"><Notes><Note NoteText=\"x\"/></Notes></Order>");
		// A note on an order with OrderLineKey is moved under a newly made OrderLines/OrderLine
		// carrying that key, and the order-level Notes element is removed.
		assertEquals("x", xpath(out, "/Order/OrderLines/OrderLine[@OrderLineKey='L1']/Notes/Note/@NoteText"));
		assertEquals("0", xpath(out, "count(/Order/Notes)"));
		// with no Notes the OrderLines element made for the line is dropped again
		assertEquals("0", xpath(app.mashup("common_saveNote", "<Order OrderLineKey=\"L1\"/>"), "count(//OrderLines)"));
	}

	@Test
	public void noteFiltersBecomeNoteListQuery() throws Exception {
		String both = app.mashup("common_getNoteListForFilter", "<Note OrderHeaderKey=\"H\" OrderLineKey=\"L\" OrderNote=\"Y\" OrderLineNote=\"Y\" VisibleToAll=\"Y\">"
				+ "<Exclude>Priority</Exclude><Exclude>SystemNote</Exclude></Note>");
		// Order and line flags together ask for notes on H or L, as two Exp values under Or; with
		// SystemNote excluded, ContactUser is SYSTEM with query type NE, and Priority comes out as
		// 1.
		assertEquals("1 SYSTEM NE H L", xpath(both, "concat(/Note/@Priority,' ',/Note/@ContactUser,' ',/Note/@ContactUserQryType,' ',"
				+ "//Or/Exp[1]/@Value,' ',//Or/Exp[2]/@Value)"));
		// The filter-only attributes and every Exclude element are consumed and left out of the
		// query.
		assertEquals("0", xpath(both, "count(/Note/@*[name()='OrderHeaderKey' or name()='OrderNote' or name()='VisibleToAll'] | //Exclude)"));
		String header = app.mashup("common_getNoteListForFilter", "<Note OrderHeaderKey=\"H\" OrderNote=\"Y\" VisibleToAll=\"N\" Exclude=\"UserNote\"/>");
		// Exclude may also be an attribute; with only the header flag, TableKey takes the header
		// key, Priority stays empty and VisibleToAll N is kept.
		assertEquals("H SYSTEM  N", xpath(header, "concat(/Note/@TableKey,' ',/Note/@ContactUser,' ',/Note/@Priority,' ',/Note/@VisibleToAll)"));
		String none = app.mashup("common_getNoteListForFilter", "<Note><Exclude>SystemNote</Exclude><Exclude>UserNote</Exclude></Note>");
		// With no key the TableKey is Unknown_Table, and excluding both system and user notes puts
		// two ContactUser expressions under And.
		assertEquals("Unknown_Table 2", xpath(none, "concat(/Note/@TableKey,' ',count(//And/Exp[@Name='ContactUser']))"));
	}

	@Test
	public void customerNotesGetCustomerKeyAndHighPriority() throws Exception {
		String out = app.mashup("common_getCustomerNoteListForFilter", "<NoteList><Note TableKey=\"C1\" Priority=\"1.0\"/><Note TableKey=\"C2\"/></NoteList>");
		// TableName is set to YFS_CUSTOMER on the list and TableKey becomes CustomerKey; Priority
		// 1.0 still yields HighPriority Y, and a note without Priority yields N.
		assertEquals("YFS_CUSTOMER C1 Y N", xpath(out, "concat(/NoteList/@TableName,' ',/NoteList/Note[1]/@CustomerKey,' ',"
				+ "/NoteList/Note[1]/@HighPriority,' ',/NoteList/Note[2]/@HighPriority)"));
	}

	@Test
	public void customerSearchLikesTheUserIdAndFlattensContactAndAddress() throws Exception {
		String in = app.mashup("common_getSimpleCustomerList", "<Customer><CustomerContactList><CustomerContact><User DisplayUserID=\"jo\"/>"
				+ "</CustomerContact></CustomerContactList></Customer>");
		// On the way in, a DisplayUserID filter gets query type FLIKE.
		assertEquals("FLIKE", xpath(in, "//User/@DisplayUserIDQryType"));
		app.answer("getCustomerList", "<CustomerList><Customer><CustomerContactList><CustomerContact FirstName=\"Jo\"/><CustomerContact FirstName=\"Al\"/>"
				+ "</CustomerContactList><CustomerAdditionalAddressList><CustomerAdditionalAddress><PersonInfo City=\"A\"/></CustomerAdditionalAddress>"
				+ "<CustomerAdditionalAddress IsDefaultShipTo=\"Y\"><PersonInfo City=\"B\"/></CustomerAdditionalAddress></CustomerAdditionalAddressList></Customer>"
				+ "<Customer><CustomerAdditionalAddressList><CustomerAdditionalAddress><PersonInfo City=\"C\"/></CustomerAdditionalAddress>"
				+ "</CustomerAdditionalAddressList></Customer></CustomerList>");
		String out = app.mashup("common_getSimpleCustomerList", "<Customer/>");
		// On the way out each customer is flattened: the first contact's FirstName is found
		// directly under Customer, and the address marked IsDefaultShipTo wins over the first one,
		// while a customer with a single unmarked address keeps that one.
		assertEquals("Jo B C", xpath(out, "concat(/*/Customer[1]/CustomerContact/@FirstName,' ',/*/Customer[1]/PersonInfo/@City,' ',/*/Customer[2]/PersonInfo/@City)"));
	}

	@Test
	public void storeSearchTakesRuleValuesAndSortsNodesByDistance() throws Exception {
		String in = "<GetSurroundingNodeList OrganizationCode=\"ORG\" FulfillmentType=\"YCD_MORE_STORE_SEARCH\"><ShipToAddress Country=\"US\" ZipCode=\"02110\"/>"
				+ "<NodeList><Node ShipNode=\"B\" DistanceFromShipToAddress=\"12.5\"/><Node ShipNode=\"A\" DistanceFromShipToAddress=\"3\"/>"
				+ "<Node ShipNode=\"C\" DistanceFromShipToAddress=\"100\"/></NodeList></GetSurroundingNodeList>";
		// without rule values, the distance to consider is missing
		assertTrue(app.post("/mashup/common_getSurroundingNodeList", in).body().contains("YCD00044 {Rule=YCD_DISTANCE_TO_CONSIDER, Organization=ORG}"));
		app.answer("getRuleDetails", "<Rules RuleSetValue=\"25\"/>");
		String out = app.mashup("common_getSurroundingNodeList", in);
		// With the rule answered, FulfillmentType, DistanceToConsider and DistanceToConsiderUOM
		// all come out as 25. The nodes are ordered by distance as numbers, 3 then 12.5 then 100,
		// giving A B C; a text sort would have put 100 before 12.5 before 3.
		assertEquals("25 25 25 ABC", xpath(out, "concat(/*/@FulfillmentType,' ',/*/@DistanceToConsider,' ',/*/@DistanceToConsiderUOM,' ',"
				+ "//Node[1]/@ShipNode,//Node[2]/@ShipNode,//Node[3]/@ShipNode)"));
		// a city without a state is no address
		String city = app.post("/mashup/common_getSurroundingNodeList",
				"<GetSurroundingNodeList><ShipToAddress Country=\"US\" City=\"Boston\"/></GetSurroundingNodeList>").body();
		assertTrue(city, city.contains("YCD00060"));
	}

	@Test
	public void commonCodeInputGetsOrganizationAndDocumentTypeFromOrderOrCustomer() throws Exception {
		app.answer("common_getOrderList", "<OrderList><Order SellerOrganizationCode=\"SELLER\" DocumentType=\"0003\"/></OrderList>");
		app.answer("common_getCustomerDetails", "<Customer OrganizationCode=\"CORG\"/>");
		app.answerDocumentTypes();
		// With an OrderHeaderKey, the organization and document type come from the answered order,
		// SELLER and 0003.
		String order = app.mashup("common_getCommonCodeListForOrder", "<CommonCode CodeType=\"X\" OrderHeaderKey=\"H\"/>");
		assertEquals("SELLER 0003", xpath(order, "concat(/CommonCode/@CallingOrganizationCode,' ',/CommonCode/@DocumentType)"));
		String customer = app.mashup("common_getCommonCodeListForOrder", "<CommonCode CodeType=\"X\" CustomerKey=\"CK\"/>");
		// With a CustomerKey the organization is the customer's, CORG, and the document type comes
		// out as 0001.
		assertEquals("CORG 0001", xpath(customer, "concat(/CommonCode/@CallingOrganizationCode,' ',/CommonCode/@DocumentType)"));
		String screen = app.mashup("common_getCommonCodeListForOrder", "<CommonCode CallingOrganizationCode=\"\" OrganizationCode=\"O2\" DocumentType=\"0005\"/>");
		// An empty CallingOrganizationCode is filled from the screen's OrganizationCode, and a
		// DocumentType already given is kept.
		assertEquals("O2 0005", xpath(screen, "concat(/CommonCode/@CallingOrganizationCode,' ',/CommonCode/@DocumentType)"));
		// The screen's organization wins over the customer's.
		assertEquals("O2", xpath(app.mashup("common_getCommonCodeListForOrder", "<CommonCode CallingOrganizationCode=\"\" OrganizationCode=\"O2\" CustomerKey=\"CK\"/>"),
				"/CommonCode/@CallingOrganizationCode"));
	}

	@Test
	public void orderAddressesAreCollectedOncePerKey() throws Exception {
		app.answer("getOrderDetails", "<Order ShipToKey=\"P1\" BillToID=\"CUST\" EnterpriseCode=\"ENT\"/>");
		app.answer("getAllAddressesMashup_getCompleteOrderLineList", "<OrderLineList><DistinctOrderLineList><OrderLine ShipToKey=\"P1\"/>"
				+ "<OrderLine ShipToKey=\"P2\"/></DistinctOrderLineList></OrderLineList>");
		app.answer("getOrderShipToMashup_getPersonInfoList", "<PersonInfoList><PersonInfo City=\"Boston\"/></PersonInfoList>");
		app.answer("getAllAddressesMashup_getCustomerDetails", "<Customer><CustomerAdditionalAddressList><CustomerAdditionalAddress>"
				+ "<PersonInfo PersonInfoKey=\"P3\"/></CustomerAdditionalAddress><CustomerAdditionalAddress><PersonInfo PersonInfoKey=\"P1\" City=\"dup\"/>"
				+ "</CustomerAdditionalAddress></CustomerAdditionalAddressList><CustomerContactList><CustomerContact><CustomerAdditionalAddressList>"
				+ "<CustomerAdditionalAddress><PersonInfo PersonInfoKey=\"P4\"/></CustomerAdditionalAddress></CustomerAdditionalAddressList>"
				+ "</CustomerContact></CustomerContactList></Customer>");
		String out = app.mashup("common_getAllOrderAddresses", "<Order OrderHeaderKey=\"H\"/>");
		// Keys met: P1 as the order's ship-to, filled with the City from the person-info answer;
		// P2 from an order line; P3 and P4 from the customer and its contact. The repeats of P1 on
		// a line and in the customer's list are skipped, leaving 4. Addresses from the order keep
		// their key as OriginalKey, while the customer's keep PersonInfoKey.
		assertEquals("4 Boston 1 1 1", xpath(out, "concat(count(/PersonInfoList/PersonInfo),' ',//PersonInfo[@OriginalKey='P1']/@City,' ',"
				+ "count(//PersonInfo[@OriginalKey='P2']),' ',count(//PersonInfo[@PersonInfoKey='P3']),' ',count(//PersonInfo[@PersonInfoKey='P4']))"));
	}

	@Test
	public void addressChangeOnAReturnReappliesFulfillmentDefaults() throws Exception {
		app.answerDocumentTypes();
		app.answer("returnFSDetails_updateReturnLinesFulfillmentDefaults", "<Errors><Error ErrorDescription=\"defaults applied\"/></Errors>");
		// only the return order reaches the defaults mashup (whose answer is made an error to be seen)
		String sales = "<Order OrderHeaderKey=\"H\" DocumentType=\"0001\"><PersonInfoShipTo FirstName=\"Ann\" DayPhone=\"555\"/></Order>";
		// A sales order passes through with its document type and ship-to fields intact.
		assertEquals("0001 Ann 555", xpath(app.mashup("common_addressEntryUpdateAddress", sales), "concat(/Order/@DocumentType,' ',//@FirstName,' ',//@DayPhone)"));
		assertTrue(app.post("/mashup/common_addressEntryUpdateAddress", "<Order OrderHeaderKey=\"H\" DocumentType=\"0003\"/>").body().contains("defaults applied"));
		// changeOrder's address comes back as answered
		app.answer("common_addressEntryUpdateAddress", "<Order DocumentType=\"0001\"><PersonInfoShipTo PersonInfoKey=\"P9\"/></Order>");
		assertEquals("P9", xpath(app.mashup("common_addressEntryUpdateAddress", sales), "//@PersonInfoKey"));
	}

	@Test
	public void typedAddressIsReturnedOnlyToUsersWithOverridePermission() throws Exception {
		app.answer("verifyAddress", "<PersonInfoList ProceedWithSingleAVSResult=\"N\" TotalNumberOfRecords=\"2\">"
				+ "<PersonInfo PersonInfoKey=\"P1\" CountryDesc=\"United States\"/><PersonInfo PersonInfoKey=\"P2\"/></PersonInfoList>");
		String typed = "<PersonInfo AddressLine1=\"1 main\" Country=\"US\"/>";
		// A fresh session has no signed-in user, and no UserEnteredAddress entry is added to the
		// results.
		app.newSession();
		assertEquals("0", xpath(app.mashup("common_verifyAddressOverride", typed), "count(//PersonInfo[@UserEnteredAddress])"));
		app.signIn("<User Loginid=\"u\"><Resources><Resource ResourceId=\"ISCCSSYS002\"/><Resource ResourceId=\"ISCADDOVR001\"/></Resources></User>", "");
		String out = app.mashup("common_verifyAddressOverride", typed);
		// Signed in with ISCADDOVR001 as well, the typed address is added with UserEnteredAddress
		// Y and takes CountryDesc from the first result, whose key moves to OriginalKey.
		assertEquals("1 main United States P1", xpath(out, "concat(//PersonInfo[@UserEnteredAddress='Y']/@AddressLine1,' ',"
				+ "//PersonInfo[@UserEnteredAddress='Y']/@CountryDesc,' ',//PersonInfo[1]/@OriginalKey)"));
		app.answer("verifyAddress", "<PersonInfoList TotalNumberOfRecords=\"1\"><PersonInfo PersonInfoKey=\"P1\"/></PersonInfoList>");
		String single = app.mashup("common_verifyAddressOverride", typed);
		// With a single result no typed entry is added, though the key still moves to OriginalKey.
		assertEquals("P1 0", xpath(single, "concat(//PersonInfo/@OriginalKey,' ',count(//PersonInfo[@UserEnteredAddress]))"));
		// Drops the sign-in so later tests in this class run without a user.
		app.newSession();
	}
}
