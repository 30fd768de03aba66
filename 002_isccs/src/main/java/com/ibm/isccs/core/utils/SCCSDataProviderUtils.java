/*
 * Looks up display descriptions and related values (code descriptions, units of measure, carrier
 * and SCAC names, organization, locale, hold, charge and payment details) by invoking named UI
 * mashups, and keeps the answers in static SCCSSimpleCache maps created on first use. Each public
 * lookup builds a string key, returns the cached value when the key is present, and otherwise
 * calls a populate step or inline loop that runs one mashup and stores every returned row under
 * keys built the same way, then reads the key again. Several lookups share one cache and keep
 * their entries apart with key prefixes. flushCache clears every cache, while the two
 * document-type strings live in plain static fields outside them.
 */
package com.ibm.isccs.core.utils;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.text.MessageFormat;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utility class for getting associated data (description) for code and shipment related identifier.
 * This class caches data for a long period of time.
 * Make sure code added to this class is repetitive and will not change often else a large memory footprint can be created.
 */
public class SCCSDataProviderUtils {

	/**
	 * Document types for return and sales orders, resolved once per class load by
	 * getReturnOrderType and getSalesOrderType; flushCache does not reset them.
	 */
	private static String sReturnDocType = null;
	private static String sSalesDocType = null;
	/**
	 * Each cache is null until its getter first runs, and every read or write in this class goes
	 * through that getter rather than the field.
	 */
	private static SCCSSimpleCache<String, String> holdTypeMap = null; 
	private static SCCSSimpleCache<String, String> chargeNameMap = null;
	private static SCCSSimpleCache<String, String> chargeCategoryMap = null;
	private static SCCSSimpleCache<String, String> codeLongDescriptionMap = null;
	private static SCCSSimpleCache<String, String> codeShortDescriptionMap = null;	
	private static SCCSSimpleCache<String, String> carrierServiceCodeMap = null;
	private static SCCSSimpleCache<String, String> unitOfMeasureMap = null;	
	private static SCCSSimpleCache<String, String> customerMasterOrgMap = null;
	private static SCCSSimpleCache<String, String> organizationNameMap = null;
	/**
	 * The only cache that holds whole XML elements rather than strings; it maps a locale code to
	 * the locale row returned by the mashup.
	 */
	private static SCCSSimpleCache<String, Element> localeNameMap = null;
	private static SCCSSimpleCache<String, String> orgLocaleMap = null;
	/**
	 * Holds rule values per calling organization; unlike the other caches it is built with a
	 * second constructor argument.
	 */
	private static SCCSSimpleCache<String, String> ruleMap = null;
		
	/**
	 * This method will flush all cached values in method cache here
	 */
	public static boolean flushCache() {
		// Each getter creates its cache if needed, so flushing never meets a null field; if any
		// clear throws, the caches after it stay filled and false is returned.
		try {
			getHoldTypeCache().clear();
			getChargeNameMap().clear();
			getChargeCategoryMap().clear();
			getCodeLongDescriptionMap().clear();			
			getCodeShortDescriptionMap().clear();
			getCarrierServiceCodeMap().clear();			
			getUnitOfMeasureMap().clear();		
			getCustomerMasterOrg().clear();
			getOrgNameMap().clear();
			getLocaleMap().clear();
			getOrgLocaleMap().clear();
			getRuleMap().clear();
		} catch (Exception e) {
			return false;
		}
		return true;
	}	
		
	private static SCCSSimpleCache<String, String> getHoldTypeCache() {
        if (holdTypeMap == null) {
        	holdTypeMap = new SCCSSimpleCache<String, String>(200);
        }
        return holdTypeMap;
	}

	private static SCCSSimpleCache<String, String> getChargeNameMap() {
        if (chargeNameMap == null) {
        	chargeNameMap = new SCCSSimpleCache<String, String>(2000);
        }
        return chargeNameMap;
	}

	private static SCCSSimpleCache<String, String> getChargeCategoryMap() {
        if (chargeCategoryMap == null) {
        	chargeCategoryMap = new SCCSSimpleCache<String, String>(2000);
        }
        return chargeCategoryMap;
	}

	private static SCCSSimpleCache<String, String> getCodeLongDescriptionMap() {
        if (codeLongDescriptionMap == null) {
        	codeLongDescriptionMap = new SCCSSimpleCache<String, String>(2000);
        }
        return codeLongDescriptionMap;
    }
	
	private static SCCSSimpleCache<String, String> getCodeShortDescriptionMap() {
        if (codeShortDescriptionMap == null) {
        	codeShortDescriptionMap = new SCCSSimpleCache<String, String>(99999);
        }
        return codeShortDescriptionMap;
    }
	
	private static SCCSSimpleCache<String, String> getCarrierServiceCodeMap() {
        if (carrierServiceCodeMap == null) {
        	carrierServiceCodeMap = new SCCSSimpleCache<String, String>(99999);
        }
        return carrierServiceCodeMap;
    }
	
	private static SCCSSimpleCache<String, String> getUnitOfMeasureMap() {
        if (unitOfMeasureMap == null) {
        	unitOfMeasureMap = new SCCSSimpleCache<String, String>(2000);
        }
        return unitOfMeasureMap;
    }
	
	private static SCCSSimpleCache<String, String>  getCustomerMasterOrg() {
        if (customerMasterOrgMap == null) {
        	customerMasterOrgMap = new SCCSSimpleCache<String, String>(200);
        }
        return customerMasterOrgMap;
    }

	private static SCCSSimpleCache<String, String>  getOrgNameMap() {
        if (organizationNameMap == null) {
        	organizationNameMap = new SCCSSimpleCache<String, String>(200);
        }
        return organizationNameMap;
    }
	
	private static SCCSSimpleCache<String, Element>  getLocaleMap() {
        if (localeNameMap == null) {
        	localeNameMap = new SCCSSimpleCache<String, Element>(200);
        }
        return localeNameMap;
    }	
	
	private static SCCSSimpleCache<String, String>  getOrgLocaleMap() {
        if (orgLocaleMap == null) {
        	orgLocaleMap = new SCCSSimpleCache<String, String>(100);
        }
        return orgLocaleMap;
    }	

	private static SCCSSimpleCache<String, String> getRuleMap() {
        if (ruleMap == null) {
        	// The second argument works out to 1 * 60 * 1000 = 60,000, one minute in milliseconds;
        	// the first is the same kind of size value the other caches get.
        	ruleMap = new SCCSSimpleCache<String, String>(10, 1 * 60 * 1000);
        }
        return ruleMap;
	}	
	
	/**
	 * Tries the output root's name first, then non-empty input attributes (EnterpriseCode, then
	 * OrganizationCode, then CallingOrganizationCode), then the shape of the output or of
	 * interestingElement, so the order of branches decides which code wins when several apply.
	 */
	public static String getOrganizationCode(Element apiInput, Element apiOutput, Element interestingElement) {

		if (apiOutput.getNodeName().equals("Order")) {
			return apiOutput.getAttribute("EnterpriseCode");
		} else if (apiOutput.getNodeName().equals("Shipment")) {
			return apiOutput.getAttribute("EnterpriseCode");
		} else if (apiOutput.getNodeName().equals("ItemList")) {
			return apiOutput.getAttribute("CallingOrganizationCode");
		} else if (apiOutput.getNodeName().equals("AlternateStores")) {
			return apiOutput.getAttribute("OrganizationCode");
		} else if (apiOutput.getNodeName().equals("InvoiceDetail")) {
			// For invoice details, interestingElement sits three levels below the invoice header,
			// whose Order child carries the enterprise code.
			Element elemInvoiceHeader = (Element) interestingElement.getParentNode().getParentNode().getParentNode();
			return SCXmlUtil.getChildElement(elemInvoiceHeader, "Order", true).getAttribute("EnterpriseCode");
		}

		// Input attributes are only read once the output root matched none of the five names
		// above; a void apiInput skips straight to the structural checks.
		if (!SCUtil.isVoid(apiInput) && !SCUtil.isVoid(apiInput.getAttribute("EnterpriseCode"))) {
			return apiInput.getAttribute("EnterpriseCode");
		} else if (!SCUtil.isVoid(apiInput) && !SCUtil.isVoid(apiInput.getAttribute("OrganizationCode"))) {
			return apiInput.getAttribute("OrganizationCode");
		} else if (!SCUtil.isVoid(apiInput) && !SCUtil.isVoid(apiInput.getAttribute("CallingOrganizationCode"))) {
			return apiInput.getAttribute("CallingOrganizationCode");
		} else if (apiOutput.getNodeName().equals("OrderLineList")
				&& !SCUtil.isVoid(SCXmlUtil.getChildElement(apiOutput, "Order"))
				&& !SCUtil.isVoid(SCXmlUtil.getChildElement(apiOutput, "Order").getAttribute("EnterpriseCode"))) {
			return SCXmlUtil.getChildElement(apiOutput, "Order").getAttribute("EnterpriseCode");
		} else if (interestingElement.getNodeName().equals("OrderLine")) {
			return SCXmlUtil.getChildElement(interestingElement, "Order", true).getAttribute("EnterpriseCode");
		} else if (interestingElement.getNodeName().equals("ShipmentLine")) {
			return SCXmlUtil.getChildElement(interestingElement, "Shipment", true).getAttribute("EnterpriseCode");
		} else if (interestingElement.getNodeName().equals("ContainerDetail")) {
			return SCXmlUtil.getChildElement(apiOutput, "Shipment", true).getAttribute("EnterpriseCode");
		} else if (apiOutput.getNodeName().equals("OrderLine")) {
			return SCXmlUtil.getChildElement(apiOutput, "Order", true).getAttribute("EnterpriseCode");
		} else if (interestingElement.getNodeName().equals("LineDetailTranQuantity")) {
			// Here the parent of interestingElement holds an InvoiceHeader child, and that
			// header's Order child supplies the code.
			Element elemOrderInvoiceDetail = (Element) interestingElement.getParentNode();
			Element elemInvoiceHeader = SCXmlUtil.getChildElement(elemOrderInvoiceDetail, "InvoiceHeader", true);
			return SCXmlUtil.getChildElement(elemInvoiceHeader, "Order", true).getAttribute("EnterpriseCode");
		} else {
			// Any other element is treated as a child of an order line, so its parent's Order
			// child is read.
			Element elemOrderLine = (Element) interestingElement.getParentNode();
			return SCXmlUtil.getChildElement(elemOrderLine, "Order", true).getAttribute("EnterpriseCode");
		}
	}
		
	/**
	 * Gets the address description for a given Person Info Key
	 * 
	 * @param context
	 * @param sPersonInfoKey
	 * @return
	 */
	public static String getPersonInfoDescription(SCUIContext context, String sPersonInfoKey) {
		// Not cached: every call with a non-empty key runs the mashup again.
		Element eInput = SCXmlUtil.createDocument("PersonInfo").getDocumentElement();
		if (!SCUtil.isVoid(sPersonInfoKey)) {
			eInput.setAttribute("PersonInfoKey", sPersonInfoKey);
			Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getPersonInfoList", eInput, context);
			for (Element eOrg : SCXmlUtil.getChildrenList(eOutput)) {
				// Only the row whose PersonInfoKey equals the argument is formatted, as
				// "AddressLine1 - City, State ZipCode".
				if(SCUtil.equals(sPersonInfoKey, eOrg.getAttribute("PersonInfoKey")))
					return eOrg.getAttribute("AddressLine1") + " - " + eOrg.getAttribute("City") + ", " + eOrg.getAttribute("State") + " " + eOrg.getAttribute("ZipCode");
			}
		}
		else
			return "";
		return null;
	}

	/**
	 * Gets Unit of Measure Description for given Code and Unit of Measure. E.g.
	 * "PACK" = "Pack"
	 * @param context
	 * @param sUnitOfMeasure
	 * @param sUomType
	 * @return
	 */
	public static String getUomDescription(SCUIContext context, String sUnitOfMeasure, String sUomType) {
		SCCSSimpleCache<String, String> map = getUnitOfMeasureMap();
		// Keys join type and code with an underscore, so type "QUANTITY" and code "EACH" give
		// "QUANTITY_EACH".
		if (!map.containsKey(sUomType + "_" + sUnitOfMeasure)) {
			Element eInput = SCXmlUtil.createDocument("Uom").getDocumentElement();
			if (!SCUtil.isVoid(sUomType))
				eInput.setAttribute("UomType", sUomType);
			if (!SCUtil.isVoid(sUnitOfMeasure))
				eInput.setAttribute("Uom", sUnitOfMeasure);
			// The mashup may return many units; all of them are stored, so later lookups for other
			// codes of the same type hit the cache. A code absent from the response is never
			// stored, so asking for it again repeats the call.
			Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getUomList", eInput, context);			
			for(Element eOrg: SCXmlUtil.getChildrenList(eOutput)){
				// The key is rebuilt from the row's own UomType and Uom so it matches the key the
				// caller looks up.
				map.put(eOrg.getAttribute("UomType") + "_" + eOrg.getAttribute("Uom"), eOrg.getAttribute("UomDescription"));
			}
		}
		return map.get(sUomType + "_" + sUnitOfMeasure);
	}

	/**
	 * Get Carrier Service Description Passed in Carrier Service Code
	 * 
	 * @param context
	 * @param sCallingOrg
	 * @param sCarrierServiceCode
	 * @return
	 */
	public static String getCarrierServiceDescription(SCUIContext context, String sCallingOrg, String sCarrierServiceCode) {
		SCCSSimpleCache<String, String> map = getCarrierServiceCodeMap();
		// This cache is shared with getSCACName; the "CARRIER_" prefix keeps the two kinds of
		// entry apart.
		if (!map.containsKey("CARRIER_" + sCallingOrg + "_" + sCarrierServiceCode)) {
			Element eInput = SCXmlUtil.createDocument("CarrierService").getDocumentElement();
			if (!SCUtil.isVoid(sCallingOrg))
				eInput.setAttribute("CallingOrganizationCode", sCallingOrg);
			// Only the calling organization filters the request, so one call loads every carrier
			// service of that organization.
			Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getCarrierServiceList", eInput, context);
			for(Element eOrg: SCXmlUtil.getChildrenList(eOutput)){
				// The calling organization in the key comes from the argument, not the response,
				// so it matches the lookup key built above.
				map.put("CARRIER_" + sCallingOrg + "_" + eOrg.getAttribute("CarrierServiceCode"), eOrg.getAttribute("CarrierServiceDesc"));
			}
		}
		return map.get("CARRIER_" + sCallingOrg + "_" + sCarrierServiceCode);
	}

	/**
	 * Get SCAC name for the given SCAC
	 * @param context
	 * @param sCallingOrg
	 * @param sScac
	 * @return
	 */
	public static String getSCACName(SCUIContext context, String sCallingOrg, String sScac) {
		SCCSSimpleCache<String, String> map = getCarrierServiceCodeMap();
		// Same scheme as carrier services but with the "SCAC_" prefix; a call for organization
		// "ORG" and SCAC "X" looks up "SCAC_ORG_X".
		if (!map.containsKey("SCAC_" + sCallingOrg + "_" + sScac)) {
			Element eInput = SCXmlUtil.createDocument("Scac").getDocumentElement();
			if (!SCUtil.isVoid(sCallingOrg))
				eInput.setAttribute("CallingOrganizationCode", sCallingOrg);
			Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getScacList", eInput, context);
			for(Element eOrg: SCXmlUtil.getChildrenList(eOutput)){
				map.put("SCAC_" + sCallingOrg + "_" + eOrg.getAttribute("Scac"), eOrg.getAttribute("ScacDesc"));
			}
		}
		return map.get("SCAC_" + sCallingOrg + "_" + sScac);
	}

	/**
	 * Get UOM Description Rule for Desktop, cached per calling organization
	 */
	public static String getUOMDisplayRuleValue(SCUIContext context, String callingOrg) {
		SCCSSimpleCache<String, String> map = getRuleMap();
		// One rule per organization, so organization "ORG" gives the key
		// "ORG_YCD_USE_TRANSACTIONAL_QUANTITY".
		String key = callingOrg + "_" + "YCD_USE_TRANSACTIONAL_QUANTITY";

		if (!map.containsKey(key)) {
			Element ruleInput = SCXmlUtil.createFromString("<Rules RuleSetFieldName=\"YCD_USE_TRANSACTIONAL_QUANTITY\" />").getDocumentElement();
			ruleInput.setAttribute("CallingOrganizationCode", callingOrg);
			// invoking mashup
			Element ruleOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getRuleDetails", ruleInput, context);
			String ruleValue = SCXmlUtil.getXpathAttribute(ruleOutput, "@RuleSetValue");

			// The value is stored even when the XPath finds no RuleSetValue, so an empty or
			// missing answer is cached as well and no new call is made while it stays in the
			// cache.
			map.put(key, ruleValue);
		}
		return map.get(key);
	}
	
	/**
	 * Gets Unit of Measure Description for given Unit of Measure, Calling Organization code and Item Group code.
	 * @param context
	 * @param uom
	 * @param callingOrg
	 * @param itemGroupCode
	 * @return
	 */
	public static String getUnitOfMeasureDescription(SCUIContext context, String uom, String callingOrg, String itemGroupCode) {
		// Shares the unit-of-measure cache with getUomDescription but uses getUOMKey, whose keys
		// differ in form from the type-underscore-code keys stored there.
		SCCSSimpleCache<String, String> mapDesc = getUnitOfMeasureMap();		
		String key = getUOMKey(uom, callingOrg, itemGroupCode);
		if (mapDesc.containsKey(key)) {
			return mapDesc.get(key);
		}
		// On a miss the whole list for this organization and item group is loaded; an absent unit
		// stays uncached and triggers the mashup on each call.
		populateUOMDesc(context, uom, callingOrg, itemGroupCode, mapDesc);
		return mapDesc.get(key);
	}
	
	private static void populateUOMDesc(SCUIContext context, String uom, String callingOrg, String itemGroupCode, SCCSSimpleCache<String, String> mapDesc) {
		Element eInput = SCXmlUtil.createDocument("ItemUOMMaster").getDocumentElement();
		// All three attributes are set even when void, unlike the other populate methods, which
		// skip empty values.
		eInput.setAttribute("UnitOfMeasure", uom);
		eInput.setAttribute("CallingOrganizationCode", callingOrg);
		eInput.setAttribute("ItemGroupCode", itemGroupCode);
		Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getItemUOMMasterList", eInput, context);
		
		for(Element eUOM: SCXmlUtil.getChildrenList(eOutput)){
			// The organization and item group in the key come from the arguments, so each stored
			// key lines up with what getUnitOfMeasureDescription looks up.
			mapDesc.put(getUOMKey(eUOM.getAttribute("UnitOfMeasure"), callingOrg,itemGroupCode), eUOM.getAttribute("Description"));
		}
	}
	
	private static String getUOMKey(String uom, String callingOrg, String itemGroupCode){
		// Plain concatenation with no separator: "EA", "ORG" and "GRP" give "EAORGGRP".
		return uom + callingOrg + itemGroupCode;	
	}
	
	/**
	 * Gets the Organization Code and Document Type for passed in Order header key.
	 * @param context
	 * @param sOrderHeaderKey
	 * @return
	 */
	public static Element getOrgAndDocTypeForOrderHeaderKey(SCUIContext context, String sOrderHeaderKey) {
		Element eInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		if (!SCUtil.isVoid(sOrderHeaderKey)) {
			eInput.setAttribute("OrderHeaderKey", sOrderHeaderKey);
			Element eOutput = (Element)SCUIMashupHelper.invokeMashup("common_getOrderList", eInput, context);			
			if (!SCUtil.isVoid(SCXmlUtil.getChildElement(eOutput, "Order")))
				return SCXmlUtil.getChildElement(eOutput, "Order");
		}
		return null;
	}

	/**
	 * Gets Locale Code for passed in Organization Code.
	 * @param context
	 * @param sOrganizationCode
	 * @return
	 */
	public static String getLocaleForOrg(SCUIContext context, String sOrganizationCode) {
		// The getter never returns null, so the null check here always passes once the cache
		// exists.
		SCCSSimpleCache<String, String> map = getOrgLocaleMap();		
		if(map!=null && map.containsKey(sOrganizationCode)) {
			return map.get(sOrganizationCode);
		}
		// Loads locale codes through the same organization mashup that getOrganizationName uses,
		// but reads LocaleCode and stores it in its own cache.
		populateOrgLocale(map, context, sOrganizationCode);
		return map.get(sOrganizationCode);
	}
	
	/**
	 * Chains two cached lookups, organization to locale code and locale code to locale row, and
	 * returns null if either step yields nothing.
	 */
	public static String getCurrencyForOrg(SCUIContext context, String sOrganizationCode) {
		String sLocale = getLocaleForOrg(context, sOrganizationCode);
		if (!SCUtil.isVoid(sLocale)) {
			Element eLocale = getLocaleDetails(context, sLocale);
			if (!SCUtil.isVoid(eLocale)) {
				return eLocale.getAttribute("Currency");
			}
		}
		return null;
	}

	/**
	 * Reuses the short-description cache with "PAYMENT_TYPE" passed as the document type, so
	 * enterprise "ENT" and type "CREDIT" give "ENT_PAYMENT_TYPE_CREDIT".
	 */
	public static String getPaymentTypeDescription(SCUIContext context, String sPaymentType, String sEnterpriseCode) {		
		SCCSSimpleCache<String, String> map = getCodeShortDescriptionMap();
		String codeKey = getCodeKey(sPaymentType, sEnterpriseCode, "PAYMENT_TYPE"); //$NON-NLS-1$
		if(map!=null && map.containsKey(codeKey)) {
			return map.get(codeKey);
		}
		// populatePaymenType builds its keys with the same three-argument form and literal, which
		// is what lets the read after it find the entry.
		populatePaymenType(map, context, sEnterpriseCode, sPaymentType);
		return map.get(codeKey);
	}

	/**
	 * Keys end with the code type, so value "V", code type "T", enterprise "ENT" and document type
	 * "0001" give "ENT_0001_V_T".
	 */
	public static String getCommonCodeDescription(SCUIContext context, String sCodeValue, String sCodeType, String sEnterpriseCode, String sDocumentType) {		
		SCCSSimpleCache<String, String> map = getCodeLongDescriptionMap();
		String codeKey = getCodeKey(sCodeValue, sEnterpriseCode, sDocumentType, sCodeType);
		if(map!=null && map.containsKey(codeKey)) {
			return map.get(codeKey);
		}
		// One call loads every code of the type for that enterprise and document type into the
		// long-description cache.
		populateCode(map, context, sEnterpriseCode, sDocumentType, sCodeType);
		return map.get(codeKey);
	}

	/**
	 * Same keys as getCommonCodeDescription but in a separate cache, so the short and long text
	 * for one code never overwrite each other.
	 */
	public static String getCommonCodeShortDescription(SCUIContext context, String sCodeValue, String sCodeType, String sEnterpriseCode, String sDocumentType) {
		SCCSSimpleCache<String, String> map = getCodeShortDescriptionMap();
		String codeKey = getCodeKey(sCodeValue, sEnterpriseCode, sDocumentType, sCodeType);
		if(map!=null && map.containsKey(codeKey)) {
			return map.get(codeKey);
		}
		populateShortCode(map, context, sEnterpriseCode, sDocumentType, sCodeType);
		return map.get(codeKey);
	}	
	
	/**
	 * With category "C" and name "N" the inner key is "C__N"; enterprise "ENT" and document type
	 * "0001" then make "ENT_0001_C__N". Without a category it is "ENT_0001_N".
	 */
	public static String getChargeNameDescription(SCUIContext context, String sChargeCategory, String sChargeName,
			String sEnterpriseCode, String sDocumentType) {

		SCCSSimpleCache<String, String> map = getChargeNameMap();
		// combine charge category and charge name into the key
		String finalCodeKey = sChargeName;
		if (!SCUIUtils.isVoid(sChargeCategory)) {
			finalCodeKey = (sChargeCategory + "__" + sChargeName); //$NON-NLS-1$
		}
		finalCodeKey = getCodeKey(finalCodeKey, sEnterpriseCode, sDocumentType);
		if (map != null && map.containsKey(finalCodeKey)) {
			return map.get(finalCodeKey);
		}
		// The request is filtered by charge name when given, so a miss loads only rows for that
		// name.
		populateChargeName(map, context, sEnterpriseCode, sDocumentType, sChargeName, sChargeCategory);
		return map.get(finalCodeKey);
	}

	public static String getHoldTypeDescription(SCUIContext context, String sHoldType,
			String sEnterpriseCode, String sDocumentType, String sProcessTypeKey) {
		SCCSSimpleCache<String, String> map = getHoldTypeCache();
		// The process type key is appended last, so the same hold type under two process types is
		// stored twice.
		String codeKey = getCodeKey(sHoldType, sEnterpriseCode, sDocumentType, sProcessTypeKey);
		if(map!=null && map.containsKey(codeKey)) {
			return map.get(codeKey);
		}
		// populateHoldType builds each stored key from the row's HoldType and the same three
		// arguments, matching the key above.
		populateHoldType(map, context, sEnterpriseCode, sDocumentType, sHoldType, sProcessTypeKey);
		return map.get(codeKey);
	}

	/**
	 * Gets Customer Master Org for passed in Organization Code.
	 * @param context
	 * @param sOrganizationCode
	 * @return
	 */
	public static String getCustomerMasterOrg(SCUIContext context, String sOrganizationCode) {
		SCCSSimpleCache<String, String> mapOrg = getCustomerMasterOrg();		
		// Keyed by the bare organization code with no prefix, in a cache used only by this method.
		if(mapOrg.containsKey(sOrganizationCode)) {
			return mapOrg.get(sOrganizationCode);
		}
		Element eInput = SCXmlUtil.createDocument("Organization").getDocumentElement(); //$NON-NLS-1$
		eInput.setAttribute("OrganizationCode", sOrganizationCode); //$NON-NLS-1$
		Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getCustomerMasterOrg", eInput, context); //$NON-NLS-1$
		for(Element eOrg: SCXmlUtil.getChildrenList(eOutput)){
			// Each returned organization is stored under its own code, so a response with several
			// rows fills entries beyond the one asked for.
			mapOrg.put(eOrg.getAttribute("OrganizationCode"), eOrg.getAttribute("CustomerMasterOrganizationCode")); //$NON-NLS-1$
		}
		return mapOrg.get(sOrganizationCode);
	}
	
	/**
	 * Gets Organization Name for passed in Organization Code.
	 * @param context
	 * @param sCode
	 * @return
	 */
	public static String getOrganizationName(SCUIContext context, String sCode) {
		SCCSSimpleCache<String, String> mapOrg = getOrgNameMap();
		// Entries are the bare organization code, while ship-node entries in the same cache carry
		// "SHIP_NODE_" or "SHIP_NODE_DESC" prefixes.
		if(mapOrg.containsKey(sCode)) {
			return mapOrg.get(sCode);
		}
		Element eInput = SCXmlUtil.createDocument("Organization").getDocumentElement();
		eInput.setAttribute("OrganizationCode", sCode);
		Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getOrganizationNameForCode", eInput, context);
		for(Element eOrg: SCXmlUtil.getChildrenList(eOutput)){
			mapOrg.put(eOrg.getAttribute("OrganizationCode"), eOrg.getAttribute("OrganizationName"));
		}
		return mapOrg.get(sCode);
	}
	
	public static String getShipnodeDescription(SCUIContext context, String shipnodeKey) {
		SCCSSimpleCache<String, String> mapOrg = getOrgNameMap();
		// The key uses the ship node key argument, so if the mashup returns several rows each put
		// overwrites the last and the final row's Description wins.
		if(mapOrg.containsKey("SHIP_NODE_" + shipnodeKey)) {
			return mapOrg.get("SHIP_NODE_" + shipnodeKey);
		}	
		Element shipnodeInput = SCXmlUtil.createDocument("ShipNode").getDocumentElement();
		shipnodeInput.setAttribute("ShipnodeKey", shipnodeKey);
		Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getShipnodeList", shipnodeInput, context);
		for(Element eOrg: SCXmlUtil.getChildrenList(eOutput)){			
			mapOrg.put("SHIP_NODE_" + shipnodeKey, eOrg.getAttribute("Description"));
		}
		return mapOrg.get("SHIP_NODE_" + shipnodeKey);
	}
	
	public static String getShipnodeFullDescription(SCUIContext context, String shipnodeKey) {
		SCCSSimpleCache<String, String> mapOrg = getOrgNameMap();
		// The prefix "SHIP_NODE_DESC" has no trailing underscore and differs from the one in
		// getShipnodeDescription, so both descriptions of a node can sit in the shared cache.
		if(mapOrg.containsKey("SHIP_NODE_DESC" + shipnodeKey)) {
			return mapOrg.get("SHIP_NODE_DESC" + shipnodeKey);
		}	
		Element shipnodeInput = SCXmlUtil.createDocument("ShipNode").getDocumentElement();
		shipnodeInput.setAttribute("ShipnodeKey", shipnodeKey);
		Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getShipnodeList", shipnodeInput, context);
		String city = "";
		for(Element eOrg: SCXmlUtil.getChildrenList(eOutput)){			
			eOrg.getAttribute("Description");	
			// Every ShipNodePersonInfo descendant is visited, so with several the value from the
			// last one is the one kept.
			NodeList list = eOrg.getElementsByTagName("ShipNodePersonInfo");			
			for(int i=0; i<list.getLength(); i++){
				Element shipNodePersonInfo = (Element)list.item(i);
				city = shipNodePersonInfo.getAttribute("City");
				if (city != null) {
					// The message comes from the "ShipnodeFullDescription" bundle entry in the
					// default locale, with {0} filled by the node Description and {1} by the city.
					String bundleEntry = YFCI18NUtils.getString("ShipnodeFullDescription", YFCLocale.getDefaultLocale());
					Object[] args = {eOrg.getAttribute("Description"), city};
		            String sShipnodeFullDesc =  MessageFormat.format(bundleEntry, args);
					mapOrg.put("SHIP_NODE_DESC" + shipnodeKey, sShipnodeFullDesc);
				}
			}			
		}
		// Returns null when the node has no ShipNodePersonInfo, since nothing is stored for that
		// key in that case.
		return mapOrg.get("SHIP_NODE_DESC" + shipnodeKey);
	}	
	
	public static Element getLocaleDetails(SCUIContext context, String localeCode) {
		SCCSSimpleCache<String, Element> mapLocale = getLocaleMap();
		// The cached value is the locale element itself, so callers such as getCurrencyForOrg read
		// attributes straight from it.
		if(mapLocale.containsKey(localeCode)) {
			return mapLocale.get(localeCode);
		}		
		Element eInput = SCXmlUtil.createDocument("Locale").getDocumentElement();
		eInput.setAttribute("Localecode", localeCode);
		Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getLocaleList", eInput, context);
		for(Element eLocale: SCXmlUtil.getChildrenList(eOutput)){
			// Rows are keyed by their own Localecode, so extra rows in the response are cached
			// under their codes too.
			mapLocale.put(eLocale.getAttribute("Localecode"), eLocale);
		}
		return mapLocale.get(localeCode);
	}	
	
	/**
	 * Builds "enterprise_documentType_code", leaving out each part that is void: "V", "ENT",
	 * "0001" give "ENT_0001_V"; with no document type it is "ENT_V".
	 */
	private static String getCodeKey(String sCodeValue, String sEnterpriseCode, String sDocumentType) {
		// Key to store values in map
		String temp = sCodeValue;
		if (!SCUtil.isVoid(sDocumentType))
			temp = sDocumentType + "_" + temp; //$NON-NLS-1$
		if (!SCUtil.isVoid(sEnterpriseCode))
			temp = sEnterpriseCode + "_" + temp; //$NON-NLS-1$
		return temp;
	}
	
	/**
	 * Adds "_" plus the extra part only when it is non-empty, so an empty code type or process
	 * type gives the same key as the three-argument form.
	 */
	private static String getCodeKey(String sCodeValue, String sEnterpriseCode, String sDocumentType, String sExtra) {
		// Key to store values in map
		String temp = getCodeKey(sCodeValue, sEnterpriseCode, sDocumentType);
		if (!SCUtil.isVoid(sExtra))
			temp += "_" + sExtra; //$NON-NLS-1$
		return temp;
	}
	
	/**
	 * Code type is always set on the request, while enterprise and document type are set only when
	 * non-empty; the key still uses the arguments as given.
	 */
	private static void populateCode(SCCSSimpleCache<String, String> codes, SCUIContext context, String sEnterpriseCode, String sDocumentType, String sCodeType) {
		Element eInput = SCXmlUtil.createDocument("CommonCode").getDocumentElement(); //$NON-NLS-1$
		if (!SCUtil.isVoid(sEnterpriseCode))
			eInput.setAttribute("CallingOrganizationCode", sEnterpriseCode); //$NON-NLS-1$
		if (!SCUtil.isVoid(sDocumentType))
			eInput.setAttribute("DocumentType", sDocumentType); //$NON-NLS-1$
		eInput.setAttribute("CodeType", sCodeType); //$NON-NLS-1$
		
		Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getCommonCodeDescForValue", eInput, context); //$NON-NLS-1$
		for(Element eOrg: SCXmlUtil.getChildrenList(eOutput)){
			codes.put(getCodeKey(eOrg.getAttribute("CodeValue"), sEnterpriseCode, sDocumentType, sCodeType), eOrg.getAttribute("CodeLongDescription")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Identical request to populateCode; only the stored attribute, CodeShortDescription, differs.
	 */
	private static void populateShortCode(SCCSSimpleCache<String, String> codes, SCUIContext context, String sEnterpriseCode, String sDocumentType, String sCodeType) {
		Element eInput = SCXmlUtil.createDocument("CommonCode").getDocumentElement(); //$NON-NLS-1$
		if (!SCUtil.isVoid(sEnterpriseCode))
			eInput.setAttribute("CallingOrganizationCode", sEnterpriseCode); //$NON-NLS-1$
		if (!SCUtil.isVoid(sDocumentType))
			eInput.setAttribute("DocumentType", sDocumentType); //$NON-NLS-1$
		eInput.setAttribute("CodeType", sCodeType); //$NON-NLS-1$
		
		Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getCommonCodeDescForValue", eInput, context); //$NON-NLS-1$
		for(Element eOrg: SCXmlUtil.getChildrenList(eOutput)){
			codes.put(getCodeKey(eOrg.getAttribute("CodeValue"), sEnterpriseCode, sDocumentType, sCodeType), eOrg.getAttribute("CodeShortDescription")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Attributes are set unconditionally here, so an empty enterprise, document type or process
	 * type is sent as an empty value.
	 */
	private static void populateHoldType(SCCSSimpleCache<String, String> holds, SCUIContext context, String sEnterpriseCode, String sDocumentType, String sHoldType, String sProcessType) {
		Element holdsInput = SCXmlUtil.createDocument("HoldType").getDocumentElement(); //$NON-NLS-1$
		holdsInput.setAttribute("CallingOrganizationCode", sEnterpriseCode); //$NON-NLS-1$
		holdsInput.setAttribute("DocumentType", sDocumentType); //$NON-NLS-1$
		holdsInput.setAttribute("ProcessTypeKey", sProcessType); //$NON-NLS-1$
			
		Element holdList = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getHoldType", holdsInput, context);
		for(Element eOrg: SCXmlUtil.getChildrenList(holdList)){
			holds.put(getCodeKey(eOrg.getAttribute("HoldType"), sEnterpriseCode, sDocumentType, sProcessType), eOrg.getAttribute("HoldTypeDescription"));
		}
	}	
	
	private static void populateChargeName(SCCSSimpleCache<String, String> charges, SCUIContext context, String sEnterpriseCode, String sDocumentType, String sChargeName, String sChargeCategory) {		
		Element eInput = SCXmlUtil.createDocument("ChargeName").getDocumentElement(); //$NON-NLS-1$
		if (!SCUtil.isVoid(sEnterpriseCode))
			eInput.setAttribute("CallingOrganizationCode", sEnterpriseCode); //$NON-NLS-1$
		if (!SCUtil.isVoid(sDocumentType))
			eInput.setAttribute("DocumentType", sDocumentType); //$NON-NLS-1$
		if (!SCUtil.isVoid(sChargeName))
			eInput.setAttribute("ChargeName", sChargeName); //$NON-NLS-1$
		Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getChargeNameList", eInput, context); //$NON-NLS-1$
		for(Element eOrg : SCXmlUtil.getChildrenList(eOutput)){
			// Starts from the row's own ChargeName; when the row has a category the key becomes
			// that category, "__" and the requested charge name, matching the combined key built
			// in getChargeNameDescription.
			String codeKey = eOrg.getAttribute("ChargeName");
			String chargeCategory = eOrg.getAttribute("ChargeCategory");
			if (!SCUtil.isVoid(chargeCategory)) {
				codeKey = chargeCategory + "__" + sChargeName;
			}
			charges.put(getCodeKey(codeKey, sEnterpriseCode, sDocumentType), eOrg.getAttribute("Description")); //$NON-NLS-1$
		}	
	}
	
	private static void populatePaymenType(SCCSSimpleCache<String, String> codes, SCUIContext context, String sEnterpriseCode, String sPaymentType) {
		Element eInput = SCXmlUtil.createDocument("PaymentType").getDocumentElement(); //$NON-NLS-1$
		if (!SCUtil.isVoid(sEnterpriseCode))
			eInput.setAttribute("CallingOrganizationCode", sEnterpriseCode); //$NON-NLS-1$
		Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getPaymentTypeList", eInput, context); //$NON-NLS-1$
		for(Element eOrg: SCXmlUtil.getChildrenList(eOutput)){
			// The literal "PAYMENT_TYPE" must match the one in getPaymentTypeDescription or the
			// lookups after population miss.
			codes.put(getCodeKey(eOrg.getAttribute("PaymentType"), sEnterpriseCode, "PAYMENT_TYPE"), eOrg.getAttribute("PaymentTypeDescription")); //$NON-NLS-1$
		}
	}
	
	private static void populateOrgLocale(SCCSSimpleCache<String, String> map, SCUIContext context, String sOrganizationCode) {
		Element eInput = SCXmlUtil.createDocument("Organization").getDocumentElement(); //$NON-NLS-1$
		// A void organization code leaves the request unfiltered, and whatever rows come back are
		// each cached under their own OrganizationCode.
		if (!SCUtil.isVoid(sOrganizationCode))
			eInput.setAttribute("OrganizationCode", sOrganizationCode); //$NON-NLS-1$
		Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getOrganizationNameForCode", eInput, context); //$NON-NLS-1$
		for(Element eOrg: SCXmlUtil.getChildrenList(eOutput)){
			map.put(eOrg.getAttribute("OrganizationCode"), eOrg.getAttribute("LocaleCode")); //$NON-NLS-1$
		}		
	}
	
	/**
	 * Gets Return Order Type
	 * 
	 * @param uiContext
	 * @return
	 */
	public static String getReturnOrderType(SCUIContext uiContext) {
		// The value is stored in a static field, so after the first non-empty result no further
		// mashup calls are made for the life of the class.
		if(!SCUtil.isVoid(sReturnDocType))
			return sReturnDocType;
		Element list = getDocTypeDeter(uiContext);
		if(!SCUtil.isVoid(list)){
			for(Element eDocTypeDeter: SCXmlUtil.getChildrenList(list)){
				// The first row named RETURN_ORDER wins; if none matches the field stays as it
				// was, and the next call queries again.
				if(SCUtil.equals(eDocTypeDeter.getAttribute("DocumentTypeName"), "RETURN_ORDER")) {
					sReturnDocType = eDocTypeDeter.getAttribute("DocumentType");
					break;
				}
			}
		}
		return sReturnDocType;
	}
	
	/**
	 * Get Sales Order Doc type
	 * 
	 * @param uiContext
	 * @return
	 */
	public static String getSalesOrderType(SCUIContext uiContext) {
		if(!SCUtil.isVoid(sSalesDocType))
			return sSalesDocType;
		Element list = getDocTypeDeter(uiContext);
		if(!SCUtil.isVoid(list)){
			for(Element eDocTypeDeter: SCXmlUtil.getChildrenList(list)){
				// Same pattern as getReturnOrderType, matching rows named SALES_ORDER.
				if(SCUtil.equals(eDocTypeDeter.getAttribute("DocumentTypeName"), "SALES_ORDER")) {
					sSalesDocType = eDocTypeDeter.getAttribute("DocumentType");
					break;
				}
			}			
		}
		return sSalesDocType;
	}
	
	/**
	 * Get the Document Type Determination List for the YCD module
	 * 
	 * @param uiContext
	 * @return
	 * @throws APIManager.XMLExceptionWrapper
	 */
	public static Element getDocTypeDeter(SCUIContext uiContext) {
		Element eDocTypeDeter = SCXmlUtil.createDocument("DocTypeDeter").getDocumentElement();
		eDocTypeDeter.setAttribute("PCAModuleCode", "YCD");
		try {
			return (Element) SCUIMashupHelper.invokeMashup("mashup_getDocTypeDeterminationList", eDocTypeDeter,
					uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}

	}	

	/**
	 * Gets Order Currency
	 * 
	 * @param sOrderHeaderKey
	 * @param uiContext
	 * @return
	 * @throws APIManager.XMLExceptionWrapper
	 */
	public static String getOrderCurrency(String sOrderHeaderKey, SCUIContext uiContext) {
		// Not cached; a void order header key returns null without a mashup call.
		if (!SCUtil.isVoid(sOrderHeaderKey)) {
			Element eOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
			eOrder.setAttribute("OrderHeaderKey", sOrderHeaderKey);
			try {
				Element eOutput = (Element) SCUIMashupHelper.invokeMashup("mashup_getOrderCurrency", eOrder, uiContext);
				// Currency is read from the PriceInfo child of the mashup output.
				Element ePriceInfo = SCXmlUtil.getChildElement(eOutput, "PriceInfo");
				return ePriceInfo.getAttribute("Currency");
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}
		}
		return null;
	}

	/**
	 * Keys have no code-type suffix: category "C", enterprise "ENT" and document type "0001" give
	 * "ENT_0001_C".
	 */
	public static String getChargeCategoryDescription(SCUIContext context, String sChargeCategory, String sEnterpriseCode, String sDocumentType) {
		
		SCCSSimpleCache<String, String> map = getChargeCategoryMap();
		String codeKey = getCodeKey(sChargeCategory, sEnterpriseCode, sDocumentType);
		if(map!=null && map.containsKey(codeKey)) {
			return map.get(codeKey);
		}
		// The charge category argument is passed but the request filters only by enterprise and
		// document type, so one call loads every category for them.
		populateChargeCategory(map, context, sEnterpriseCode, sDocumentType, sChargeCategory);
		return map.get(codeKey);
	}	

	private static void populateChargeCategory(SCCSSimpleCache<String, String> charges, SCUIContext context, String sEnterpriseCode, String sDocumentType, String sChargeCategory) {
		Element eInput = SCXmlUtil.createDocument("ChargeCategory").getDocumentElement(); //$NON-NLS-1$
		if (!SCUtil.isVoid(sEnterpriseCode))
			eInput.setAttribute("CallingOrganizationCode", sEnterpriseCode); //$NON-NLS-1$
		if (!SCUtil.isVoid(sDocumentType))
			eInput.setAttribute("DocumentType", sDocumentType); //$NON-NLS-1$
		Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getChargeCategoryList", eInput, context); //$NON-NLS-1$
		for(Element eOrg : SCXmlUtil.getChildrenList(eOutput)) {
			// Each row's own ChargeCategory forms the key with the same enterprise and document
			// type as the lookup, so later lookups for other categories hit the cache.
			charges.put(getCodeKey(eOrg.getAttribute("ChargeCategory"), sEnterpriseCode, sDocumentType), eOrg.getAttribute("Description")); //$NON-NLS-1$
		}	
	}
}
