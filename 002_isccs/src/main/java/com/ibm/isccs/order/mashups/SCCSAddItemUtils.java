/*
 * Helpers for the add-items screens that send every request through one mashup wrapper.
 * handleItemIfDelivery finds the work orders that deliver a given product line. For each one that
 * also has a service line, it removes that product's delivery from the work order and then removes
 * the product-service association, deleting or cancelling the service line when no other product
 * is delivered. handleServiceAssoc reads a rule value through getRelationshipTypeForService and,
 * when the value is set, adds a "Service" association type to the items in an item list output.
 * The private builders return the root element of a newly created request document for each
 * mashup.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SCCSAddItemUtils {
	
	public static void handleItemIfDelivery(String sOrderHeaderKey,String sOrderLineKey, SCUIContext ctx){
		
		// The query matches work orders by the OrderLineKey nested under
		// WorkOrderProdDeliveries/WorkOrderProdDelivery/OrderLine.
		Element eOutput =  callXAPIMashup("addItems_getWorkOrderList",getWorkOrderListInput(sOrderLineKey),ctx);
		
		// Nothing is changed when the mashup returns nothing or the output has no WorkOrder child.
		if((SCUtil.isVoid(eOutput)) || (SCUtil.isVoid(SCXmlUtil.getChildElement(eOutput, "WorkOrder")))){
			return;
		}
		for (Element eWorkOrder : SCXmlUtil.getChildrenList(eOutput)) {

			// found is set when the work order also delivers other product lines
			boolean found = false;
			String sProdLineNo = null;
			String sServiceLineNo = null;
			String sServiceLineKey = null;
			// Defaults to true, so a service line without an Order element leads to a DELETE
			// rather than a CANCEL in breakAssociationInput.
			boolean isDraft = true;
			for (Element eWorkOrderProdDel : SCXmlUtil.getChildrenList(SCXmlUtil
					.getChildElement(eWorkOrder, "WorkOrderProdDeliveries", true))) {
				Element eOrderLine = SCXmlUtil.getChildElement(eWorkOrderProdDel, "OrderLine");
				if (SCUtil.equals(eOrderLine.getAttribute("OrderLineKey"), sOrderLineKey)) {
					// If several deliveries match the line key, the LineNo of the last one is
					// kept.
					sProdLineNo = eWorkOrderProdDel.getAttribute("LineNo");
				} else {
					found = true;
				}

			}

			for (Element eWorkOrderServiceLine : SCXmlUtil.getChildrenList(SCXmlUtil.getChildElement(eWorkOrder,
				"WorkOrderServiceLines", true))) {
				// Each service line overwrites the values of the previous one, so only the last
				// service line is used. The line number is taken even when no OrderLine child
				// exists, which is why the key is also checked below.
				sServiceLineNo = eWorkOrderServiceLine.getAttribute("LineNo");
				Element eServiceLine = SCXmlUtil.getChildElement(eWorkOrderServiceLine, "OrderLine");
				if (!SCUtil.isVoid(eServiceLine)) {
					sServiceLineKey = eServiceLine.getAttribute("OrderLineKey");
					Element eOrder = SCXmlUtil.getChildElement(eServiceLine, "Order");
					if (!SCUtil.isVoid(eOrder)) {
						isDraft = SCXmlUtil.getBooleanAttribute(eOrder, "DraftOrderFlag",true);
					}
				}
			}

			// process only if both prod and service line found
			if ((!SCUtil.isVoid(sProdLineNo) && (!SCUtil.isVoid(sServiceLineNo)) && (!SCUtil.isVoid(sServiceLineKey)))) {
				// cancelServiceLine is !found. Example: a work order delivers lines A and B and
				// this is called for A, so found is true and only the association is removed. If
				// it delivers only A, the service line is also deleted or cancelled.
				breakAssociation(sOrderHeaderKey, eWorkOrder.getAttribute("WorkOrderKey"), sOrderLineKey,sServiceLineKey, sProdLineNo, sServiceLineNo, !found,isDraft, ctx);
			}

		}

	}

	/**
	 * The work order delivery is removed first, then the order-side association is removed. The
	 * two mashups are separate calls.
	 */
	private static void breakAssociation(String sOrderHeaderKey,String sWorkOrderKey, String sProdLineKey, String sServiceLineKey,
			String sProdLineNo, String sServiceLineNo, boolean cancelServiceLine, boolean isDraftOrder, SCUIContext ctx) {
		
		// call modifyWorkOrder to remove work order product deliveries
		if(!SCUtil.isVoid(sProdLineNo)){
			callXAPIMashup("addItems_modifyWorkOrder",modifyWorkOrderInput(sWorkOrderKey, sProdLineNo, "WorkOrderProdDeliveries", "WorkOrderProdDelivery"),ctx);
		}
		
		// call manageOrder to break the service association
		callXAPIMashup("addItems_breakServiceAssociation",breakAssociationInput(sOrderHeaderKey, sProdLineKey, sServiceLineKey,cancelServiceLine, isDraftOrder),ctx);

	}

	/**
	 * The result is cast to Element, so the mashup must return an Element or null.
	 */
	private static Element callXAPIMashup(String mashupId, Element input, SCUIContext ctx) {

		return (Element) SCUIMashupHelper.invokeMashup(mashupId, input, ctx);

	}

	private static Element breakAssociationInput(String sOrderHeaderKey,
			String sProdLineKey, String sServiceLineKey, boolean cancelServiceLine, boolean isDraftOrder) {

		Document dInput = SCXmlUtil.createDocument("Order");
		Element eOrder = dInput.getDocumentElement();
		eOrder.setAttribute("OrderHeaderKey", sOrderHeaderKey);

		// When false, no OrderLines element is written, and the request only removes the
		// association.
		if(cancelServiceLine){
			// service line is deleted on draft orders, cancelled otherwise
			Element eOrderLine= SCXmlUtil.createChild(SCXmlUtil.createChild(eOrder,"OrderLines"),
					"OrderLine");
			eOrderLine.setAttribute("OrderLineKey", sServiceLineKey);

			if (isDraftOrder) {
				eOrderLine.setAttribute("Action", "DELETE");
			} else {
				eOrderLine.setAttribute("Action", "CANCEL");
			}
		}

		Element eProdServiceAssoc = SCXmlUtil.createChild(SCXmlUtil.createChild(eOrder,
				"ProductServiceAssocs"), "ProductServiceAssoc");
		// REMOVE takes out the link between ProductLine and ServiceLine, both identified by
		// OrderLineKey.
		eProdServiceAssoc.setAttribute("Action", "REMOVE");
		SCXmlUtil.createChild(eProdServiceAssoc, "ProductLine").setAttribute("OrderLineKey", sProdLineKey);
		SCXmlUtil.createChild(eProdServiceAssoc, "ServiceLine").setAttribute("OrderLineKey", sServiceLineKey);
		return eOrder;
	}

	/**
	 * The list and object names are parameters. In this code the only call passes
	 * WorkOrderProdDeliveries/WorkOrderProdDelivery, and it marks the row with Action "Delete" by
	 * its LineNo.
	 */
	private static Element modifyWorkOrderInput(String sWorkOrderKey,String sLineNo, String sListObject, String sObject) {

		Document dInput = SCXmlUtil.createDocument("WorkOrder");
		Element eInput = dInput.getDocumentElement();
		eInput.setAttribute("WorkOrderKey", sWorkOrderKey);
		Element eWorkOrderProdDel = SCXmlUtil.createChild(SCXmlUtil.createChild(eInput, sListObject), sObject);
		eWorkOrderProdDel.setAttribute("Action", "Delete");
		eWorkOrderProdDel.setAttribute("LineNo", sLineNo);
		
		return eInput;
	}

	private static Element getWorkOrderListInput(String sOrderLineKey) {
		
		Document dInput = SCXmlUtil.createDocument("WorkOrder");
		Element eInput = dInput.getDocumentElement();
		// Builds WorkOrder/WorkOrderProdDeliveries/WorkOrderProdDelivery/OrderLine, with the key
		// on the innermost element as the filter.
		Element eOrderLine= SCXmlUtil.createChild(SCXmlUtil.createChild(SCXmlUtil.createChild(eInput,
				"WorkOrderProdDeliveries"), "WorkOrderProdDelivery"), "OrderLine");
		eOrderLine.setAttribute("OrderLineKey", sOrderLineKey);
		return eInput;
	}
	/**
	 * Fetch the allowed Association Type Code.
	 */
	public static String getRelationshipTypeForService(String callingOrgCode,SCUIContext uiContext){
		// The Rules element is created from a new document but is not appended to it. It is passed
		// directly as the mashup input.
		Element eRules = SCXmlUtil.createDocument().createElement("Rules");
		eRules.setAttribute("CallingOrganizationCode", callingOrgCode);
		eRules.setAttribute("DocumentType", SCCSMashupUtils.getSalesOrderType(uiContext));
		Element eOutput = callXAPIMashup("addItems_getRelationshipTypeForService",eRules,uiContext);
		// Returns null when the mashup returns nothing. Otherwise it returns the RuleSetValue
		// attribute as read.
		if (!SCUIUtils.isVoid(eOutput)){
			return SCXmlUtil.getAttribute(eOutput, "RuleSetValue");
		}
		return null;
	}
	/**
	 * Modifies the Output by adding the Service Association Type Code as one of the types to show 
	 * on Add product page. 
	 * @param eOutput: The Output element from SCCSAddItemsGetCompleteItemList Mashup 
	 * @param callingOrgCode: Calling organization code
	 * @param isAssocTypeService: indicates 'Service' specific mashups are being called
	 */
	public static void handleServiceAssoc(Element eOutput, String callingOrgCode, boolean isAssocTypeService, SCUIContext uiContext) {
			String sRuleSetValue = SCCSAddItemUtils.getRelationshipTypeForService(callingOrgCode, uiContext);
			// When the rule value is null or empty, the output is left unchanged.
			if (null!=sRuleSetValue && !"".equals(sRuleSetValue)) {
				for (Element eItem : SCXmlUtil.getChildrenList(eOutput)) {
					Element eAssociationTypeList = SCXmlUtil.getChildElement(eItem,"AssociationTypeList", true);
					Element eAssociationList = null;
					// Ensures at most one Service AssociationType per item, even when the item has
					// several PS associations.
					boolean serviceAssocTypeCreated = false;
					Element eServiceAssocList = SCXmlUtil.getChildElement(eItem, "ItemServiceAssocList");
					if (!SCUIUtils.isVoid(eServiceAssocList)) {
						for (Element eItemServiceAssoc : SCXmlUtil
								.getChildrenList(eServiceAssocList)) {
							Element eServiceItem = SCXmlUtil.getChildElement(eItemServiceAssoc, "ServiceItem");
							Element ePrimaryInformation = SCXmlUtil.getChildElement(eServiceItem, "PrimaryInformation");
							Element eComputedPrice = SCXmlUtil.getChildElement(eServiceItem, "ComputedPrice");
							// Only associations whose ServiceItemGroupCode is "PS" are considered.
							if (SCUIUtils.equals(eItemServiceAssoc.getAttribute("ServiceItemGroupCode"),"PS") ) {
								if ((!SCUIUtils.isVoid(eAssociationTypeList)) && !serviceAssocTypeCreated) {
									Element eAssociationType = SCXmlUtil
											.createChild(eAssociationTypeList,
													"AssociationType");
									eAssociationType.setAttribute(
											"CodeValue", "Service");
									eAssociationType.setAttribute(
											"CodeShortDescription",
											SCUILocalizationHelper.getString(uiContext, "Service"));
									// Calls the rule mashup again for each item that receives the
									// type, instead of reusing sRuleSetValue.
									eAssociationType.setAttribute(
											"RelationshipType", 
											getRelationshipTypeForService(callingOrgCode, uiContext));
									eAssociationType.setAttribute(
											"Type", 
									"Service");
									eAssociationType.setAttribute(
											"Function", 
									"RELATE");
									serviceAssocTypeCreated = true;
									if(isAssocTypeService){
										// Set only when the type is created. Later PS associations
										// on the same item add their Association under this same
										// list.
										eAssociationList = SCXmlUtil
											.createChild(eAssociationType,
													"AssociationList");
									}
								}
								if(isAssocTypeService){
									Element eAssociation = SCXmlUtil
										.createChild(eAssociationList,
												"Association");
									eAssociation.setAttribute(
											"AssociatedQuantity",
											eItemServiceAssoc
													.getAttribute("ServiceQuantity"));
									eAssociation.setAttribute(
											"AssociationType",
											eItemServiceAssoc
													.getAttribute("Service"));
									Element eAItem = SCXmlUtil
											.createChild(eAssociation,
													"Item");
									// Every attribute of ServiceItem is copied onto the new Item,
									// and then its PrimaryInformation and ComputedPrice children
									// are imported beneath it.
									NamedNodeMap map = eServiceItem.getAttributes();
									if (map != null) {
										for (int i = 0; i < map.getLength(); i++) {
											Node node = map.item(i);
											eAItem.setAttribute(node.getNodeName(),
													node.getNodeValue());
										}
									}
									SCXmlUtil.importElement(eAItem, ePrimaryInformation);
									SCXmlUtil.importElement(eAItem, eComputedPrice);
								}
							}
						}
					}
				}
			}
	}
}
