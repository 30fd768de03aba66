/*
 * Adds a HoldTypeDescription attribute to an OrderHoldType element found in an API output. When
 * the output root is OrderHoldTypes, the enterprise code and document type come from the order
 * named by the element's OrderHeaderKey. Otherwise they are read from the root through the paths
 * the two maps hold for its node name. These values, the hold type and a fixed process type key go
 * to SCCSDataProviderUtils for the description; when any of them is void, the element is left
 * unchanged.
 */
package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * An additional data provider that adds the description of a hold type
 * attribute within the OrderHoldType element
 * under the <i>HoldTypeDescription</i> attribute.
 *
 */
public class SCCSHoldTypeDataProvider implements ISCUIAdditionalDataProvider {

	private static YFCLogCategory cat = YFCLogCategory.instance(SCCSHoldTypeDataProvider.class.getName());

	/**
	 * Keys are output root names and values are paths relative to that root; for an OrderLineList
	 * root, for example, the order values are read through OrderLine/Order.
	 */
	public SCCSHoldTypeDataProvider() {
		docTypePaths.put("Order", "@DocumentType");
		docTypePaths.put("OrderList", "Order/@DocumentType");
		docTypePaths.put("OrderLine", "Order/@DocumentType");
		docTypePaths.put("OrderLineList", "OrderLine/Order/@DocumentType");

		entCodePaths.put("Order", "@EnterpriseCode");
		entCodePaths.put("OrderList", "Order/@EnterpriseCode");
		entCodePaths.put("OrderLine", "Order/@EnterpriseCode");
		entCodePaths.put("OrderLineList", "OrderLine/Order/@EnterpriseCode");

	}

	/**
	 * Field initializers run before the constructor body, so these maps already exist when the
	 * constructor above fills them.
	 */
	public HashMap<String, String> docTypePaths = new HashMap<String, String>();
	public HashMap<String, String> entCodePaths = new HashMap<String, String>();
	
	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {

		if (interestingElement != null &&
			interestingElement.getNodeName().equals("OrderHoldType")) {

			String holdType = interestingElement.getAttribute("HoldType");
			String orgCode = null;
			String docType = null;

			// An OrderHoldTypes root has no entry in either map, so its order must be fetched by
			// key instead of read by path.
			if (apiOutput.getNodeName().equals("OrderHoldTypes")) {
				Element eOrder = SCCSDataProviderUtils.getOrgAndDocTypeForOrderHeaderKey(context, interestingElement.getAttribute("OrderHeaderKey"));
				orgCode  = eOrder.getAttribute("EnterpriseCode");
				docType  = eOrder.getAttribute("DocumentType");
			} else {
				orgCode = getOrgCode(apiOutput);
				docType = getDocType(apiOutput);
			}

			String baseProcessTypeKey = getBaseProcessTypeKey(apiOutput);

			// Returns without a lookup when any input is void, e.g. an OrderList output whose
			// Order carries no DocumentType.
			if (SCUIUtils.isVoid(holdType) ||
				SCUIUtils.isVoid(orgCode) ||
				SCUIUtils.isVoid(docType) ||
				SCUIUtils.isVoid(baseProcessTypeKey))
				return;

			String description = SCCSDataProviderUtils.getHoldTypeDescription(context, holdType, orgCode, docType, baseProcessTypeKey);

			// A void description leaves the element without a HoldTypeDescription.
			if (!SCUtil.isVoid(description)) {
				interestingElement.setAttribute("HoldTypeDescription", description);
			}

		}
	}

	/**
	 * A root name that is not in entCodePaths gives a null path, so no XPath read happens, null is
	 * returned and a debug message is logged; getDocType works the same way on docTypePaths.
	 */
	private String getOrgCode(Element apiOutput) {

		String nodeName = apiOutput.getNodeName();
		String pathToAttr = entCodePaths.get(nodeName);

		String orgCode = null;

		if (!SCUIUtils.isVoid(pathToAttr))
			orgCode = SCXmlUtil.getXpathAttribute(apiOutput, pathToAttr);
		if (SCUIUtils.isVoid(orgCode))   
			cat.debug("HoldTypeDescription could not be evaluated because Organization Code is missing in the output template");
		return orgCode;
	}

	private String getDocType(Element apiOutput) {

		String nodeName = apiOutput.getNodeName();
		String pathToAttr = docTypePaths.get(nodeName);

		String docType = null;

		if (!SCUIUtils.isVoid(pathToAttr))
			docType = SCXmlUtil.getXpathAttribute(apiOutput, pathToAttr);
		if (SCUIUtils.isVoid(docType))
			cat.debug("HoldTypeDescription could not be evaluated because DocumentType is missing in the output template");
		return docType;
	}

	private String getBaseProcessTypeKey(Element apiOutput) {
		// OrderHoldType is always resolved against the Order Fulfillment flow
		return "ORDER_FULFILLMENT";
	}

}
