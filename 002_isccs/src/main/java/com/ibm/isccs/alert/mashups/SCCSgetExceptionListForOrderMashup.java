/*
 * Rewrites the inner API input of a paginated exception list query so that a requested set of
 * statuses among OPEN, WIP and CLOSED becomes one Status condition. massageAPIInput runs the
 * inherited processing and then handleStatusFlags. handleStatusFlags reads either a Status
 * attribute or the Status children of a StatusList and turns them into three flags. It then writes
 * a single Status, using StatusQryType NE when the status to drop is the only one left out. It
 * also marks the generated-on and follow-up dates as date ranges when either bound is given.
 */
package com.ibm.isccs.alert.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCCSgetExceptionListForOrderMashup extends SCCSBasePaginatedMashup {

	@Override
	public void massageAPIInput(Element apiInput,
    		SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// The inherited input processing runs first; the status rewrite then works on its result.
		super.massageAPIInput(apiInput, mashupMetaData, uiContext);
		
		handleStatusFlags(apiInput);
	}
	
	private void handleStatusFlags(Element eInput){
		boolean considerOpen = false;
		boolean considerWIP = false;
		boolean considerClosed = false;
		String value;
		
		if(SCXmlUtil.hasAttribute(eInput,"Status")){
			value = eInput.getAttribute("Status");
			
			if("OPEN".equals(value)){
				considerOpen = true;
			}
			else if("WIP".equals(value)){
				considerWIP = true;
			}
			else if("CLOSED".equals(value)){
				considerClosed = true;
			}
		}
		else{
			// The true argument fetches StatusList and creates an empty one if it is absent, so
			// the loop finds no children and the removeChild below still has a child to remove.
			Element statusList = SCXmlUtil.getChildElement(eInput,"StatusList",true);
			for(Element statusElem : SCXmlUtil.getChildren(statusList,"Status")){
				// The value is the first child node of each Status element, so each element is
				// expected to hold its status as text.
				value = statusElem.getChildNodes().item(0).getNodeValue();
				if("OPEN".equals(value)){
					considerOpen = true;
				}
				else if("WIP".equals(value)){
					considerWIP = true;
				}
				else if("CLOSED".equals(value)){
					considerClosed = true;
				}
			}
            
            // the status list has been turned into flags, so it is removed from the API input
            eInput.removeChild(statusList); 
		}
		
		// Example: OPEN and WIP chosen gives StatusQryType NE with Status CLOSED. No flag at all
		// gives Status NONE. All three chosen matches no branch, so no status condition is
		// written.
		if(considerOpen && considerWIP && !considerClosed ){
			eInput.setAttribute("StatusQryType","NE");
			eInput.setAttribute("Status","CLOSED");
		}
		else if(considerOpen && !considerWIP && considerClosed ){
			eInput.setAttribute("StatusQryType","NE");
			eInput.setAttribute("Status","WIP");
		}
		else if(considerOpen && !considerWIP && !considerClosed ){
			eInput.setAttribute("Status","OPEN");
		}
		else if(!considerOpen && considerWIP && considerClosed ){
			eInput.setAttribute("StatusQryType","NE");
			eInput.setAttribute("Status","OPEN");
		}
		else if(!considerOpen && considerWIP && !considerClosed ){
			eInput.setAttribute("Status","WIP");
		}
		else if(!considerOpen && !considerWIP && considerClosed ){
			eInput.setAttribute("Status","CLOSED");
		}
		else if(!considerOpen && !considerWIP && !considerClosed ){
			eInput.setAttribute("Status","NONE");
		}
		// One bound alone is enough to switch the query to DATERANGE.
		if((eInput.hasAttribute("FromGeneratedOn")) || (eInput.hasAttribute("ToGeneratedOn"))){
			eInput.setAttribute("GeneratedOnQryType","DATERANGE");
		}
		if((eInput.hasAttribute("FromFollowupDate")) || (eInput.hasAttribute("ToFollowupDate"))){
			eInput.setAttribute("FollowupDateQryType","DATERANGE");
		}
	}	
}
