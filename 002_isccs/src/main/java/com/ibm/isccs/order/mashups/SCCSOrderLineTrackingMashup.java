/*
 * Decorates a line-tracking output document with display panels. It reads the mashup's Config
 * mapping sections and stamps PanelID and PanelMode onto information entries it creates, onto line
 * exceptions and onto line breakups. Every step shares one string-keyed HashMap that holds the
 * working elements, a running count of fulfillment alterations, two backorder flags and two panel
 * lists. Information panels are evaluated first, then exceptions, then breakups. Backordered
 * breakup panels can be merged, and the merged-away elements are detached at the end.
 * AlterationCount is written to the root only when it is above zero, and then the base class
 * processing runs.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The SCCSOrderLineTrackingMashup class is a class that runs around the mashup 
 * which gets the tracking details for an order line and assigns the panels to display. 
 *
 */

public class SCCSOrderLineTrackingMashup extends SCCSBaseMashup {
    
    /**
     * Used only in evaluateBreakupPanel, to log breakups that no status mapping matched when debug
     * is enabled.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(SCCSOrderLineTrackingMashup.class.getName());
     
    /**
     * Puts the working elements, flags and lists into mashupData, runs the three evaluation
     * passes, then copies the alteration count onto the root element before calling the base
     * class.
     */
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
    {
        HashMap<String,Object> mashupData = new HashMap<String,Object>();
        
        mashupData.put("outputElem", outEl);     // The output document element for the template mashup
        mashupData.put("mashupElem", mashupMetaData.getMashupElement());
        Element lineTrackingElem = SCXmlUtil.getChildElement(outEl, "LineTracking");
        mashupData.put("lineTrackingElem",lineTrackingElem);
        mashupData.put("breakupsElem", SCXmlUtil.getChildElement(lineTrackingElem, "LineBreakups"));
        mashupData.put("exceptionsElem", SCXmlUtil.getChildElement(lineTrackingElem, "LineExceptions"));
        // Starts as null; addInformationElem creates the LineInformations element on first use and
        // stores it under this key.
        mashupData.put("informationListElem", null);
        // Set by evaluateBreakupPanel when a ShipTrackBackordered panel gets mode FromNode or
        // Backordered; massageBreakupPanels reads both flags to decide whether to drop backordered
        // panels.
        mashupData.put("hasBackOrdFromNodeQty", false);
        mashupData.put("hasBackOrdQty", false);
        
        String sReturnOrderDocType = SCCSDataProviderUtils.getReturnOrderType(uiContext);     // get the return order document type
        String sSalesOrderDocType = SCCSDataProviderUtils.getSalesOrderType(uiContext);       // get the sales order document type
        Element eOrder = SCXmlUtil.getChildElement(outEl, "Order");   // the one order
        
        // The SALES_ORDER or RETURN_ORDER key is matched against a mapping's DocumentType
        // attribute in evaluateBreakupPanel; if neither type matches, no value is stored.
        if ( (SCUtil.equals(eOrder.getAttribute("DocumentType"), sSalesOrderDocType)) )
            mashupData.put("DocumentType", "SALES_ORDER");
        else if ( (SCUtil.equals(eOrder.getAttribute("DocumentType"), sReturnOrderDocType)) ) 
            mashupData.put("DocumentType", "RETURN_ORDER");
        
        // Integer is immutable, so each helper puts a new Integer under this key, and the total
        // must be read back from the map afterwards.
        Integer alterationCount = new Integer(0);
        mashupData.put("alterationCount", alterationCount);
        // panelArray holds breakup elements that stay visible and can receive merges;
        // panelsToRemove holds breakups merged into another panel, which are detached at the end
        // of massageBreakupPanels.
        mashupData.put("panelArray", new ArrayList());
        mashupData.put("panelsToRemove", new ArrayList());

        // All three passes add to the same alteration count; for example, one reship information
        // panel plus one flagged exception mapping gives AlterationCount="2".
        evaluateLineInformationPanels(mashupData);   // tests which panels to display for informational purposes (e.g. Reshipment)
        massageExceptionPanels(mashupData);          // tests which panels to display for exception types (including returns)
        massageBreakupPanels(mashupData);            // tests which panels to display based on status of the line
        alterationCount = (Integer)mashupData.get("alterationCount");
		if ( alterationCount.intValue() > 0 )
			SCXmlUtil.setAttribute(outEl, "AlterationCount", alterationCount.intValue());
        
        return super.massageOutput(outEl, mashupMetaData, uiContext);
    }


    /** evaluateLineInformationPanels
     *  The method saves the config/InfoPanelMapping information for the 
     *  particular panel/mode where the corresponding line specifies one of these
     *  values. A list of panels to display will potentially include a "message".
     *    
     * @param mashupData
     */
    private void evaluateLineInformationPanels(HashMap<String,Object> mashupData)
    {
        // With no Config or no InfoPanelMapping element, no information panels are created and
        // nothing is counted.
        Element config = SCXmlUtil.getChildElement((Element)mashupData.get("mashupElem"), "Config");
        
        if ( !SCUIUtils.isVoid(config) ) {
            
            Element infoMapList = SCXmlUtil.getChildElement(config, "InfoPanelMapping");
            if ( !SCUIUtils.isVoid(infoMapList) ) {
                
                Iterator<Element> infoMapIter = SCXmlUtil.getChildren(infoMapList);
                while ( infoMapIter.hasNext() ) {
                    Element infoMap = infoMapIter.next();
                    String type = infoMap.getAttribute("InformationType");
                    boolean isFulfillAlter;
                    String panelId = infoMap.getAttribute("PanelID");
                    String panelMode = infoMap.getAttribute("PanelMode");
                    
                    // Each mapping flagged FulfillmentAlteration that adds a panel adds one to the alteration count.
                    isFulfillAlter = SCXmlUtil.getBooleanAttribute(infoMap, "FulfillmentAlteration");
                    Element infoListElem = (Element)mashupData.get("informationListElem");
                    // Snapshot of the LineInformation count before the handler runs; a larger
                    // count afterwards proves that this mapping added a panel.
                    int infoCount = SCUIUtils.isVoid(infoListElem) ? 0 : SCXmlUtil.getChildrenList(infoListElem).size();
                    
                    // Information types other than Reship and BundleParent add no panel, so they
                    // never raise the alteration count.
                    if ( "Reship".equals(type) ) 
                        handleReshippedLine(mashupData, panelId, panelMode);  
                    else if ( "BundleParent".equals(type) )   
                        handleBundleParent(mashupData, panelId, panelMode);
                    
                    // Re-read because addInformationElem may have just created the list element
                    // and stored it in the map.
                    infoListElem = (Element)mashupData.get("informationListElem");
                    // Counts only flagged mappings that actually added an entry; for example, 1
                    // entry before and 2 after adds one to the count.
                    if ( isFulfillAlter && !SCUIUtils.isVoid(infoListElem)
                            && SCXmlUtil.getChildrenList(infoListElem).size() > infoCount ) { // this indicates that the mapping is a bona fide fulfillment alteration (change to shipped qty)
                        int alterationCount = ((Integer)mashupData.get("alterationCount")).intValue();
                        mashupData.put("alterationCount",new Integer(++alterationCount));
                    }
                }
            }
        }
    }

    /**
     * Adds an information panel carrying the root's ReshipParentLineKey, but only when that
     * attribute is non-empty.
     */
    private void handleReshippedLine(HashMap<String,Object> mashupData, String panelID, String panelMode)
    {
        String reshipParentKey = ((Element)mashupData.get("outputElem")).getAttribute("ReshipParentLineKey");

        if ( !SCUIUtils.isVoid(reshipParentKey) ) {
            HashMap<String,String> args = new HashMap<String, String>();
            args.put("ReshipParentLineKey", reshipParentKey);
            addInformationElem(mashupData, panelID, panelMode, args);
        }
    }


    /** handleBundleParent
     *  if this line represents a bundle parent (IsBundleParent="Y"), 
     *  add an information panel telling whether all components are shipped (IsBundleCompletelyShipped).
     *      
     * @param mashupData
     * @param panelID
     * @param panelMode
     */
    private void handleBundleParent(HashMap<String,Object> mashupData, String panelID, String panelMode)
    {
        // Both flags are read from the root output element; a non-bundle-parent line gets no
        // panel, so its mapping is not counted.
        boolean bundleParent = SCXmlUtil.getBooleanAttribute((Element)mashupData.get("outputElem"), "IsBundleParent");
        
        if ( bundleParent ) {
            
            String bundleMessage = "AllComponentsShipped";
            boolean isCompletelyShipped = SCXmlUtil.getBooleanAttribute((Element)mashupData.get("outputElem"), "IsBundleCompletelyShipped");
            
            if ( !isCompletelyShipped )
               bundleMessage = "NotCompletelyShipped";

            HashMap<String,String> args = new HashMap<String, String>();
            args.put("Message", bundleMessage);  
            addInformationElem(mashupData, panelID, panelMode, args);
        }
    }
    
    /**
     * Creates LineInformations under LineTracking on first use, then appends one LineInformation
     * per call with each args entry as an attribute, followed by the panel identifiers.
     */
    private void addInformationElem(HashMap<String,Object> mashupData, String ID, String mode, HashMap<String,String> args)
    {
        if ( SCUIUtils.isVoid((Element)mashupData.get("informationListElem")) )
            mashupData.put("informationListElem", SCXmlUtil.createChild((Element)mashupData.get("lineTrackingElem"), "LineInformations"));
            
        Element lineInfo = SCXmlUtil.createChild((Element)mashupData.get("informationListElem"), "LineInformation");

        if ( !SCUIUtils.isVoid(args) ) {
            Iterator<String> argIter = args.keySet().iterator();
            while ( argIter.hasNext() ) {
                String key = argIter.next();
                String value = args.get(key);
                lineInfo.setAttribute(key, value);
            }
        }
        
        setPanelIdentifiers(ID,mode,lineInfo);
    }
        
    /** massageExceptionPanels
     *  matches the type of each line exception against the entries of
     *  config/ExceptionPanelMapping and sets the panel ID and mode of
     *  every matching entry on the exception. 
     *     
     * @param mashupData
     */
    private void massageExceptionPanels(HashMap<String,Object> mashupData)
    {
        // With no Config or no ExceptionPanelMapping element, exceptions keep no panel identifiers
        // and add nothing to the count.
        Element config = SCXmlUtil.getChildElement((Element)mashupData.get("mashupElem"), "Config");
        
        if ( !SCUIUtils.isVoid(config) ) {
            
            Element excMapList = SCXmlUtil.getChildElement(config, "ExceptionPanelMapping");
            if ( !SCUIUtils.isVoid(excMapList) ) {
                
                Iterator<Element> excepPanelIter = SCXmlUtil.getChildren((Element)mashupData.get("exceptionsElem"));
                while ( excepPanelIter.hasNext()) {
                    
                    Element lineException = excepPanelIter.next(); 
                    String type = lineException.getAttribute("ExceptionType");
                    
                    // A Returned exception whose OrderLine has OrderedQty 0 is skipped entirely:
                    // it gets no panel and is not counted.
                    if ( "Returned".equals(type) ) {
                        Element oLine = SCXmlUtil.getChildElement(lineException, "OrderLine");
                        Double qty = SCXmlUtil.getDoubleAttribute(oLine, "OrderedQty");
                        if ( qty.doubleValue() == 0.0 )
                            continue;
                    }
                    
                    // A new iterator is needed for each exception because every exception is
                    // checked against the whole mapping list.
                    Iterator<Element> excMapIter = SCXmlUtil.getChildren(excMapList);
                    while ( excMapIter.hasNext()) {
                        
                        Element excMap = excMapIter.next();
                        String mapType = excMap.getAttribute("ExceptionType");
                        
                        // Every matching mapping is applied, not just the first, so a later match
                        // overwrites PanelID, and each flagged match raises the count again.
                        if ( type.equals(mapType) ) {
                            
                            boolean isFulfillAlter = SCXmlUtil.getBooleanAttribute(excMap, "FulfillmentAlteration");
                            
                            if ( isFulfillAlter ) { // this indicates that one or more exceptions is a bona fide fulfillment alteration (change to shipped qty)
                                int alterationCount = ((Integer)mashupData.get("alterationCount")).intValue();
                                mashupData.put("alterationCount",new Integer(++alterationCount));
                            }

                            String panelId = excMap.getAttribute("PanelID");
                            String panelMode = excMap.getAttribute("PanelMode");
                            setPanelIdentifiers(panelId,panelMode,lineException);
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * For each breakup, collects the OrderLine and Shipment statuses and tries the
     * AllDeliveryMethods mappings. Only when those find no match does it try the list named after
     * the line's DeliveryMethod. It then applies the backorder cleanup and detaches merged panels.
     */
    private void massageBreakupPanels(HashMap<String,Object> mashupData)
    {
        Iterator<Element> breakupPanelIter = SCXmlUtil.getChildren((Element)mashupData.get("breakupsElem"));
        
        while ( breakupPanelIter.hasNext() ) {
            
            Element lineBreakup = breakupPanelIter.next(); 
            HashMap<String,String> statuses = new HashMap<String, String>();
            String orderLineStatus = getOrderLineStatus(lineBreakup);
            // The map keys must equal the element names under StatusRanges, because
            // evaluateBreakupPanel looks up each status by node name.
            statuses.put("OrderLine", orderLineStatus);
            String shipmentStatus = getShipmentStatus(lineBreakup);  // returns null if not found
            statuses.put("Shipment", shipmentStatus);
            // The root's DeliveryMethod value is used directly as the child element name of the
            // method-specific mapping list.
            String delMethod = ((Element)mashupData.get("outputElem")).getAttribute("DeliveryMethod");
            
            Element config = SCXmlUtil.getChildElement((Element)mashupData.get("mashupElem"), "Config");
            if ( SCUIUtils.isVoid(config) ) {
                // Leaving the loop still runs the cleanup steps below, so panels already queued
                // for removal are still handled.
                break;
            }
            
            Element statusMapList = SCXmlUtil.getChildElement(config, "StatusPanelMapList");
            if ( SCUIUtils.isVoid(statusMapList) ) {
                break;
            }
            
            Element commonMapList = SCXmlUtil.getChildElement(statusMapList, "AllDeliveryMethods");
            
            // If AllDeliveryMethods is absent, the method-specific list is never consulted and the
            // breakup keeps no panel.
            if ( !SCUIUtils.isVoid(commonMapList) ) {
                if ( !evaluateBreakupPanel(mashupData, statuses, commonMapList, lineBreakup) ) {
                    Element delMethodSpecificMapList = SCXmlUtil.getChildElement(statusMapList, delMethod);
                    if ( !SCUIUtils.isVoid(delMethodSpecificMapList) ) {
                        evaluateBreakupPanel(mashupData, statuses, delMethodSpecificMapList, lineBreakup);
                    }
                }
            } 
        }
        
        // When some backordered panel had mode FromNode and none had mode Backordered, every
        // ShipTrackBackordered breakup is removed from the document.
        if ( ((Boolean)mashupData.get("hasBackOrdFromNodeQty")).booleanValue() 
                && !((Boolean)mashupData.get("hasBackOrdQty")).booleanValue() ) {
            Iterator<Element> backOrdPanelIter = SCXmlUtil.getChildren((Element)mashupData.get("breakupsElem"));
            while ( backOrdPanelIter.hasNext() ) {
                Element lineBreakup = backOrdPanelIter.next();
                if ( lineBreakup.getAttribute("PanelID").equals("isccs.shipment.shipmentTracking.lineStatePanels.ShipTrackBackordered")) {
                    Node parent = lineBreakup.getParentNode();
                    parent.removeChild(lineBreakup);
                }
            }
        }
        
        Iterator<Element> removalIter = ((ArrayList<Element>)mashupData.get("panelsToRemove")).iterator();
        while ( removalIter.hasNext() ) {
            Element elemToDelete = removalIter.next();
            Node parent = elemToDelete.getParentNode();
            // The parent check skips elements that are already detached, such as a backordered
            // panel removed by the loop above.
            if ( parent != null ) 
                parent.removeChild(elemToDelete);
        }
    }
    
    /**
     * The breakup's own Status attribute is used as the order line status.
     */
    private String getOrderLineStatus(Element lineBreakup) {
        return lineBreakup.getAttribute("Status");
    }
    
    /**
     * Returns null when either ShipmentLine or its Shipment child is absent; compareStatuses then
     * matches only ranges that have a ToStatus and no FromStatus.
     */
    private String getShipmentStatus(Element lineBreakup) {
        Element shipLine = SCXmlUtil.getChildElement(lineBreakup, "ShipmentLine");
        if ( !SCUIUtils.isVoid(shipLine) ) {
            Element shipment = SCXmlUtil.getChildElement(shipLine, "Shipment");
            if ( !SCUIUtils.isVoid(shipment) ) {
                return shipment.getAttribute("Status");
            }
        }
        return null;
    }
    
    /**
     * Walks the mapping entries in document order. The first entry that passes its DocumentType
     * filter and whose every StatusRanges child accepts the matching status assigns the panel and
     * returns true. Returns false and logs the statuses when no entry matches.
     */
    private boolean evaluateBreakupPanel(HashMap<String,Object> mashupData, HashMap<String,String> statuses, Element mapList, Element lineBreakup) 
    {
        boolean matchFound = false;
        
        Iterator<Element> statusMapIter = SCXmlUtil.getChildren(mapList); 
        while ( statusMapIter.hasNext() ) {
            Element statusMap = statusMapIter.next();
            
            // An entry without a DocumentType attribute applies to every order type.
            if ( statusMap.hasAttribute("DocumentType") ) { // allows for one rule for sales order, another for return
                if ( !SCUtil.equals(statusMap.getAttribute("DocumentType"), mashupData.get("DocumentType")) ) {
                    continue;
                }
            }
            
            Element statusRangeElem = SCXmlUtil.getChildElement(statusMap, "StatusRanges");
            
            Iterator<Element> entityMapIter = SCXmlUtil.getChildren(statusRangeElem);
            
            while ( entityMapIter.hasNext() ) {
                Element entityStatus = entityMapIter.next();
                String entityName = entityStatus.getNodeName();
                
                // A range element named other than OrderLine or Shipment gets a null status.
                String status = statuses.get(entityName);
                String fromStatus = entityStatus.getAttribute("FromStatus");
                String toStatus = entityStatus.getAttribute("ToStatus");
                // One failing range rejects the whole entry. matchFound is false on entering each
                // entry because a match returns at once, so an entry with no range children never
                // matches.
                if ( !compareStatuses(status, fromStatus, toStatus) ) {
                    matchFound = false;
                    break;
                } else {
                    matchFound = true;
                }
            }
            
            if ( matchFound) {
                String panelId = statusMap.getAttribute("PanelID");
                String panelMode = statusMap.getAttribute("PanelMode");
                
                boolean isFulfillAlter = SCXmlUtil.getBooleanAttribute(statusMap, "FulfillmentAlteration");
                
                if ( isFulfillAlter ) { // this indicates that one or more exceptions is a bona fide fulfillment alteration (change to shipped qty)
                    int alterationCount = ((Integer)mashupData.get("alterationCount")).intValue();
                    mashupData.put("alterationCount",new Integer(++alterationCount));
                }
                
                setPanelIdentifiers(panelId,panelMode,lineBreakup);
                
                // Records which backordered mode occurred so that massageBreakupPanels can apply
                // its cleanup rule.
                if ( "isccs.shipment.shipmentTracking.lineStatePanels.ShipTrackBackordered".equals(panelId) ) {
                    
                    if ( "Backordered".equals(panelMode) ) 
                        mashupData.put("hasBackOrdQty", true);
                    else if ( "FromNode".equals(panelMode) )
                        mashupData.put("hasBackOrdFromNodeQty", true);

                }
                
                // A backordered panel merged into an existing one is not added here, because
                // consolidatePanels has already updated both lists.
                if ( !canConsolidate(mashupData, lineBreakup) ) {
                    ArrayList<Element> panelArray = (ArrayList<Element>)mashupData.get("panelArray");
                    panelArray.add(lineBreakup);
                }
                
                return true;
            }
                
        }
        
        if ( cat.isDebugEnabled() ) {
            // Lists every entity and status, for example ": OrderLine in status X: Shipment in
            // status null".
            StringBuffer message = new StringBuffer("No Tracking Panel Mapping for");
            
            Iterator<String> entityIter = statuses.keySet().iterator();
            String entity, status;
            while ( entityIter.hasNext() ) {
                entity = entityIter.next();
                status = statuses.get(entity);
                message.append(": "+ entity + " in status " + status);
            }
            cat.debug(message.toString());
        }
        
        return false;
    }
    
    /**
     * Sums the two Quantity attributes into the kept panel, treating a missing value as 0; for
     * example, 3 and 2 give 5. It can move the removed panel's children into the kept panel, then
     * updates both lists.
     */
    private void consolidatePanels(HashMap<String,Object> mashupData, Element panelToKeep, Element panelToRemove, 
           HashMap<String,Object> consolidationProperties) 
    {
        ArrayList<Element> panelArray = (ArrayList<Element>)mashupData.get("panelArray");
        ArrayList<Element> panelsToRemove = (ArrayList<Element>)mashupData.get("panelsToRemove");
        
        Double keepElemQty = SCXmlUtil.getDoubleAttribute(panelToKeep, "Quantity");
        if ( SCUIUtils.isVoid(keepElemQty) )
            keepElemQty = 0.0;
        Double removeElemQty = SCXmlUtil.getDoubleAttribute(panelToRemove, "Quantity");
        if ( SCUIUtils.isVoid(removeElemQty) )
            removeElemQty = 0.0;
        SCXmlUtil.setAttribute(panelToKeep, "Quantity", keepElemQty.doubleValue() + removeElemQty.doubleValue());
        
        // Moving a node with appendChild takes it out of the removed panel, so the data survives
        // when the removed panel is detached later.
        if ( consolidationProperties.containsKey("mergeElems") && 
           ((Boolean)consolidationProperties.get("mergeElems")).booleanValue() ) {
            Iterator<Element> consolIter = SCXmlUtil.getChildrenList(panelToRemove).iterator();
            while ( consolIter.hasNext()) {
                Element dataElem = consolIter.next();
                if ( "OrderStatuses".equals(dataElem.getNodeName()) ) {
                    Element statusListElem = SCXmlUtil.getChildElement(panelToKeep, "OrderStatuses");
                    // Only the first OrderStatus child of the removed panel's OrderStatuses is
                    // moved into the kept panel's list.
                    statusListElem.appendChild(SCXmlUtil.getChildElement(dataElem, "OrderStatus"));
                } else {
                    panelToKeep.appendChild(dataElem);
                }
            }
        }
        
        // These four steps keep the lists disjoint. They also handle the case where the newer
        // panel is kept and the earlier one, already in panelArray, is merged away.
        if ( panelArray.contains(panelToRemove) ) { 
            panelArray.remove(panelToRemove);
        }      
        if ( !panelsToRemove.contains(panelToRemove) ) {
            panelsToRemove.add(panelToRemove);
        }
        if ( !panelArray.contains(panelToKeep) ) { 
            panelArray.add(panelToKeep);
        }
        if ( panelsToRemove.contains(panelToKeep) ) {
            panelsToRemove.remove(panelToKeep);
        }
    }
    
    
    /**
     * Merges the new panel with the first ShipTrackBackordered panel found in panelArray and
     * returns true, or returns false when there is none.
     */
    private boolean consolidateBackOrdered(HashMap<String,Object> mashupData, Element newPanel) 
    {
        HashMap<String,Object> consolidationProperties = new HashMap<String,Object>();
        consolidationProperties.put("mergeElems", true);
        
        ArrayList<Element> panelArray = (ArrayList<Element>)mashupData.get("panelArray");
        Iterator<Element> panelIter = panelArray.iterator();
        
        while ( panelIter.hasNext() ) {
            Element existingPanel = panelIter.next();
            
            String panelId = existingPanel.getAttribute("PanelID");
            if ( "isccs.shipment.shipmentTracking.lineStatePanels.ShipTrackBackordered".equals(panelId) ) {
                // status codes are compared as strings; the panel with the higher status is kept
                String existingStatus = existingPanel.getAttribute("Status");
                String newStatus = newPanel.getAttribute("Status");
                // Lexicographic string order: for existing "1300" and new "1400", the result is
                // negative, so the new panel is kept. On a tie the existing panel is kept.
                if ( existingStatus.compareTo(newStatus) >= 0 )
                    consolidatePanels(mashupData, existingPanel, newPanel, consolidationProperties);
                else
                    consolidatePanels(mashupData, newPanel, existingPanel, consolidationProperties);
                // Returning right away also matters because consolidatePanels changes panelArray,
                // and continuing this iterator would then throw ConcurrentModificationException.
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Applies only to ShipTrackBackordered panels. It reshapes the panel's OrderStatus and
     * ShipNode children according to its Status, then tries to merge the panel into an earlier
     * backordered panel. Returns true when merged, so the caller does not add the panel to
     * panelArray.
     */
    private boolean canConsolidate(HashMap<String,Object> mashupData, Element newPanel) 
    {
        String panelId = newPanel.getAttribute("PanelID");
        
        if ( "isccs.shipment.shipmentTracking.lineStatePanels.ShipTrackBackordered".equals(panelId) ) {

            Element orderStatusElem = SCXmlUtil.getChildElement(newPanel, "OrderStatus");
            Element shipNodeElem = SCXmlUtil.getChildElement(newPanel,"ShipNode");
            
            String status = newPanel.getAttribute("Status");
            
            if ( "1400".equals(status) ) {
                if ( !SCUIUtils.isVoid(shipNodeElem) ) {
                    // For Status "1400" with a ShipNode child, the OrderStatus is wrapped in a new
                    // OrderStatuses list and the ShipNode data is placed under that OrderStatus.
                    Element oStatusList = SCXmlUtil.createChild(newPanel, "OrderStatuses");
                    
                    if ( SCUIUtils.isVoid(orderStatusElem) ) {
                        orderStatusElem = SCXmlUtil.createChild(oStatusList, "OrderStatus");
                    }
                    else {
                        // appendChild moves the existing OrderStatus out of the panel and into the
                        // new list.
                        orderStatusElem = (Element)oStatusList.appendChild(orderStatusElem);
                    }
                    
                    Element oStatShipNodeElem = SCXmlUtil.getChildElement(orderStatusElem, "ShipNode");
                    if ( SCUIUtils.isVoid(oStatShipNodeElem) ) {
                        oStatShipNodeElem = SCXmlUtil.createChild(orderStatusElem, "ShipNode");
                    }
                    
                    SCXmlUtil.mergeElement(shipNodeElem, oStatShipNodeElem, true);
                    newPanel.removeChild(shipNodeElem); // remove ShipNode entity, as it's a duplicate
                }
                else {
                    newPanel.removeChild(orderStatusElem);
                }
                
                // A zero quantity adds nothing when merged; for example, an existing quantity of 4
                // plus this panel stays 4.
                SCXmlUtil.setAttribute(newPanel, "Quantity", new Double(0.0).doubleValue()); // don't add this quantity to qty
            }
            else {
                // Panels with any other status lose their OrderStatus child before merging.
                newPanel.removeChild(orderStatusElem);
            }

            return consolidateBackOrdered(mashupData, newPanel);
        }

        return false;
    }
    
    /**
     * Compares status codes as strings, so "9" sorts after "10". Both bounds empty never matches.
     * An empty status matches only when there is a ToStatus and no FromStatus. Otherwise
     * FromStatus is inclusive and ToStatus exclusive: with 1100 to 3200, "1100" and "2000" match
     * but "3200" does not.
     */
    private boolean compareStatuses(String status, String fromStatus, String toStatus) {
        
        boolean fromIsVoid = SCUIUtils.isVoid(fromStatus);
        boolean toIsVoid = SCUIUtils.isVoid(toStatus);
        
        if ( fromIsVoid && toIsVoid ) {
            return false;
        }
        else if ( SCUIUtils.isVoid(status) ) {
            return fromIsVoid;
        }
        else if ( fromIsVoid ) {
            return ( toStatus.compareTo(status) > 0 ); // no lower end-bound
        }
        else if ( toIsVoid ) {
            return ( fromStatus.compareTo(status) <= 0 ); // no higher end-bound
        }
        else {
            return ( fromStatus.equals(status) || 
                   ( ( fromStatus.compareTo(status) < 0 ) && 
                     ( toStatus.compareTo(status) > 0 )    ) );
        }
    }
    
    /**
     * PanelID is always overwritten, even with an empty string, while an empty mode leaves any
     * earlier PanelMode in place.
     */
    private void setPanelIdentifiers(String ID, String mode, Element panelElem) {
        panelElem.setAttribute("PanelID", ID);
        if ( !SCUIUtils.isVoid(mode) )
            panelElem.setAttribute("PanelMode", mode);
    }
}
