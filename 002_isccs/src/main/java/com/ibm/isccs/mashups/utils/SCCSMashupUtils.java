/*
 * Helpers that run around mashup calls. They build small request elements, invoke named mashups
 * through SCUIMashupHelper, and reshape mashup inputs and outputs in place. Document types and the
 * query timeout are fetched through mashups and cached in static strings shared by every caller.
 * processBaseMashupInput first checks the input against registered xpath-to-resource permission
 * maps, then trims person-info attributes to the mashup's input template. Other methods turn
 * search fields into complex OR queries, hide or relabel bundle lines, set line charge types, and
 * keep per-class keyed values in the UI context.
 */
package com.ibm.isccs.mashups.utils;

import com.ibm.isccs.core.mashups.SCCSMashupInputXPathResourcePermissionMapMetadata;
import com.ibm.isccs.core.servlets.SCCSMashupInputXPathResourcePermissionMapRegistry;
import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.ibm.isccs.core.utils.SCCSUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIAuthorizationException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIXAPIMashupSecurityHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every member is static, so callers use the class without an instance and share the cached fields
 * below.
 */
public class SCCSMashupUtils {

	/**
	 * An empty string here means not loaded yet, or not found. The getters keep querying again
	 * while the field stays empty.
	 */
	private static String sSalesOrder = "";
	private static String sReturnOrder = "";
	private static String sQueryTimeout = "";
	/**
	 * These are attribute names and ChargeType values that setChargeTypeForOrderLine reads and
	 * writes on LineCharge elements.
	 */
	public final static String CPU = "CPU";
	public final static String CHARGE_TYPE = "ChargeType";
	public final static String CHARGE_AMOUNT = "ChargeAmount";
	public final static String CHARGE_PER_LINE = "ChargePerLine";
	public final static String CHARGE_PER_UNIT = "ChargePerUnit";
	public final static String LINE_CHARGES = "LineCharges";
	public final static String CPL = "CPL";

	/**
	 * The cache is returned once it is filled. Otherwise populateDocumentTypes fills both the
	 * sales and return types in one pass. If no SALES_ORDER entry exists, this returns "" and the
	 * next call queries again.
	 */
	public static String getSalesOrderType(SCUIContext uiContext) {

		if (!SCUtil.isVoid(sSalesOrder))
			return sSalesOrder;
		populateDocumentTypes(uiContext);
		return sSalesOrder;
	}

	/**
	 * This works like getSalesOrderType. A call to either getter can fill both cached values.
	 */
	public static String getReturnOrderType(SCUIContext uiContext) {
		if (!SCUtil.isVoid(sReturnOrder))
			return sReturnOrder;
		populateDocumentTypes(uiContext);
		return sReturnOrder;
	}

	/**
	 * 
	 * Fetch the user interface attribute query timeout. This attribute is set in
	 * the property yfs.ui.queryTimeout.
	 */
	public static String getQueryTimeoutProperty(SCUIContext uiContext) {
		if (!SCUtil.isVoid(sQueryTimeout))
			return sQueryTimeout;
		// populateQueryTimeout never leaves the field empty because it falls back to "30". After a
		// successful first call, later calls return the cached value without a mashup call.
		populateQueryTimeout(uiContext);
		return sQueryTimeout;
	}

	/**
	 * Scans the children of the document-type list and matches on DocumentTypeName. A void list
	 * leaves both fields unchanged. If a name appears twice, the last entry wins.
	 */
	private static void populateDocumentTypes(SCUIContext uiContext) {
		Element list = SCCSDataProviderUtils.getDocTypeDeter(uiContext);
		if (!SCUtil.isVoid(list)) {
			for (Element eDocTypeDeter : SCXmlUtil.getChildrenList(list)) {
				if (SCUtil.equals(eDocTypeDeter.getAttribute("DocumentTypeName"), "RETURN_ORDER"))
					sReturnOrder = eDocTypeDeter.getAttribute("DocumentType");
				else if (SCUtil.equals(eDocTypeDeter.getAttribute("DocumentTypeName"), "SALES_ORDER"))
					sSalesOrder = eDocTypeDeter.getAttribute("DocumentType");
			}
		}

	}

	private static void populateQueryTimeout(SCUIContext uiContext) {
		// "30" is used when the property is absent or blank.
		String sProperty = SCCSMashupUtils.getPropertyValue(uiContext, "yfs.ui.queryTimeout");
		if (!SCUtil.isVoid(sProperty)) {
			sQueryTimeout = sProperty;
		} else
			sQueryTimeout = "30";
	}

	/**
	 * Sends <GetProperty PropertyName="..."/> to the getProperty mashup. It returns "" both when
	 * the output is void and when PropertyValue is empty, so callers cannot tell the two cases
	 * apart.
	 */
	public static String getPropertyValue(SCUIContext uiContext, String sProperty) throws APIManager.XMLExceptionWrapper {
		Element eGetProperty = SCXmlUtil.createDocument("GetProperty").getDocumentElement();
		eGetProperty.setAttribute("PropertyName", sProperty);
		Element eOutput = (Element) SCUIMashupHelper.invokeMashup("getProperty", eGetProperty, uiContext);
		if (!SCUtil.isVoid(eOutput) && !SCUtil.isVoid(eOutput.getAttribute("PropertyValue")))
			return eOutput.getAttribute("PropertyValue");
		else
			return "";
	}

	/**
	 * Only non-empty arguments become attributes of the Rules element, so a null document type
	 * simply leaves DocumentType off the getRuleDetails request. Mashup exceptions propagate
	 * unchanged.
	 */
	public static Element getRuleValue(SCUIContext uiContext, String sRuleName, String sOrganizationCode,
			String sDocumentType) {
		Element eRules = SCXmlUtil.createDocument("Rules").getDocumentElement();
		if (!SCUtil.isVoid(sRuleName)) {
			eRules.setAttribute("RuleSetFieldName", sRuleName);
		}
		if (!SCUtil.isVoid(sOrganizationCode)) {
			eRules.setAttribute("CallingOrganizationCode", sOrganizationCode);
		}
		if (!SCUtil.isVoid(sDocumentType)) {
			eRules.setAttribute("DocumentType", sDocumentType);
		}
		try {
			return (Element) SCUIMashupHelper.invokeMashup("getRuleDetails", eRules, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
	}

	/**
	 * Queries common_getOrderList by OrderHeaderKey. Callers may get an OrderList wrapper and must
	 * unwrap it to reach the Order, as processGetCompleteOrderLineList does.
	 */
	public static Element getCommonOrderElement(SCUIContext uiContext, String sOrderHeaderKey) {

		Element eOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
		eOrder.setAttribute("OrderHeaderKey", sOrderHeaderKey);
		try {
			return (Element) SCUIMashupHelper.invokeMashup("common_getOrderList", eOrder, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
	}

	/**
	 * Looks up the customer by CustomerKey and returns the OrganizationCode attribute of the
	 * common_getCustomerDetails output.
	 */
	public static String getCustomerOrganizationCode(SCUIContext uiContext, String sCustomerKey) {
		Element eCustomer = SCXmlUtil.createDocument("Customer").getDocumentElement();
		eCustomer.setAttribute("CustomerKey", sCustomerKey);
		try {
			Element eOutput = (Element) SCUIMashupHelper.invokeMashup("common_getCustomerDetails", eCustomer,
					uiContext);
			return eOutput.getAttribute("OrganizationCode");
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
	}

	public static Element getRequestInput(SCUIContext uiContext) {
		// The controller input is stored under the "scControllerInput" attribute. A void value is
		// returned as null.
		Element eControllerInput = (Element) uiContext.getAttribute("scControllerInput");
		if (!SCUtil.isVoid(eControllerInput))
			return eControllerInput;
		else
			return null;
	}

	/**
	 * Reads CustomerMasterOrganizationCode from the first Organization child of the
	 * common_getOrganizationList output. It returns "" when the output is void, the list has no
	 * Organization, or the attribute is blank.
	 */
	public static String getCustomerMasterOrganizationCode(SCUIContext uiContext, String sSellerOrganizationCode) {

		Element eOrganization = SCXmlUtil.createDocument("Organization").getDocumentElement();
		eOrganization.setAttribute("OrganizationCode", sSellerOrganizationCode);
		try {
			Element eOutput = (Element) SCUIMashupHelper.invokeMashup("common_getOrganizationList", eOrganization, uiContext);
			if (SCUtil.isVoid(eOutput) || SCUtil.isVoid(SCXmlUtil.getChildElement(eOutput, "Organization")))
				return "";
			Element organization = SCXmlUtil.getChildElement(eOutput, "Organization");
			if (SCUtil.isVoid(organization) || SCUtil.isVoid(organization.getAttribute("CustomerMasterOrganizationCode")))
				return "";
			else
				return organization.getAttribute("CustomerMasterOrganizationCode");
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
	}

	/**
	 * The customer is identified by organization code plus customer ID. It returns "" when the
	 * output or its CustomerType is void.
	 */
	public static String getCustomerType(SCUIContext uiContext, String sOrganizationCode, String sCustomerID) {
		Element eCustomer = SCXmlUtil.createDocument("Customer").getDocumentElement();
		eCustomer.setAttribute("OrganizationCode", sOrganizationCode);
		eCustomer.setAttribute("CustomerID", sCustomerID);
		try {
			Element eOutput = (Element) SCUIMashupHelper.invokeMashup("common_getCustomerDetails", eCustomer,
					uiContext);
			if (SCUtil.isVoid(eOutput) || SCUtil.isVoid(eOutput.getAttribute("CustomerType")))
				return "";
			else
				return eOutput.getAttribute("CustomerType");
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
	}

	/**
	 * Reads the mashup definition's API/Input and returns its first child element, which is the
	 * input template. It returns null when there is no Input element.
	 */
	public static Element getMashupInputDefinition(SCUIMashupMetaData mashupMetaData) {
		Element elemMashup = mashupMetaData.getMashupElement();
		Element elemInput = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(elemMashup, "API", true), "Input");
		if (!SCUtil.isVoid(elemInput))
			return SCXmlUtil.getFirstChildElement(elemInput);
		else
			return null;
	}

	/**
	 * Returns the HoldLevel of the first hold type whose HoldType equals sHoldType. It returns
	 * "Order" when input is void or nothing matches. Since callers compare against "ORDER_LINE",
	 * an unmatched hold type is treated as order level.
	 */
	public static String getHoldTypeLevel(Element input, String sHoldType, SCUIContext uiContext) {
		if (!SCUtil.isVoid(input)) {
			try {
				Element list = (Element) SCUIMashupHelper.invokeMashup("orderSearch_getHoldTypeList", input, uiContext);
				for (Element eHoldType : SCXmlUtil.getChildrenList(list)) {
					if (SCUtil.equals(sHoldType, eHoldType.getAttribute("HoldType")))
						return eHoldType.getAttribute("HoldLevel");
				}
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}
		}
		return "Order";
	}

	/**
	 * Works on a search input that carries an OrderHoldType child with a HoldType. It adds a
	 * Status filter with StatusQryType NE, then looks up the hold level for the input's
	 * EnterpriseCode.
	 */
	public static void processOrderListHoldType(Element apiInput, SCUIContext uiContext) {

		Element eOrderHoldType = SCXmlUtil.getChildElement(apiInput, "OrderHoldType");
		if (!SCUtil.isVoid(eOrderHoldType)) {
			String sHoldType = eOrderHoldType.getAttribute("HoldType");
			if (!SCUtil.isVoid(sHoldType)) {
				eOrderHoldType.setAttribute("Status", "1300");
				eOrderHoldType.setAttribute("StatusQryType", "NE");
				Element eHoldInput = SCXmlUtil.createDocument("HoldType").getDocumentElement();
				eHoldInput.setAttribute("CallingOrganizationCode", apiInput.getAttribute("EnterpriseCode"));
				String sHoldLevel = getHoldTypeLevel(eHoldInput, sHoldType, uiContext);
				// For line-level holds the filter element is imported under an OrderLine child and
				// then removed from apiInput. For example, <Order
				// EnterpriseCode="E"><OrderHoldType HoldType="H"/></Order> becomes <Order
				// EnterpriseCode="E"><OrderLine><OrderHoldType .../></OrderLine></Order>, so the
				// hold is matched on lines instead of the order.
				if (SCUtil.equals(sHoldLevel, "ORDER_LINE")) {
					Element eOrderLine = SCXmlUtil.getChildElement(apiInput, "OrderLine", true);
					SCXmlUtil.importElement(eOrderLine, eOrderHoldType);
					apiInput.removeChild(eOrderHoldType);
				}
			}
		}
	}

	public static void processGetCompleteOrderLineList(Element apiInput, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		Element elemInput = null;
		// With no apiInput, a new OrderLine element is created, and the order keys are read from
		// the request's scControllerInput attribute instead.
		if (SCUtil.isVoid(apiInput)) {
			apiInput = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
			elemInput = (Element) uiContext.getRequest().getAttribute("scControllerInput");

		} else {
			elemInput = apiInput;
		}

		Element eMashup = mashupMetaData.getMashupElement();
		// Bundle handling runs only for mashups whose definition has a Config element. The Rule
		// child's flags choose between a rule lookup and an unconditional filter.
		if (!SCUtil.isVoid(SCXmlUtil.getChildElement(eMashup, "Config"))) {
			Element eConfig = SCXmlUtil.getChildElement(eMashup, "Config");
			Element eRule = SCXmlUtil.getChildElement(eConfig, "Rule", true);

			if (SCXmlUtil.getBooleanAttribute(eRule, "UseBundleRule", false)) {
				// Call getRuleDetails
				String sOrderHeaderKey = null;
				String sSellerOrg = null;
				if (!SCUtil.isVoid(elemInput.getAttribute("OrderHeaderKey"))) {
					sOrderHeaderKey = elemInput.getAttribute("OrderHeaderKey");
					sSellerOrg = elemInput.getAttribute("EnterpriseCode");
				}
				if (!SCUtil.isVoid(SCXmlUtil.getChildElement(elemInput, "Order"))) {
					Element eOrder = SCXmlUtil.getChildElement(elemInput, "Order");
					sSellerOrg = eOrder.getAttribute("SellerOrganizationCode");
					if (SCUtil.isVoid(sSellerOrg)) {
						sSellerOrg = eOrder.getAttribute("EnterpriseCode");
					}
				}

				// Call getOrderList
				if (SCUtil.isVoid(sSellerOrg) && !SCUtil.isVoid(sOrderHeaderKey)) {
					Element eOrder = getCommonOrderElement(uiContext, sOrderHeaderKey);
					// The list mashup may return an OrderList wrapper, so the first Order inside
					// it is used.
					if (eOrder.getNodeName().equals("OrderList"))
						eOrder = SCXmlUtil.getFirstChildElement(eOrder);
					sSellerOrg = eOrder.getAttribute("SellerOrganizationCode");
					if (SCUtil.isVoid(sSellerOrg))
						sSellerOrg = eOrder.getAttribute("EnterpriseCode");
				}

				Element eRuleOutput = getRuleValue(uiContext, "YCD_DISPLAY_BUNDLE_COMPONENTS", sSellerOrg, null);
				if (!SCUtil.isVoid(eRuleOutput)) {
					// A missing RuleSetValue counts as true, which means components are shown.
					// Only an explicit false adds the ISNULL filter, which keeps just lines with
					// no bundle parent.
					if (!SCXmlUtil.getBooleanAttribute(eRuleOutput, "RuleSetValue", true)) {
						apiInput.setAttribute("BundleParentOrderLineKeyQryType", "ISNULL");
					}
				}
			} else if (SCXmlUtil.getBooleanAttribute(eRule, "HideBundleComponents", false)) {
				if (!SCUtil.isVoid(apiInput))
					apiInput.setAttribute("BundleParentOrderLineKeyQryType", "ISNULL");
			}

		}

		if (!SCUtil.isVoid(apiInput)) {

			// An item search becomes an OR over ItemID and ItemShortDesc. For example, <Item
			// ItemID="ABC"/> adds ComplexQuery/Or with Exp ItemID=ABC and Exp ItemShortDesc=ABC.
			// The plain ItemID is then removed so it does not also act as an exact-match filter.
			Element eItem = SCXmlUtil.getChildElement(apiInput, "Item");
			if (!SCUtil.isVoid(eItem) && !SCUtil.isVoid(eItem.getAttribute("ItemID"))) {
				Element eOr = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(apiInput, "ComplexQuery", true), "Or",
						true);
				Element eExp = SCXmlUtil.createChild(eOr, "Exp");
				eExp.setAttribute("Name", "ItemID");
				eExp.setAttribute("Value", eItem.getAttribute("ItemID"));
				eExp = SCXmlUtil.createChild(eOr, "Exp");
				eExp.setAttribute("Name", "ItemShortDesc");
				eExp.setAttribute("Value", eItem.getAttribute("ItemID"));
				eItem.removeAttribute("ItemID");
			}
		}

	}

	public static void processBaseMashupInput(Element apiInput, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext, Logger logger) {

		Element eMashup = mashupMetaData.getMashupElement();
		// A void input is left untouched. Authorization and template cleanup run only when the
		// mashup definition declares API/Input.
		if (!SCUIUtils.isVoid(apiInput)) {
			Element eApi = SCXmlUtil.getChildElement(eMashup, "API");
			Element eInput = SCXmlUtil.getChildElement(eApi, "Input");
			// Check security for mashup input.
			if (!SCUIUtils.isVoid(eInput)) {
				// Authorization runs before any cleanup and may throw SCUIAuthorizationException,
				// which stops all further processing.
				authorizeMashupInput(uiContext, mashupMetaData.getMashupId(), apiInput, logger);
				Element eFirst = SCXmlUtil.getFirstChildElement(eInput);
				if (!SCUIUtils.isVoid(eFirst)) {
					Element eOrderBy = SCXmlUtil.getChildElement(eFirst, "OrderBy");
					// The OrderBy check is on the template, not on the request. Declaring OrderBy
					// in the template turns ordering on with IgnoreOrdering="N".
					if (!SCUIUtils.isVoid(eOrderBy)) {
						apiInput.setAttribute("IgnoreOrdering", "N");
					}
					// Each of these person-info elements in the input loses any attribute that the
					// template's element of the same name does not declare. If the template lacks
					// that element, the input's copies are left as they are.
					SCCSMashupUtils.cleanElementUsingTemplate(apiInput, eFirst, "PersonInfo");
					SCCSMashupUtils.cleanElementUsingTemplate(apiInput, eFirst, "PersonInfoBillTo");
					SCCSMashupUtils.cleanElementUsingTemplate(apiInput, eFirst, "PersonInfoShipTo");
					SCCSMashupUtils.cleanElementUsingTemplate(apiInput, eFirst, "PersonInfoSoldTo");
					SCCSMashupUtils.cleanElementUsingTemplate(apiInput, eFirst, "ShipNodePersonInfo");
				}
			}

			// The timeout is filled from the cached property only when ApplyQueryTimeout is true
			// and the caller gave no QueryTimeout. The marker is then removed whatever its value,
			// so it is never passed on.
			if (SCXmlUtil.getBooleanAttribute(apiInput, "ApplyQueryTimeout", false)
					&& SCUtil.isVoid(apiInput.getAttribute("QueryTimeout")))
				apiInput.setAttribute("QueryTimeout", SCCSMashupUtils.getQueryTimeoutProperty(uiContext));
			if (apiInput.hasAttribute("ApplyQueryTimeout"))
				apiInput.removeAttribute("ApplyQueryTimeout");
		}

	}

	public static void processBaseMashupOutput(Element outEl) {
		if (!SCUtil.isVoid(outEl)) {
			// getElementsByTagName matches PersonInfo at any depth, but only that exact name.
			// Elements such as PersonInfoBillTo keep their attributes.
			NodeList nl = outEl.getElementsByTagName("PersonInfo");
			for (int i = 0; i < nl.getLength(); i++) {
				Element ePersonInfo = (Element) nl.item(i);
				ePersonInfo.removeAttribute("Createts");
				ePersonInfo.removeAttribute("Modifyuserid");
				ePersonInfo.removeAttribute("Modifyprogid");
				ePersonInfo.removeAttribute("Createuserid");
				ePersonInfo.removeAttribute("Createprogid");
				ePersonInfo.removeAttribute("Modifyts");
			}
		}

	}

	/*
	 * Compares mashup input for any access to xpath which has access restricted using permission tied to resource
	 * mapped to a xpath in the registered mashup metadata.
	 */
	public static void authorizeMashupInput(SCUIContext uiContext, String mashupId, Element eInput, Logger logger) {
		// A mashup with no registered metadata gets no checks.
		SCCSMashupInputXPathResourcePermissionMapMetadata mashupMetadata = SCCSMashupInputXPathResourcePermissionMapRegistry
				.getMashupMetadata(mashupId);
		if (mashupMetadata != null) {
			// xpathMaps maps each xpath to a list of resource IDs. The second map lists, per
			// xpath, the values that trigger the check.
			Map xpathMaps = mashupMetadata.getXpathMaps();
			Map xpathNotAllowedList = mashupMetadata.getXpathNotAllowedValueListMaps();
			// If the input has configured xpath, check if the user has permission to access if value is present
			// if any entry is not found, throw exception else ignore.
			Set keySetforMap = xpathMaps.keySet();
			Iterator<String> itrForMap = keySetforMap.iterator();
			while (itrForMap.hasNext()) {
				String xpath = itrForMap.next();
				if (!SCUIUtils.isVoid(xpath)) {
					// An xpath that is present in the input needs permission on at least one of
					// its resources. For example, with [R1, R2] and a user holding only R2, the
					// check passes. An empty resource list always fails, because hasPermission
					// stays false.
					if (inputContainsXpath(eInput, xpath, xpathNotAllowedList)) {
						// check if the user has permission to access the resources tied to this xpath.
						List<String> resourceStrings = (List<String>) xpathMaps.get(xpath);
						boolean hasPermission = false;
						for (int i = 0; i < resourceStrings.size(); i++) {
							String resourceId = resourceStrings.get(i);
							if (SCUIAuthorizationHelper.hasPermission(uiContext, resourceId)) {
								hasPermission = true;
								break;
							}
						}
						if (hasPermission == false) {
							if (logger.isDebugEnabled()) {
								logger.debug("Mashup Input : " + SCXmlUtil.getString(eInput) + " for mashupId : "
										+ mashupId
										+ " has inputs, for which the current user does not have permission based on permission for Resource : "
										+ resourceStrings);
							}
							// Security modes NONE and DEBUG, compared case-insensitively, only log
							// a warning and continue. Any other mode, including null, throws.
							String mashupSecurityMode = SCUIXAPIMashupSecurityHelper.getMashupSecurityMode(uiContext);
							if (mashupSecurityMode != null && (mashupSecurityMode.equalsIgnoreCase("NONE")
									|| mashupSecurityMode.equalsIgnoreCase("DEBUG"))) {
								logger.warn("Mashup Input : " + SCXmlUtil.getString(eInput) + " for mashupId : "
										+ mashupId
										+ " has inputs, for which the current user does not have permission based on permission for Resource : "
										+ resourceStrings);
							} else {
								SCUIAuthorizationException authEx = new SCUIAuthorizationException();
								// The exception carries the resource list's string form, for
								// example "[R1, R2]".
								authEx.setAttribute("ResourceIds", resourceStrings.toString());
								throw authEx;
							}
						}
					}
				}
			}
		}

	}

	/*
	 * Checks if the mashup input contains configured xpath or attribute. If the attribute is supplied, verify that its
	 * value is present in the list of forbidden values. If the forbidden values list is empty we assume that the user
	 * input needs to be stripped regardless of its value.
	 */
	private static boolean inputContainsXpath(Element eInput, String xpath, Map xpathNotAllowedList) {
		// An xpath containing '@' is read as an attribute. An empty value returns false. A value
		// returns true when no forbidden list exists or the list is empty. With a non-empty list
		// it returns true only for listed values, so with ["Y"] the value "Y" is true and "N" is
		// false.
		if (!SCUIUtils.isVoid(xpath)) {
			if (xpath.indexOf('@') != -1) {
				String xpathAttribute = SCXmlUtil.getXpathAttribute(eInput, xpath);
				// we have an attribute specified, is it a not allowed value?
				if (!SCUIUtils.isVoid(xpathAttribute)) {
					List<String> xpathNotAllowedValues = (List<String>) xpathNotAllowedList.get(xpath);
					// Value is present and there is no not-allowed list, so return true
					if (xpathNotAllowedValues == null) {
						return true;
					} else {
						if (xpathNotAllowedValues.size() > 0) {
							if (xpathNotAllowedValues.contains(xpathAttribute)) {
								return true;
							} else {
								return false;
							}
						} else {
							return true;
						}
					}
				}
			} else {
				// An element path counts as present only when the element has a non-element child,
				// such as text, with a non-empty value. Child elements alone, or a missing
				// element, give false.
				Element xpathElem = SCXmlUtil.getXpathElement(eInput, xpath);
				if (SCUIUtils.isVoid(xpathElem))
					return false;
				NodeList nodeList = xpathElem.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					if ((node.getNodeType() != Node.ELEMENT_NODE)) {
						if (!SCUIUtils.isVoid(node.getNodeValue()))
							return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Remove attribute from apiInput element , if they are not defined in the template.
	 * 
	 * @param inputEl
	 * @param eTemplate
	 * @param sElementName
	 */
	public static void cleanElementUsingTemplate(Element inputEl, Element eTemplate, String sElementName) {
		// Only the first matching template element, found at any depth, sets the allowed
		// attributes. That set is applied to every input element of the same name at any depth.
		NodeList eInputList = inputEl.getElementsByTagName(sElementName);
		if (!SCUtil.isVoid(eInputList) && eInputList.getLength() > 0) {
			NodeList eTemplateList = eTemplate.getElementsByTagName(sElementName);
			if (!SCUtil.isVoid(eTemplateList) && eTemplateList.getLength() > 0) {
				Element eTemplateElement = (Element) eTemplateList.item(0);
				for (int i = 0; i < eInputList.getLength(); i++) {
					Element eElement = (Element) eInputList.item(i);
					cleanElement(eElement, eTemplateElement);
				}

			}
		}
	}

	/**
	 * Removes every attribute of eElement that the template element does not have.
	 */
	private static void cleanElement(Element eElement, Element eTemplate) {
		// The attribute map is read again each pass, and i is stepped back after a removal so the
		// attribute that shifts into slot i is still checked. For example, with A, B, C and a
		// template holding only C: A is removed at index 0, then B, and C stays.
		for (int i = 0; i < eElement.getAttributes().getLength(); i++) {
			String sAttribute = eElement.getAttributes().item(i).getNodeName();
			if (!eTemplate.hasAttribute(sAttribute)) {
				eElement.removeAttribute(sAttribute);
				i--;
			}
		}
	}

	/**
	 * Splits an OrderBy attribute name of the form "Name-Desc" into the Name and Desc attributes.
	 */
	public static void processOrderBy(Element apiInput) {
		// Only the first Attribute under OrderBy is processed. For example, "OrderNo-Y" becomes
		// Name="OrderNo" Desc="Y". A name without a hyphen is left alone. "A-B-C" yields Name A
		// and Desc B, and the rest is dropped.
		Element eOrderBy = SCXmlUtil.getChildElement(apiInput, "OrderBy");
		if (!SCUtil.isVoid(eOrderBy)) {
			Element eAttribute = SCXmlUtil.getChildElement(eOrderBy, "Attribute");
			if (!SCUtil.isVoid(eAttribute)) {
				String sName = eAttribute.getAttribute("Name");
				if (!SCUtil.isVoid(sName)) {
					String values[] = sName.split("-");
					if (values.length > 1) {
						eAttribute.setAttribute("Name", values[0]);
						eAttribute.setAttribute("Desc", values[1]);
					}
				}
			}
		}
	}

	/**
	 * Replaces the BundleParentOrderLineKey attribute with a complex query matching either the bundle parent key or
	 * the order line key.
	 */
	public static void processBundleInOrderLinesInput(Element inputEl) {
		// Matching on either key returns the bundle parent line together with its components. The
		// plain attribute is removed so it does not also act as an exact filter on the parent key.
		if (!SCUtil.isVoid(inputEl) && !SCUtil.isVoid(inputEl.getAttribute("BundleParentOrderLineKey"))) {
			Element eOr = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(inputEl, "ComplexQuery", true), "Or",
					true);
			Element eExp = SCXmlUtil.createChild(eOr, "Exp");
			eExp.setAttribute("Name", "BundleParentOrderLineKey");
			eExp.setAttribute("Value", inputEl.getAttribute("BundleParentOrderLineKey"));
			eExp = SCXmlUtil.createChild(eOr, "Exp");
			eExp.setAttribute("Name", "OrderLineKey");
			eExp.setAttribute("Value", inputEl.getAttribute("BundleParentOrderLineKey"));
			inputEl.removeAttribute("BundleParentOrderLineKey");
		}
	}

	/**
	 * Only lines with IsBundleParent "Y" and a PrimaryInformation element are affected. Strategy
	 * ALL sets ExtendedDisplayDescription to "Bundle Parent" localized to the user's locale.
	 * PARENT or COMP removes the line from the output, and any other strategy leaves it unchanged.
	 */
	public static void processBundleParentForReturns(Element outEl, SCUIContext uiContext) {
		List<Element> orderLines = SCXmlUtil.getChildrenList(outEl);
		if (orderLines.size() > 0) {
			for (Element orderLine : orderLines) {
				String isBundleParent = SCXmlUtil.getAttribute(orderLine, "IsBundleParent");
				if (isBundleParent.compareTo("Y") == 0) {
					Element itemDetails = SCXmlUtil.getChildElement(orderLine, "ItemDetails");
					if (!SCUtil.isVoid(itemDetails)) {
						Element primaryInformation = SCXmlUtil.getChildElement(itemDetails, "PrimaryInformation");
						if (!SCUtil.isVoid(primaryInformation)) {
							String bundlePricingStrategy = SCXmlUtil.getAttribute(primaryInformation,
									"BundlePricingStrategy");
							if (bundlePricingStrategy.compareTo("ALL") == 0) {
								String bundleParent = YFCI18NUtils.getString("Bundle Parent", YFCLocale
										.getYFCLocale(uiContext.getUserPreferences().getLocale().getLocaleCode()));
								SCXmlUtil.setAttribute(primaryInformation, "ExtendedDisplayDescription", bundleParent);
							} else if (bundlePricingStrategy.compareTo("PARENT") == 0
									|| bundlePricingStrategy.compareTo("COMP") == 0) {
								SCXmlUtil.removeNode(orderLine);
							}
						}
					}
				}
			}
		}
	}

	public static void setChargeTypeForLinesBasedonChargeAmount(Element apiOutput, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		// Each direct child of the output is treated as an order line.
		for (Iterator<Element> it = SCXmlUtil.getChildren(apiOutput); it.hasNext();) {
			Element orderLineElem = it.next();
				setChargeTypeForOrderLine(orderLineElem);

		}


	}

	/**
	 * For each LineCharge, a positive ChargePerUnit sets ChargeAmount and ChargeType CPU, and a
	 * positive ChargePerLine then overrides both with CPL. For example, 2.5 per unit and 10 per
	 * line end as ChargeAmount 10 with CPL. When both are zero, nothing is set.
	 */
	public static void setChargeTypeForOrderLine(Element elemOrderLine) {

		Element lineCharges = SCXmlUtil.getChildElement(elemOrderLine, LINE_CHARGES);
		if (!SCUIUtils.isVoid(lineCharges)) {
			for (Iterator<Element> it_line = SCXmlUtil.getChildren(lineCharges); it_line.hasNext();) {
				Element lineCharge = it_line.next();
				Double dChargePerUnit = SCCSUtils.getDoubleAttribute(lineCharge, CHARGE_PER_UNIT);
				Double dChargePerLine = SCCSUtils.getDoubleAttribute(lineCharge, CHARGE_PER_LINE);
				if (dChargePerUnit > 0.0) {
					SCXmlUtil.setAttribute(lineCharge, CHARGE_AMOUNT, dChargePerUnit.doubleValue());
					SCXmlUtil.setAttribute(lineCharge, CHARGE_TYPE, CPU);
				}
				if (dChargePerLine > 0.0) {
					SCXmlUtil.setAttribute(lineCharge, CHARGE_AMOUNT, dChargePerLine.doubleValue());
					SCXmlUtil.setAttribute(lineCharge, CHARGE_TYPE, CPL);
				}

			}
		}
	}


	public static void addAttributeToUIContext(SCUIContext uiContext, String key, Object classObj, Object value) {
		// The key is namespaced by the runtime simple class name of classObj. For example, key "X"
		// stored with an instance of class Foo is kept as "Foo_X", so classes that share a simple
		// name share keys.
		uiContext.setAttribute(classObj.getClass().getSimpleName() + "_" + key, value);
	}

	/**
	 * By default the value is removed as it is read, so it can be consumed only once.
	 */
	public static Object getAttributeFromUIContext(SCUIContext uiContext, String key, Object classObj) {
		return getAttributeFromUIContext(uiContext, key, classObj, true);
	}

	public static Object getAttributeFromUIContext(SCUIContext uiContext, String key, Object classObj,
			boolean remove) {
		// The name is rebuilt for the removal. Passing remove=false leaves the value in place for
		// later reads.
		Object obj = uiContext.getAttribute(classObj.getClass().getSimpleName() + "_" + key);
		if (remove)
			uiContext.removeAttribute(classObj.getClass().getSimpleName() + "_" + key);
		return obj;
	}

}
