/*
 * Looks up display descriptions for payment types, common codes, units of measure and statuses,
 * plus one rule value, through mashup calls. The results are kept in four static caches that their
 * getters create lazily. On a cache miss, a populate method calls a list mashup for the whole
 * organization and type and stores every returned entry under a composed key, so later lookups for
 * sibling values are served from the cache. The key a getter builds and the key its populate
 * method writes must be composed the same way, or every lookup misses. flushCache empties all four
 * caches.
 */
package com.ibm.wsc.core.utils;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;

import org.w3c.dom.Element;

public class WSCDataProviderUtils {

	/**
	 * Shared by payment type and common code descriptions. Payment keys put "PAYMENT_TYPE" in the
	 * document type slot, while common code keys also append the code type.
	 */
	private static WSCSimpleCache<String, String> codeShortDescriptionMap = null;

	private static WSCSimpleCache<String, String> unitOfMeasureMap = null;

	private static WSCSimpleCache<String, String> statusDescriptionMap = null;

	/**
	 * Holds rule values keyed by calling organization plus "_YCD_USE_TRANSACTIONAL_QUANTITY".
	 */
	private static WSCSimpleCache<String, String> ruleMap = null;

	/**
	 * Going through the getters creates any cache not yet built, so clearing never meets a null
	 * field; any exception turns the result into false.
	 */
	public static boolean flushCache(){

		try{
			getCodeShortDescriptionMap().clear();
			getUnitOfMeasureMap().clear();
			getStatusDescriptionMap().clear();
			getRuleMap().clear();

			return true;
		}catch(Exception e){
			return false;
		}
	}

	private static WSCSimpleCache<String, String> getCodeShortDescriptionMap() {
		if(codeShortDescriptionMap == null){
			codeShortDescriptionMap = new WSCSimpleCache<String, String>(99999);
		}
		return codeShortDescriptionMap;

	}

	private static WSCSimpleCache<String, String> getUnitOfMeasureMap() {
		if(unitOfMeasureMap == null){
			unitOfMeasureMap = new WSCSimpleCache<String, String>(2000);
		}
		return unitOfMeasureMap;
	}

	private static WSCSimpleCache<String, String> getStatusDescriptionMap() {
		if(statusDescriptionMap == null){
			statusDescriptionMap = new WSCSimpleCache<String, String>(2000);
		}
		return statusDescriptionMap;
	}

	private static WSCSimpleCache<String, String> getRuleMap() {
		if(ruleMap == null){
			ruleMap = new WSCSimpleCache<String, String>(2000);
		}
		return ruleMap;
	}

	/**
	 * Prefixes the code with the document type and then the enterprise, each followed by "_" and
	 * skipped when void. Value "CC", enterprise "E1" and type "0001" give "E1_0001_CC"; with no
	 * enterprise the result is "0001_CC".
	 */
	private static String getCodeKey(String sCodeValue, String sEnterpriseCode,
			String sDocumentType) {
		String temp = sCodeValue;
		if (!SCUtil.isVoid(sDocumentType)) {
			temp = sDocumentType + "_" + temp;
		}
		if (!SCUtil.isVoid(sEnterpriseCode)) {
			temp = sEnterpriseCode + "_" + temp;
		}
		return temp;
	}

	/**
	 * Appends "_" and the extra part when it is not void, so the example above with code type "T"
	 * becomes "E1_0001_CC_T".
	 */
	private static String getCodeKey(String sCodeValue, String sEnterpriseCode,
			String sDocumentType, String sExtra) {
		String temp = getCodeKey(sCodeValue, sEnterpriseCode, sDocumentType);
		if (!SCUtil.isVoid(sExtra)) {
			temp = temp + "_" + sExtra;
		}
		return temp;
	}

	/**
	 * Plain concatenation with no separator: "EA", "ORG" and "G1" give "EAORGG1". Java string
	 * concatenation turns a null part into the text "null".
	 */
	private static String getUOMKey(String uom, String callingOrg,
			String itemGroupCode) {
		return uom + callingOrg + itemGroupCode;
	}

	/**
	 * Built the same way as the unit of measure key, by joining the three values with no
	 * separator.
	 */
	private static String getStatusDescriptionKey(String status,
			String callingOrg, String processTypeKey) {
		return status + callingOrg + processTypeKey;

	}


	/**
	 * Requests all payment types of the enterprise and caches each description under the key
	 * getPaymentTypeDescription builds for it.
	 */
	private static void populatePaymenType(WSCSimpleCache<String, String> codes,
			SCUIContext context, String sEnterpriseCode, String sPaymentType) {

		Element eInput = SCXmlUtil.createDocument("PaymentType")
										 .getDocumentElement();
		
		if (!SCUtil.isVoid(sEnterpriseCode)) {
			eInput.setAttribute("CallingOrganizationCode", sEnterpriseCode);			
		}
		
		Element eOutput = (Element) SCUIMashupHelper.invokeMashup("dataprovider_getPaymentTypeListForStore",
		                                          				  eInput, context);
		
		for (Element eOrg : SCXmlUtil.getChildrenList(eOutput)) {
			codes.put(
					getCodeKey(eOrg.getAttribute("PaymentType"), sEnterpriseCode,
							"PAYMENT_TYPE"), eOrg
							.getAttribute("PaymentTypeDescription"));
		}
		
	}
	
	/**
	 * The cache key uses the caller's organization and item group rather than values from the
	 * output, so it matches the key getUnitOfMeasureDescription looks up.
	 */
	private static void populateUOMDesc(SCUIContext context, String uom,
			String callingOrg, String itemGroupCode,
			WSCSimpleCache<String, String> mapDesc) {

		Element eInput = SCXmlUtil.createDocument("ItemUOMMaster")
				.getDocumentElement();
		eInput.setAttribute("UnitOfMeasure", uom);
		eInput.setAttribute("CallingOrganizationCode", callingOrg);
		eInput.setAttribute("ItemGroupCode", itemGroupCode);

		Element eOutput = (Element) SCUIMashupHelper.invokeMashup(
				"dataprovider_getItemUOMMasterListForStore", eInput, context);

		for (Element eUOM : SCXmlUtil.getChildrenList(eOutput)) {
			mapDesc.put(
					getUOMKey(eUOM.getAttribute("UnitOfMeasure"), callingOrg,
							itemGroupCode), eUOM.getAttribute("Description"));
		}

	}

	private static void populateStatusDescription(SCUIContext context,
			String status, String callingOrg, String processTypeKey,
			WSCSimpleCache<String, String> mapDesc) {

		Element eInput = SCXmlUtil.createDocument("Status").getDocumentElement();
		eInput.setAttribute("Status", status);
		eInput.setAttribute("CallingOrganizationCode", callingOrg);
		eInput.setAttribute("ProcessTypeKey", processTypeKey);

		Element eOutput = (Element) SCUIMashupHelper.invokeMashup("dataprovider_getStatusListForStore", eInput, context);

		for (Element statusEle : SCXmlUtil.getChildrenList(eOutput)) {
			mapDesc.put(
					getStatusDescriptionKey(statusEle.getAttribute("Status"),
							callingOrg, processTypeKey), statusEle
							.getAttribute("Description"));
		}

	}

	/**
	 * Loads every code of the given code type, filtering by enterprise and document type only when
	 * they are not void, and stores each short description under the four-part key.
	 */
	private static void populateShortCode(WSCSimpleCache<String, String> codes,
			SCUIContext context, String sEnterpriseCode, String sDocumentType,
			String sCodeType) {

		Element eInput = SCXmlUtil.createDocument("CommonCode")
				.getDocumentElement();

		if (!SCUtil.isVoid(sEnterpriseCode)) {
			eInput.setAttribute("CallingOrganizationCode", sEnterpriseCode);
		}

		if (!SCUtil.isVoid(sDocumentType)) {
			eInput.setAttribute("DocumentType", sDocumentType);
		}

		eInput.setAttribute("CodeType", sCodeType);

		// ask API
		Element eOutput = (Element) SCUIMashupHelper.invokeMashup(
				"dataprovider_getCommonCodeDescForValueForStore", eInput, context);

		for (Element eOrg : SCXmlUtil.getChildrenList(eOutput)) {
			codes.put(getCodeKey(eOrg.getAttribute("CodeValue"),
					sEnterpriseCode, sDocumentType, sCodeType), eOrg
					.getAttribute("CodeShortDescription"));
		}

	}

	/**
	 * Returns the cached description or, on a miss, loads the enterprise's whole payment type list
	 * and reads the key again. A value the mashup did not return stays uncached, so each later
	 * request for it calls the mashup again.
	 */
	public static String getPaymentTypeDescription(SCUIContext context, String sPaymentType, String sEnterpriseCode) {
		WSCSimpleCache<String, String> map = getCodeShortDescriptionMap();
		String codeKey = getCodeKey(sPaymentType, sEnterpriseCode, "PAYMENT_TYPE");

		if (map != null && map.containsKey(codeKey))
			return map.get(codeKey);

		populatePaymenType(map, context, sEnterpriseCode, sPaymentType);
		
		return map.get(codeKey);
	}
	
	public static String getCommonCodeShortDescription(SCUIContext context,
			String sCodeValue, String sCodeType, String sEnterpriseCode,
			String sDocumentType) {

		WSCSimpleCache<String, String> map = getCodeShortDescriptionMap();
		String codeKey = getCodeKey(sCodeValue, sEnterpriseCode, sDocumentType,
				sCodeType);

		if ((map != null) && map.containsKey(codeKey)) {

			return map.get(codeKey);
		}
		populateShortCode(map, context, sEnterpriseCode, sDocumentType,
				sCodeType);

		return map.get(codeKey);
	}

	/**
	 * Unlike the other lookups, this caches one value per organization, storing whatever the
	 * RuleSetValue attribute read returns. The rule mashup therefore runs once per organization
	 * until flushCache.
	 */
	public static String getUOMDisplayRuleValue(SCUIContext context,
			String callingOrg) {

		WSCSimpleCache<String, String> map = getRuleMap();
		String key = callingOrg + "_" + "YCD_USE_TRANSACTIONAL_QUANTITY";
		if (!map.containsKey(key)) {

			Element ruleInput = SCXmlUtil
					.createFromString(
							"<Rules RuleSetFieldName=\"YCD_USE_TRANSACTIONAL_QUANTITY\" />")
					.getDocumentElement();

			ruleInput.setAttribute("CallingOrganizationCode", callingOrg);

			Element ruleOutput = (Element) SCUIMashupHelper.invokeMashup(
					"dataprovider_getRuleDetails", ruleInput, context);

			String ruleValue = SCXmlUtil.getXpathAttribute(ruleOutput,
					"@RuleSetValue");
			map.put(key, ruleValue);
		}

		return map.get(key);
	}

	public static String getStatusDescriptionByStatus(SCUIContext context,
			String callingOrg, String status, String processTypeKey) {
		WSCSimpleCache<String, String> mapDesc = getStatusDescriptionMap();
		String key = getStatusDescriptionKey(status, callingOrg, processTypeKey);
		if (mapDesc.containsKey(key)) {

			return mapDesc.get(key);
		}
		populateStatusDescription(context, status, callingOrg, processTypeKey, mapDesc);

		return mapDesc.get(key);
	}

	public static String getUnitOfMeasureDescription(SCUIContext context,
			String uom, String callingOrg, String itemGroupCode) {
		WSCSimpleCache<String, String> mapDesc = getUnitOfMeasureMap();
		String key = getUOMKey(uom, callingOrg, itemGroupCode);
		if (mapDesc.containsKey(key)) {

			return mapDesc.get(key);
		}
		populateUOMDesc(context, uom, callingOrg, itemGroupCode, mapDesc);
		return mapDesc.get(key);
	}

	/**
	 * Reads EnterpriseCode from the first Shipment child when the output root is Shipments, or
	 * from the root itself when it is Shipment; any other root yields null.
	 */
	public static String getOrganizationCode(Element apiInput, Element apiOutput, Element interestingElement){
	    if(apiOutput.getNodeName().equals("Shipments")){
	        return SCXmlUtil.getChildElement(apiOutput, "Shipment", true)
                  .getAttribute("EnterpriseCode");
	    } else if(apiOutput.getNodeName().equals("Shipment")){
	        return apiOutput.getAttribute("EnterpriseCode");
	    }
        return null;
	}
	
}
