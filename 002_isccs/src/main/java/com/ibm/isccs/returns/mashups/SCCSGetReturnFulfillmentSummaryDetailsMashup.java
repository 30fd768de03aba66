/*
 * Adjusts the request and response of the return fulfillment summary mashup around a large-order
 * flag. massageInput first looks for a flag cached in the UI context under the OrderHeaderKey plus
 * a suffix. If none is found, it derives the flag by comparing a rule-set line threshold with the
 * return order's line count, which takes two more mashup calls, and caches the result.
 * massageOutput records ship-node and ship-to defaults in the session and settles the flag again.
 * For "N" it wraps each group's order lines in a single Page element; for "Y" it tags each group
 * and attaches a line-list query Input.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.core.utils.SCCSSessionUtils;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class SCCSGetReturnFulfillmentSummaryDetailsMashup extends SCCSBaseMashup 
{
	/**
	 * Appended to the OrderHeaderKey to form the UI context attribute name; for key "OHK1" the
	 * name is "OHK1_IsLargeOrderFlag". Both massage phases build the name the same way, so they
	 * share one cached value per order.
	 */
	private static final String contextAttrLargeOrderSuffix = "_IsLargeOrderFlag";

	/**
	 * Runs the base massage first, then makes sure the input carries IsLargeOrder. A cached
	 * context value always overwrites what the caller sent. A caller-supplied flag is kept only
	 * when nothing is cached, and in that case it is not written to the context.
	 */
	@Override
	public Element massageInput (Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		super.massageInput(inputEl, mashupMetaData, uiContext);
		
		String sEnterpriseCode = inputEl.getAttribute("EnterpriseCode");

		
		/**
		 *for performance reason.
		 *if its called multiple times from different screen. MashupID :  returnFSDetails
		 *store the large order flag in the context and reuse it from there.
		 */
		String CONTEXT_ATTR_IS_LARGE_ORDER = null; 
		
		String sOrderHeaderKey = inputEl.getAttribute("OrderHeaderKey");
		String isLargeOrder = null;

		// Element.getAttribute returns an empty string when OrderHeaderKey is absent, so every
		// such input shares the name "_IsLargeOrderFlag".
		CONTEXT_ATTR_IS_LARGE_ORDER = sOrderHeaderKey+contextAttrLargeOrderSuffix;

		isLargeOrder = (String)SCCSMashupUtils.getAttributeFromUIContext(uiContext, CONTEXT_ATTR_IS_LARGE_ORDER, this);
		// The cached flag is copied onto the input, replacing any IsLargeOrder the caller
		// supplied.
		if(SCUIUtils.isVoid(inputEl)==false && (SCUtil.isVoid(isLargeOrder) == false)){
			inputEl.setAttribute("IsLargeOrder", isLargeOrder);
		}
		
		//
		// If the large order flag is still not set, determine it from the return order and the large order rule.
		//
		if(SCUIUtils.isVoid(inputEl)==false && (SCUIUtils.isVoid(inputEl.getAttribute("IsLargeOrder"))) ){

			// Reached only when neither the context nor the caller gave a flag. The two lookup
			// mashups run here, and the result is cached so later calls for the same
			// OrderHeaderKey skip them.
			isLargeOrder = isLargeOrder(uiContext, inputEl);
			inputEl.setAttribute("IsLargeOrder", isLargeOrder);
			// remember the value for faster retrieval

			SCCSMashupUtils.addAttributeToUIContext(uiContext, CONTEXT_ATTR_IS_LARGE_ORDER, this, isLargeOrder);
			
		}
		
		return inputEl;
	}


	/**
	 * Builds a Rules input whose CallingOrganizationCode is the order's EnterpriseCode and reads
	 * RuleSetValue from the rule mashup. Integer.parseInt throws NumberFormatException when that
	 * value is empty or not numeric, and the exception propagates out of the massage call.
	 */
	protected int getNoOfLinesForLargeOrder(SCUIContext uiContext, Element order) {
		
		Element eRules  = SCXmlUtil.createDocument("Rules").getDocumentElement();
		eRules.setAttribute("CallingOrganizationCode", order.getAttribute("EnterpriseCode"));
		Element WccLargeOrderRule_output = callXAPIMashup("returnFSDetails_isLargeOrderRule", eRules, uiContext);
		return Integer.parseInt(WccLargeOrderRule_output.getAttribute("RuleSetValue"));
	}

	/**
	 * Asks the complete-order-details mashup for the order's lines and returns
	 * TotalNumberOfRecords from its OrderLines child. It returns 0 when the mashup gives null or
	 * the child is missing.
	 */
	protected int getNoOfLinesInReturnOrder(SCUIContext uiContext, Element order) {
		int noOfOrderLinesPresentInReturnOrder = 0;
		Element eOrder  = SCXmlUtil.createDocument("Order").getDocumentElement();
		eOrder.setAttribute("OrderHeaderKey", order.getAttribute("OrderHeaderKey"));
		Element getOrderDetails_output = callXAPIMashup("returnFSDetails_getCompleteOrderDetails", eOrder, uiContext);
		if(getOrderDetails_output != null){
			Element eOrderLines = SCXmlUtil.getChildElement(getOrderDetails_output, "OrderLines", true);
			if(eOrderLines != null)
				noOfOrderLinesPresentInReturnOrder = Integer.parseInt( eOrderLines.getAttribute("TotalNumberOfRecords"));
		}
		return noOfOrderLinesPresentInReturnOrder;
	}

	/**
	 * Returns "Y" when the return order's line count reaches the threshold. With a threshold of
	 * 50, an order of 50 lines gives "Y" and one of 49 gives "N". A threshold of 0 gives "Y" even
	 * for an order with no lines, because 0 >= 0.
	 */
	protected String isLargeOrder(SCUIContext uiContext, Element order) {
		
		String sIsLargeOrder = "N";
		int noOfLinesForLargeOrder = getNoOfLinesForLargeOrder(uiContext, order);
		int noOfLinesInReturnOrder = getNoOfLinesInReturnOrder(uiContext, order);
		if(noOfLinesInReturnOrder >= noOfLinesForLargeOrder)
			sIsLargeOrder = "Y";

		return sIsLargeOrder;
	}
	
	/**
	 * Both lookups go through this one protected method, so a subclass can replace how the mashups
	 * are invoked.
	 */
	protected Element callXAPIMashup (String mashupId , Element input , SCUIContext uiContext ){
		return (Element) SCUIMashupHelper.invokeMashup(mashupId, input, uiContext);
	}
	
	/**
	 * The session defaults are written before the flag is resolved, so they are stored whatever
	 * the flag turns out to be.
	 */
	@Override
	public Element massageOutput (Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		super.massageOutput(outEl, mashupMetaData, uiContext);
		
		// Update the session with return lines fulfillment defaults
		updateSessionWithReturnLinesFulfillmentDefaults(uiContext,outEl);
		
		 /**
		 *for performance reason.
		 *if its called multiple times from different screen. MashupID :  returnFSDetails
		 *reuse the large order flag stored in the context.
		 */
		String CONTEXT_ATTR_IS_LARGE_ORDER = null; 
		
		String isLargeOrder = null;
		
		// Uses the output's OrderHeaderKey, so it finds the value massageInput cached only when
		// the output carries the same key as the input.
		CONTEXT_ATTR_IS_LARGE_ORDER = outEl.getAttribute("OrderHeaderKey")+contextAttrLargeOrderSuffix;

		isLargeOrder = (String)SCCSMashupUtils.getAttributeFromUIContext(uiContext, CONTEXT_ATTR_IS_LARGE_ORDER, this, true);
		
		/*
		 * If the output has no large order flag, take it from the context or determine it; otherwise use the output's flag.
		 */
		if(SCUIUtils.isVoid(outEl)==false && SCUIUtils.isVoid(outEl.getAttribute("IsLargeOrder"))){
			if(SCUtil.isVoid(isLargeOrder) == false){
				outEl.setAttribute("IsLargeOrder", isLargeOrder);
			}else{
				isLargeOrder = isLargeOrder(uiContext, outEl);
				outEl.setAttribute("IsLargeOrder", isLargeOrder);
			}
		}else{
			isLargeOrder = outEl.getAttribute("IsLargeOrder");
		}
		
		// IF ORDER DOES NOT HAVE LARGE ORDER THEN SET ALL THE GROUPS TO BE N 
		if(SCUIUtils.isVoid(outEl)==false && "N".equals(isLargeOrder)){
			// If shipping group exists in the output
			if(SCUIUtils.isVoid((SCXmlUtil.getChildElement(outEl, "ShippingGroups")))==false){
				// Each shipping group's lines are moved into Page/Output/OrderLines, marked as a
				// single complete page: first, last and valid page, page number 1, row 1, one page
				// in total.
				Element shpGrps = SCXmlUtil.getChildElement(outEl, "ShippingGroups");
				ArrayList<Element> shpGrpElemList = SCXmlUtil.getChildren(shpGrps, "ShippingGroup");

				for (Element shpGrp:shpGrpElemList)
				{
					// Mark each shipping group as not a large order
					shpGrp.setAttribute("IsLargeOrder", "N");

					Element eOrderLines = SCXmlUtil.getChildElement(shpGrp,
							"OrderLines");
					if (!SCUIUtils.isVoid(eOrderLines)) {
						// OrderLines exist
						ArrayList<Element> orderLineList = SCXmlUtil
								.getChildren(eOrderLines, "OrderLine");
						// An OrderLines element with no OrderLine children is left in place and
						// gets no Page.
						if (orderLineList.size() > 0) {
							Element eGetPageOutput = SCXmlUtil.createChild(shpGrp, "Page");
							eGetPageOutput.setAttribute("IsFirstPage", "Y");
							eGetPageOutput.setAttribute("IsLastPage", "Y");
							eGetPageOutput.setAttribute("IsValidPage", "Y");
							eGetPageOutput.setAttribute("PageNumber", "1");
							eGetPageOutput.setAttribute("StartRowNumber", "1");
							eGetPageOutput.setAttribute("TotalNumberOfPages",
							"1");

							// Read the page size
							String pageSize = "0";
							// The page size comes from the "PageSizes" session map under the
							// "OrderLine" key. It stays "0" when the session attribute is void or
							// is not a Map.
							Object obj = uiContext.getSession().getAttribute("PageSizes");
							if (!(SCUtil.isVoid(obj)) && (obj instanceof Map)) {
								Map<String, String> pageSizeMap = (Map) obj;
								pageSize = pageSizeMap.get("OrderLine");
							} 
							eGetPageOutput.setAttribute("PageSize", pageSize);

							Element eOutputElem = SCXmlUtil.createChild(
									eGetPageOutput, "Output");
							Element eOrderLinesElem = SCXmlUtil.createChild(
									eOutputElem, "OrderLines");

							// getChildren returns an ArrayList snapshot, so moving elements with
							// appendChild does not disturb the loop. Lines not moved stay under
							// the old OrderLines and are discarded when that element is removed
							// after the loop.
							for (Element eOrderLine : orderLineList) {

								// A line whose BundleParentLine yields a non-null OrderLineKey is
								// a bundle component and is skipped. With three lines, one
								// pointing to parent "P1", the page holds two lines.
								Element eBundleParentLine = SCXmlUtil
								.getChildElement(eOrderLine,
										"BundleParentLine");

								String sBundleParentLineKey = null;

								if (!SCUtil.isVoid(eBundleParentLine)) {
									sBundleParentLineKey = null;
									if (!SCUtil.isVoid(eBundleParentLine))
										sBundleParentLineKey = SCXmlUtil.getAttribute(eBundleParentLine,"OrderLineKey");
									
									if (sBundleParentLineKey != null) {
										continue;
									}
									eOrderLinesElem.appendChild(eOrderLine);
								}else{
									eOrderLinesElem.appendChild(eOrderLine);
								}
							}

							// Also remove the Shipping Order Line child element
							// from the shipping group
							shpGrp.removeChild(eOrderLines);
						}
					}
				}
			}

			// IF the output has pickup group
			if(SCUIUtils.isVoid(SCXmlUtil.getChildElement(outEl, "PickupGroups"))==false){
				// Pickup groups get the same single-page wrapping, bundle-component filtering and
				// page-size lookup as the shipping groups above.
				Element pickGrps = SCXmlUtil.getChildElement(outEl, "PickupGroups");
				ArrayList<Element> pickGrpElemList = SCXmlUtil.getChildren(pickGrps, "PickupGroup");

				for (Element pickGrp:pickGrpElemList)
				{
					// Mark each pickup group as not a large order
					pickGrp.setAttribute("IsLargeOrder", "N");
					Element eOrderLines = SCXmlUtil.getChildElement(pickGrp,
							"OrderLines");
					//
					// PERFORM PAGING AND REPLACE THE ORDERLINES WITH PAGE element.
					//
					if (!SCUIUtils.isVoid(eOrderLines)) {
						// OrderLines exist
						ArrayList<Element> orderLineList = SCXmlUtil
								.getChildren(eOrderLines, "OrderLine");
						if (orderLineList.size() > 0) {
							Element eGetPageOutput = SCXmlUtil.createChild(pickGrp, "Page");
							eGetPageOutput.setAttribute("IsFirstPage", "Y");
							eGetPageOutput.setAttribute("IsLastPage", "Y");
							eGetPageOutput.setAttribute("IsValidPage", "Y");
							eGetPageOutput.setAttribute("PageNumber", "1");
							eGetPageOutput.setAttribute("StartRowNumber", "1");
							eGetPageOutput.setAttribute("TotalNumberOfPages",
							"1");
							// Read the page size
							String pageSize = "0";
							Object obj = uiContext.getSession().getAttribute("PageSizes");
							if (!(SCUtil.isVoid(obj)) && (obj instanceof Map)) {
								Map<String, String> pageSizeMap = (Map) obj;
								pageSize = pageSizeMap.get("OrderLine");
							} 

							eGetPageOutput.setAttribute("PageSize", pageSize);

							Element eOutputElem = SCXmlUtil.createChild(
									eGetPageOutput, "Output");
							Element eOrderLinesElem = SCXmlUtil.createChild(
									eOutputElem, "OrderLines");
							// As in the shipping loop, lines are moved rather than copied, so the
							// original OrderLines ends up holding only the skipped bundle
							// components.
							for (Element eOrderLine : orderLineList) {
								Element eBundleParentLine = SCXmlUtil
								.getChildElement(eOrderLine,
										"BundleParentLine");
								String sBundleParentLineKey = null;
								if (!SCUtil.isVoid(eBundleParentLine)) {
									sBundleParentLineKey = null;
									if (!SCUtil.isVoid(eBundleParentLine))
										sBundleParentLineKey = SCXmlUtil.getAttribute(eBundleParentLine,"OrderLineKey");
									
									if (sBundleParentLineKey != null) {
										continue;
									}
									eOrderLinesElem.appendChild(eOrderLine);
								}else{
									eOrderLinesElem.appendChild(eOrderLine);
								}
							}
						
							// Also remove the OrderLines element from the pick
							// group
							pickGrp.removeChild(eOrderLines);
						}
					}
				}
			}

			// CustomerKeepGroup is a single element, not a list, and unlike the other groups it is
			// not given an IsLargeOrder attribute.
			if(SCUIUtils.isVoid(SCXmlUtil.getChildElement(outEl, "CustomerKeepGroup"))== false){
				
				Element eOrderLines  = null;
				Element customerKeepGrp = SCXmlUtil.getChildElement(outEl, "CustomerKeepGroup");
				eOrderLines = SCXmlUtil.getChildElement(customerKeepGrp,
						"OrderLines");
				
				//
				// PERFORM PAGING AND REPLACE THE ORDERLINES WITH PAGE element.
				//
				if (!SCUIUtils.isVoid(eOrderLines)) {
					// OrderLines exist
					ArrayList<Element> orderLineList = SCXmlUtil
							.getChildren(eOrderLines, "OrderLine");
					if (orderLineList.size() > 0) {
						// The same one-page structure is built directly under the customer keep
						// group.
						Element eGetPageOutput = SCXmlUtil.createChild(customerKeepGrp, "Page");
						eGetPageOutput.setAttribute("IsFirstPage", "Y");
						eGetPageOutput.setAttribute("IsLastPage", "Y");
						eGetPageOutput.setAttribute("IsValidPage", "Y");
						eGetPageOutput.setAttribute("PageNumber", "1");
						eGetPageOutput.setAttribute("StartRowNumber", "1");
						eGetPageOutput.setAttribute("TotalNumberOfPages",
						"1");
						// Read the page size
						String pageSize = "0";
						Object obj = uiContext.getSession().getAttribute("PageSizes");
						if (!(SCUtil.isVoid(obj)) && (obj instanceof Map)) {
							Map<String, String> pageSizeMap = (Map) obj;
							pageSize = pageSizeMap.get("OrderLine");
						} 

						eGetPageOutput.setAttribute("PageSize", pageSize);

						Element eOutputElem = SCXmlUtil.createChild(
								eGetPageOutput, "Output");
						Element eOrderLinesElem = SCXmlUtil.createChild(
								eOutputElem, "OrderLines");
						// Skipped bundle components are dropped together with the OrderLines
						// element removed after this loop.
						for (Element eOrderLine : orderLineList) {
							Element eBundleParentLine = SCXmlUtil
							.getChildElement(eOrderLine,
									"BundleParentLine");
							String sBundleParentLineKey = null;
							if (!SCUtil.isVoid(eBundleParentLine)) {
								sBundleParentLineKey = null;
								if (!SCUtil.isVoid(eBundleParentLine))
									sBundleParentLineKey = SCXmlUtil.getAttribute(eBundleParentLine,"OrderLineKey");
								
								if (sBundleParentLineKey != null) {
									continue;
								}
								eOrderLinesElem.appendChild(eOrderLine);
							}else{
								eOrderLinesElem.appendChild(eOrderLine);
							}
						}
						
						// Also remove the OrderLines element from the customer
						// keep group
						customerKeepGrp.removeChild(eOrderLines);
					}
				}
			}
		}
		
		// For a large order, mark the groups and attach the order line list
		// input to each group
		if(SCUIUtils.isVoid(isLargeOrder)==false && SCUIUtils.equals(isLargeOrder, "Y")&& SCUIUtils.isVoid(outEl)==false){
			// If shipping group exists in the output
			if(SCUIUtils.isVoid((SCXmlUtil.getChildElement(outEl, "ShippingGroups")))==false){
				Element shpGrps = SCXmlUtil.getChildElement(outEl, "ShippingGroups");
				ArrayList<Element> shpGrpElemList = SCXmlUtil.getChildren(shpGrps, "ShippingGroup");

				// The group count is the same for every shipping group; with three ShippingGroup
				// children, each gets NoOfShpGrp="3". In this branch the lines stay in their
				// OrderLines element.
				String size = String.valueOf(shpGrpElemList.size());

				for (Element shpGrp:shpGrpElemList)
				{
					// Each shipping group, set itself to be Large Order, and its
					// associated number of shipping groups
					shpGrp.setAttribute("IsLargeOrder","Y");
					shpGrp.setAttribute("NoOfShpGrp",size);
					
					// Appends an Input element holding the order-line query for this group's ship
					// node.
					updateShippingGroupWithInput (outEl,shpGrp);
				}
			}

			// IF the output has pickup group
			if(SCUIUtils.isVoid(SCXmlUtil.getChildElement(outEl, "PickupGroups"))==false){
				Element pickGrps = SCXmlUtil.getChildElement(outEl, "PickupGroups");
				ArrayList<Element> pickGrpElemList = SCXmlUtil.getChildren(pickGrps, "PickupGroup");

				// Counted once before the loop, so every pickup group carries the same total.
				String sizeOfPick = String.valueOf(pickGrpElemList.size());

				for (Element pickGrp:pickGrpElemList)
				{
					// Set the pickup group to be large order and its number of pickup groups
					pickGrp.setAttribute("IsLargeOrder", "Y");
					pickGrp.setAttribute("NoOfPickGrp", sizeOfPick);
					// Attaches the line query for this pickup group's address. The customer keep
					// group gets no such treatment when the flag is "Y".
					updatePickupGroupWithInput (outEl,pickGrp);

				}
			}
		}
		
		return outEl;
	}

	

	/**
	 * Stores two session attributes named from the OrderHeaderKey. For key "OHK1" they are
	 * "CCC_RETURN_LINES_FS_DEFAULS_OHK1_ShipNode" and "..._ShipToKey". The ship node stays an
	 * empty string when the output has no shipping groups.
	 */
	private void updateSessionWithReturnLinesFulfillmentDefaults(
			SCUIContext uiContext, Element outEl) {
		

		List<Element> shpGrpElemList = new ArrayList<Element>();
		String sOrderHeaderKey="";
		String defaultShipNodeForReturn = "";
		String sShipToKey = SCXmlUtil.getAttribute(outEl, "ShipToKey");
		
		Element personInfoShipToElem = SCXmlUtil.getChildElement(outEl,
		"PersonInfoShipTo");
		sOrderHeaderKey = outEl.getAttribute("OrderHeaderKey");
		
		if(SCUIUtils.isVoid((SCXmlUtil.getChildElement(outEl, "ShippingGroups")))==false){
			Element shpGrps = SCXmlUtil.getChildElement(outEl, "ShippingGroups");
			shpGrpElemList = SCXmlUtil.getChildren(shpGrps, "ShippingGroup");
		}
		// Only the first shipping group supplies the default ship node.
		if(shpGrpElemList.size() > 0){
			Element shpGrp	= shpGrpElemList.get(0) ;
			// Get the ShipNode Element
			Element shipNodeElem = SCXmlUtil.getChildElement(shpGrp,"ShipNode");
			defaultShipNodeForReturn =SCXmlUtil.getAttribute(shipNodeElem, "ShipNode");	
		}
		
		// Update Shipping Node value in session
		SCCSSessionUtils.setObjInSession(uiContext.getSession(), "CCC_RETURN_LINES_FS_DEFAULS_" +sOrderHeaderKey+"_ShipNode",defaultShipNodeForReturn);
		// Update Ship to Key value in session
		SCCSSessionUtils.setObjInSession(uiContext.getSession(), "CCC_RETURN_LINES_FS_DEFAULS_" +sOrderHeaderKey+"_ShipToKey",sShipToKey);
		
	}

	/**
	 * Adds an Input/OrderLine query to a shipping group. It excludes status 9000 and Credit lines
	 * through the NE query types and keeps lines of this order with delivery method SHP. A group
	 * without a ShipNode child gets no Input.
	 */
	private void updateShippingGroupWithInput(Element outEl, Element shpGrp) {
		
		//Get the ShipNode
		Element shpNodeElement = SCXmlUtil.getChildElement(shpGrp, "ShipNode");
		String sIsDefaultShipNode = SCXmlUtil.getAttribute(shpGrp, "IsDefaultShipNode");
			
		String sOrderHeaderKey = outEl.getAttribute("OrderHeaderKey");
		if (SCUIUtils.isVoid(shpNodeElement) == false) {
			String sShipNode = SCXmlUtil.getAttribute(shpNodeElement,
					"ShipNode");
			// If shipping node is the default one
			if (!SCUIUtils.isVoid(sIsDefaultShipNode)
					&& SCUIUtils.equals(sIsDefaultShipNode, "Y")) {

				// Default ship node group. The Or below asks for lines whose ShipNode is null or
				// equals this node, so lines without a node are listed under the default group.
				Element input = SCXmlUtil.createChild(shpGrp, "Input");
				Element getCompleteOrderLineListInput = SCXmlUtil.createChild(
						input, "OrderLine");
				getCompleteOrderLineListInput.setAttribute("Status", "9000");
				getCompleteOrderLineListInput.setAttribute("StatusQryType", "NE");
				getCompleteOrderLineListInput.setAttribute("LineType", "Credit");
				getCompleteOrderLineListInput.setAttribute("LineTypeQryType", "NE");
				getCompleteOrderLineListInput.setAttribute("OrderHeaderKey",sOrderHeaderKey);
				getCompleteOrderLineListInput.setAttribute("DeliveryMethod", "SHP");
					
					// Advanced Query to Do this
					Element eComplexQuery = SCXmlUtil.createChild(
						getCompleteOrderLineListInput, "ComplexQuery");
					// The query sits in a ComplexQuery child of the same OrderLine element,
					// alongside the plain attribute criteria.
					Element orElement1 = SCXmlUtil.createChild(eComplexQuery,
						"Or");

					Element eExpression1 = SCXmlUtil.createChild(orElement1,
						"Exp");
					eExpression1.setAttribute("Name", "ShipNode");
					eExpression1.setAttribute("QryType", "ISNULL");

					Element eExpression2 = SCXmlUtil.createChild(orElement1,
							"Exp");
					eExpression2.setAttribute("Name", "ShipNode");
					eExpression2.setAttribute("Value", sShipNode);

				} else {
					// Non-default group: the same criteria, plus a direct ShipNode attribute set
					// below; the Or expression is built the same way.
					Element input = SCXmlUtil.createChild(shpGrp, "Input");
					Element getCompleteOrderLineListInput = SCXmlUtil.createChild(
							input, "OrderLine");
					getCompleteOrderLineListInput.setAttribute("Status", "9000");
					getCompleteOrderLineListInput.setAttribute("StatusQryType", "NE");
					getCompleteOrderLineListInput.setAttribute("LineType", "Credit");
					getCompleteOrderLineListInput.setAttribute("LineTypeQryType", "NE");
					getCompleteOrderLineListInput.setAttribute("OrderHeaderKey", sOrderHeaderKey);
					getCompleteOrderLineListInput.setAttribute("DeliveryMethod", "SHP");
					// A non-default ship node group takes only lines with exactly this ShipNode.
					getCompleteOrderLineListInput.setAttribute("ShipNode", sShipNode);
					
					// Advanced Query to Do this
					Element eComplexQuery = SCXmlUtil.createChild(
						getCompleteOrderLineListInput, "ComplexQuery");
					Element orElement1 = SCXmlUtil.createChild(eComplexQuery,
						"Or");

					Element eExpression1 = SCXmlUtil.createChild(orElement1,
						"Exp");
					eExpression1.setAttribute("Name", "ShipNode");
					eExpression1.setAttribute("QryType", "ISNULL");

					Element eExpression2 = SCXmlUtil.createChild(orElement1,
							"Exp");
					eExpression2.setAttribute("Name", "ShipNode");
					eExpression2.setAttribute("Value", sShipNode);
				}


			}

	}

	/**
	 * Adds an Input/OrderLine query to a pickup group, but only when the group has a
	 * PersonInfoShipTo child. Every variant excludes status 9000, restricts to this order and
	 * accepts delivery method DEL or PICK. Unlike the shipping query, it has no LineType filter.
	 */
	private void updatePickupGroupWithInput(Element outEl, Element pickGrp) {
		
		String sShipToKey = SCXmlUtil.getAttribute(pickGrp, "ShipToKey");
		Element personInfoShipToElem = SCXmlUtil.getChildElement(pickGrp, "PersonInfoShipTo");
		
		String sOrderHeaderKey = outEl.getAttribute("OrderHeaderKey");

		if (SCUIUtils.isVoid(personInfoShipToElem) == false) {

				// A group flagged as the order header address also takes lines with no ShipToKey,
				// through a second ComplexQuery.
				String sIsOrderAddress = SCXmlUtil.getAttribute(pickGrp, "IsOrderHeaderAddress");
			
				if (!SCUIUtils.isVoid(sIsOrderAddress)
						&& SCUIUtils.equals(sIsOrderAddress, "Y")) {

					// Input for the getCompleteOrderLineList service to get
					// the lines with the order header address.

					Element input = SCXmlUtil.createChild(pickGrp, "Input");
					// The order-header-address group's query carries no ShipToKey attribute;
					// ShipToKey is matched only inside the second Or.
					Element getCompleteOrderLineListInput = SCXmlUtil.createChild(
							input, "OrderLine");
					getCompleteOrderLineListInput.setAttribute("Status", "9000");
					getCompleteOrderLineListInput.setAttribute("StatusQryType", "NE");
					getCompleteOrderLineListInput.setAttribute("OrderHeaderKey",sOrderHeaderKey);
					
					// Advanced Query to Do this
					Element eComplexQuery1 = SCXmlUtil.createChild(
							getCompleteOrderLineListInput, "ComplexQuery");
					Element orElement11 = SCXmlUtil.createChild(eComplexQuery1,
							"Or");

					Element eExpression11 = SCXmlUtil.createChild(orElement11,
							"Exp");
					eExpression11.setAttribute("Name", "DeliveryMethod");
					eExpression11.setAttribute("Value", "DEL");

					Element eExpression21 = SCXmlUtil.createChild(orElement11,	"Exp");
					eExpression21.setAttribute("Name", "DeliveryMethod");
					eExpression21.setAttribute("Value", "PICK");
					
					// A second, sibling ComplexQuery: the lines must match both Or blocks, the
					// delivery method one and the ShipToKey one.
					Element eComplexQuery = SCXmlUtil.createChild(
						getCompleteOrderLineListInput, "ComplexQuery");

					Element orElement1 = SCXmlUtil.createChild(eComplexQuery,
						"Or");

					Element eExpression1 = SCXmlUtil.createChild(orElement1,
						"Exp");
					eExpression1.setAttribute("Name", "ShipToKey");
					eExpression1.setAttribute("QryType", "ISNULL");

					Element eExpression2 = SCXmlUtil.createChild(orElement1,
							"Exp");
					eExpression2.setAttribute("Name", "ShipToKey");
					eExpression2.setAttribute("Value", sShipToKey);
				} else {					
					
					// Input for the getCompleteOrderLineList service to get
					// the lines with this group's ship to key.

					Element input = SCXmlUtil.createChild(pickGrp, "Input");
					// Any other address group matches its own ShipToKey directly, through the
					// attribute set below, and shares only the delivery-method Or.
					Element getCompleteOrderLineListInput = SCXmlUtil.createChild(
							input, "OrderLine");
					getCompleteOrderLineListInput.setAttribute("Status", "9000");
					getCompleteOrderLineListInput.setAttribute("StatusQryType",	"NE");
					getCompleteOrderLineListInput.setAttribute("OrderHeaderKey",sOrderHeaderKey);
					getCompleteOrderLineListInput.setAttribute("ShipToKey",sShipToKey);
					
					// Advanced Query to Do this
					Element eComplexQuery1 = SCXmlUtil.createChild(getCompleteOrderLineListInput, "ComplexQuery");
					Element orElement11 = SCXmlUtil.createChild(eComplexQuery1,	"Or");

					Element eExpression11 = SCXmlUtil.createChild(orElement11,	"Exp");
					eExpression11.setAttribute("Name", "DeliveryMethod");
					eExpression11.setAttribute("Value", "DEL");

					Element eExpression21 = SCXmlUtil.createChild(orElement11, "Exp");
					eExpression21.setAttribute("Name", "DeliveryMethod");
					eExpression21.setAttribute("Value", "PICK");
				
				}
			

		}
		
	}

}
