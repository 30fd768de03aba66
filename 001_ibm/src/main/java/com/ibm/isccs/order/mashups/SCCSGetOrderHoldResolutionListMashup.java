package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSGetOrderHoldResolutionListMashup extends SCCSBaseMashup {

	/**
	 * Set by processOrderModifications and read by updateOrderResolutionListOutput; it is assigned
	 * only when a first Modification exists, otherwise it keeps its earlier value.
	 */
	private String headerModificationAllowed;
	
    /**
     * Adds order header information, the number of line holds, whether header modification is
     * allowed and whether any hold is enabled to the hold resolution list output.
     * @param outEl hold resolution list returned from the mashup call.
     * @param mashupMetaData metadata of the mashup being invoked.
     * @param uiContext UI context for current request
     * @return the same output element.
     */
    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // Order key and number come from the controller input, not from the hold list.
        Element inputModel =  (Element)uiContext.getAttribute("scControllerInput");
        String orderHeaderKey = inputModel.getAttribute("OrderHeaderKey");
        String orderNo = inputModel.getAttribute("OrderNo");
        
        // get order header info
        Element eInput = SCXmlUtil.createDocument("Order").getDocumentElement();
        eInput.setAttribute("OrderHeaderKey", orderHeaderKey);
        // The details fetched here feed processOrderModifications, which has to run before
        // updateOrderResolutionListOutput because that method writes the field it sets.
        Element eOutput = (Element)SCUIMashupHelper.invokeMashup("resolveHolds_getCompleteOrderDetails", eInput, uiContext);

        // determine whether modifications are allowed (header-level)
        processOrderModifications(eOutput);
        
        // update the resolution output, enumerating the line holds and determining whether modifications are allowed
        updateOrderResolutionListOutput(outEl, eOutput);
        
        // add header information to resolution output
        outEl.setAttribute("OrderHeaderKey", orderHeaderKey);
        // Header attributes are added last, overwriting any same-named attributes on the output.
        outEl.setAttribute("OrderNo", orderNo);
        
        return outEl;
    }
    
    /*
     * updates the order resolution list output with the additional information.
     */    
    private void updateOrderResolutionListOutput(Element resolutionListOutput, Element orderDetailsOutput)
    {
        int lineHoldsCount = 0;
        String hasEnabledHold = "N";

        // iterate resolution list...
        for(Iterator<?> it = SCXmlUtil.getChildren(resolutionListOutput); it.hasNext(); ){
            Element orderHoldTypeElem = (Element)it.next();
            // get order line first
            Element orderLineElem = SCXmlUtil.getChildElement(orderHoldTypeElem, "OrderLine");
            if(!SCUIUtils.isVoid(orderLineElem)){
                // look for line holds
                String orderLineKey = orderLineElem.getAttribute("OrderLineKey");
                // Only hold types whose OrderLine carries an OrderLineKey count as line holds.
                if(!SCUIUtils.isVoid(orderLineKey)) {
                    lineHoldsCount++;
                }
                
                // flag the output when any line-level hold is disabled.
                if (SCUIUtils.equals(orderHoldTypeElem.getAttribute("Enabled"), "N")) {
                    // LineDisabled is only ever set to Y and is absent when no line hold is
                    // disabled.
                    if (!resolutionListOutput.hasAttribute("LineDisabled")) {
                        resolutionListOutput.setAttribute("LineDisabled", "Y");
                    }
                }
            }
            
            // check if this hold is enabled
            if (SCUIUtils.equals(orderHoldTypeElem.getAttribute("Enabled"), "Y")) {
                hasEnabledHold = "Y";
            }
        }
        
        // add additional information for the header-level and line-level holds
        resolutionListOutput.setAttribute("NoOfLineHolds", Integer.toString(lineHoldsCount));
        resolutionListOutput.setAttribute("HeaderModificationAllowed", headerModificationAllowed);
        resolutionListOutput.setAttribute("HasEnabledHold", hasEnabledHold);
    }
    
    /*
     * retrieves modification information (header-level)
     */
    private void processOrderModifications(Element eOutput) 
    {
        // get modification element
        Element orderModification = null;
        Element orderModifications = SCXmlUtil.getChildElement(eOutput, "Modifications");
        if(!SCUIUtils.isVoid(orderModifications)){
            orderModification = SCXmlUtil.getFirstChildElement(orderModifications);
            if(!SCUIUtils.isVoid(orderModification)){
                // take the ModificationAllowed flag of the first modification.
                headerModificationAllowed = orderModification.getAttribute("ModificationAllowed");
            }
        }
    }
}
