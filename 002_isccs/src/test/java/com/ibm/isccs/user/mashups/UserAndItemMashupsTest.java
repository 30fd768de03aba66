/*
 * Runs mashups of the web app in src/main/webapp by id through one TestApp, then checks the XML
 * each returns. The app starts once before the tests and stops after them. Canned answers are
 * registered by name with answer before a mashup runs and are cleared before each test. Results
 * are read with the xpath and attributeValues helpers.
 */
package com.ibm.isccs.user.mashups;

import static com.ibm.isccs.testing.TestApp.attributeValues;
import static com.ibm.isccs.testing.TestApp.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.isccs.testing.TestApp;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/** The user mashups of the call center and its item details mashup, run by id through the app. */
public class UserAndItemMashupsTest {
	/**
	 * Static because it is started in the class-level setup and shared by every test.
	 */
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
		// Without this, answers registered by an earlier test would still be served to later ones.
		app.clearAnswers();
	}

	@Test
	public void userSaveTurnsFormQueuesAndGroupsIntoApiShape() throws Exception {
		Element out = app.mashupElement("user_modifyUserHierarchy", "<User DisplayUserID=\"u2\"><QueueSubscriptionList><QueueKey>Q1</QueueKey>"
				+ "<QueueKey>Q2</QueueKey></QueueSubscriptionList><UserGroupLists UsergroupKey=\"G1\"/></User>");
		// The QueueKey child elements of the form become QueueSubscription elements carrying
		// QueueKey as an attribute, in form order.
		assertEquals("Q1,Q2", attributeValues(out, "QueueSubscriptionList/QueueSubscription", "QueueKey"));
		// A count of zero shows that the original QueueKey elements are removed, not left beside
		// the new shape.
		assertEquals("0", xpath(out, "count(QueueSubscriptionList/QueueKey)"));
		assertEquals("G1", attributeValues(out, "UserGroupLists/UserGroupList", "UsergroupKey"));
		// The group key moves from UserGroupLists onto a new UserGroupList child, leaving no
		// UsergroupKey attribute on the list itself.
		assertFalse(SCXmlUtil.getChildElement(out, "UserGroupLists").hasAttribute("UsergroupKey"));
	}

	@Test
	public void userCreateAnswersTheFreshHierarchyOfTheNewUser() throws Exception {
		app.answer("createUserHierarchy", "<ApiSuccess/>");
		app.answer("createUser_getUserHierarchy", "<User Loginid=\"u2\"><UserGroupLists><UserGroupList UsergroupKey=\"G1\"/>"
				+ "</UserGroupLists></User>");
		// The result comes from the createUser_getUserHierarchy answer, not from the ApiSuccess of
		// the create call.
		Element out = app.mashupElement("user_createUserHierarchy", "<User DisplayUserID=\"u2\" EnterpriseCode=\"E1\"/>");
		assertEquals("u2", xpath(out, "@Loginid"));
		// The group key is read as an attribute of UserGroupLists, the form shape that the save
		// test turns back into API shape.
		assertEquals("G1", xpath(out, "UserGroupLists/@UsergroupKey"));
	}

	@Test
	public void userHierarchyIsReshapedForTheEditScreen() throws Exception {
		app.answer("user_getUserHierarchy", "<User><UserGroupLists><UserGroupList UsergroupKey=\"G1\"/><UserGroupList UsergroupKey=\"G2\"/>"
				+ "</UserGroupLists><QueueSubscriptionList><QueueSubscription QueueKey=\"Q1\"/></QueueSubscriptionList></User>");
		Element out = app.mashupElement("user_getUserHierarchy", "<User Loginid=\"u2\"/>");
		// Each group key is added as a UsergroupKey child element, while both original
		// UserGroupList elements stay, as the count of 2 shows.
		assertEquals("G1G2", xpath(out, "concat(UserGroupLists/UsergroupKey[1], UserGroupLists/UsergroupKey[2])"));
		assertEquals("2", xpath(out, "count(UserGroupLists/UserGroupList)"));
		assertEquals("Q1", xpath(out, "QueueSubscriptionList/@QueueKey"));
	}

	@Test
	public void userGroupsAreLimitedToTheCurrentUsersGroups() throws Exception {
		app.answer("user_getUsersUserGroupList", "<UserGroupList><UserGroup UsergroupKey=\"G1\"/><UserGroup UsergroupKey=\"G2\"/>"
				+ "<UserGroup UsergroupKey=\"G3\"/></UserGroupList>");
		app.answer("currentUser_getUserHierarchy", "<User><UserGroupLists><UserGroupList UsergroupKey=\"G3\"/>"
				+ "<UserGroupList UsergroupKey=\"G1\"/></UserGroupLists></User>");
		// G2 is dropped because the current user lacks it, and the result keeps the full list's
		// order (G1, G3) rather than the current user's order (G3, G1).
		assertEquals("G1,G3", attributeValues(app.mashupElement("user_getUsersUserGroupList", "<UserGroup/>"), "UserGroup", "UsergroupKey"));
	}

	@Test
	public void combinedQueueListIsOwnedByDefaultPlusCallingOrgOrEveryEnterprise() throws Exception {
		app.answer("getEnterpriseList", "<OrganizationList><Organization OrganizationCode=\"ENT1\"/>"
				+ "<Organization OrganizationCode=\"\"/><Organization OrganizationCode=\"ENT2\"/></OrganizationList>");
		assertEquals("DEFAULT,ORG1", attributeValues(app.mashupElement("user_getQueueListCombine", "<Queue CallingOrganizationCode=\"ORG1\"/>"),
				"ComplexQuery/Or/Exp", "Value"));
		// With no calling organization, every enterprise code is used after DEFAULT, and the empty
		// code between ENT1 and ENT2 is skipped.
		assertEquals("DEFAULT,ENT1,ENT2", attributeValues(app.mashupElement("user_getQueueListCombine", "<Queue/>"), "ComplexQuery/Or/Exp", "Value"));
	}

	@Test
	public void shipIndividuallyBundleGetsEachComponentsAvailability() throws Exception {
		String item = "<ItemList><Item ItemID=\"KIT\"><PrimaryInformation KitCode=\"BUNDLE\" BundleFulfillmentMode=\"%s\"/>"
				+ "<Components><Component ComponentItemID=\"C1\"/><Component ComponentItemID=\"C2\"/></Components></Item></ItemList>";
		app.answer("item_getItemDetails", String.format(item, "00"));
		app.answer("itemDetails_getComonentsAvailability", "<ItemList><Item ItemID=\"C2\"><Availability Qty=\"4\"/></Item>"
				+ "<Item ItemID=\"C1\"><Availability Qty=\"9\"/></Item></ItemList>");
		Element out = app.mashupElement("item_getItemDetails", "<Item ItemID=\"KIT\"/>");
		// The answer lists C2 before C1, yet the quantities follow component order, 9 for C1 then
		// 4 for C2, so availability is matched by ItemID.
		assertEquals("9,4", attributeValues(out, "Item/Components/Component/Availability", "Qty"));

		app.answer("item_getItemDetails", String.format(item, "01"));
		// Fulfillment mode 01 makes the mashup fetch no component availability at all.
		assertEquals("0", xpath(app.mashupElement("item_getItemDetails", "<Item ItemID=\"KIT\"/>"), "count(//Availability)"));
	}
}
