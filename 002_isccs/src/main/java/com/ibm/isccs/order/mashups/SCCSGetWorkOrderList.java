/*
 * Adjusts the request and response of the paginated work order list. Before the API call, the
 * OrderHeaderKey of the first exchange order in the controller input is copied onto the request
 * when the mashup's input definition declares that attribute. After the call, each work order gets
 * its promised start and end dates rewritten into its own time zone and its appointments sorted by
 * ApptSeq. It also gets a HasAppointment flag and a ModificationsAllowed flag derived from its
 * AllowedModifications list, which is then removed.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.ibm.isccs.core.utils.SCCSUtils;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.ibm.isccs.utils.SCCSDateUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.util.YFCLocale;

import java.text.ParseException;
import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSGetWorkOrderList extends SCCSBasePaginatedMashup {

	/**
	 * The base handling runs first, so the OrderHeaderKey set here is applied on top of whatever
	 * it produces.
	 */
	@Override
	public void massageAPIInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		 super.massageAPIInput(inputEl, mashupMetaData, uiContext);
		 String sOrderHeaderKey = null;		
		 if(!SCUtil.isVoid(
					(uiContext.getRequest()
				.getAttribute("scControllerInput")))) {
		 Element elemInput = (Element)uiContext.getRequest().getAttribute("scControllerInput");
		 Element elemExchangeOrders = SCXmlUtil.getChildElement(elemInput,"ExchangeOrders", true);

		 Element elemExchangeOrder = SCXmlUtil.getChildElement(elemExchangeOrders,"ExchangeOrder");
		 
		 if(! SCUtil.isVoid(elemExchangeOrder))
		 {
			 sOrderHeaderKey = elemExchangeOrder.getAttribute("OrderHeaderKey");			 
		 
			 if(null != sOrderHeaderKey)
			 {			 	
				 // The key is added only when the mashup's input definition already has an
				 // OrderHeaderKey attribute, so mashups that do not expect it are left unchanged.
				 Element elemMashupInputDef = SCCSMashupUtils.getMashupInputDefinition(mashupMetaData);

				 if(elemMashupInputDef.hasAttribute("OrderHeaderKey"))
				 {
				   inputEl.setAttribute("OrderHeaderKey", sOrderHeaderKey);
				 }
			 }
			
		  }
		}
		
	}
	
	
	/**
	* The mashup output handler.
	*
	* @param outEl
	* @param metaData
	* @param uiContext
	* @return the massaged output element
	*/
	 public Element massageOutput(Element outEl, SCUIMashupMetaData metaData,
		        SCUIContext uiContext) {

		 YFCLocale locale = com.yantra.yfc.util.YFCLocale.getYFCLocale(uiContext.getUserPreferences().getLocale().getLocaleCode());
		 Element output = SCXmlUtil.getChildElement(outEl, "Output");
		 if(!SCUIUtils.isVoid(output)){
			 Element workOrders = SCXmlUtil.getChildElement(output, "WorkOrders", true);
			 Iterator<Element> it = SCXmlUtil.getChildren(workOrders);
			 while(it.hasNext()){
				 Element workOrderElem = it.next();
				 String startDate = workOrderElem.getAttribute("PromisedApptStartDate");
				 String endDate = workOrderElem.getAttribute("PromisedApptEndDate");

				 // Promised dates are read with an installation-zone formatter and then written
				 // with a formatter in the work order's Timezone, giving FormattedStartDate and
				 // FormattedEndDate in the work order's local time.
				 String tz = SCCSDateUtils.getInstallationTimeZone();
				 
				 TimeZone installTz = SCCSDateUtils.getTimeZoneFromString(tz);
				 SimpleDateFormat formatter = SCCSDateUtils.getSimpleDateFormatter(installTz);
				 TimeZone timeZone = SCCSDateUtils.getTimeZoneFromString(workOrderElem.getAttribute("Timezone"));
				 SimpleDateFormat toFormatter = SCCSDateUtils.getSimpleDateFormatter(timeZone);
				 
				 // A date that does not parse leaves the formatted attributes unset; if the start
				 // fails, the end is not attempted.
				 try {
					String formattedStartDate = formatter.format(formatter.parse(startDate));
					workOrderElem.setAttribute("FormattedStartDate", toFormatter.format(formatter.parse(formattedStartDate)));

					String formattedEndDate = formatter.format(formatter.parse(endDate));
					workOrderElem.setAttribute("FormattedEndDate", toFormatter.format(formatter.parse(formattedEndDate)));
				} catch (ParseException e) {
				}
				
				 Element workOrderAppointments = SCXmlUtil.getChildElement(workOrderElem,"WorkOrderAppointments", true);
				 // Appointments are sorted by ApptSeq before the check; HasAppointment is set, to
				 // Y, only when at least one child exists.
				 SCCSUtils.sortChildren(workOrderAppointments, new String[]{"ApptSeq"}, false, true);
				 if(!SCUIUtils.isVoid(SCXmlUtil.getFirstChildElement(workOrderAppointments))){
					 workOrderElem.setAttribute("HasAppointment", "Y");
				 }

				 Element allowedModifications = SCXmlUtil.getChildElement(workOrderElem, "AllowedModifications", true);
				 Iterator<Element> itr = SCXmlUtil.getChildren(allowedModifications);
				 while(itr.hasNext()){
					 Element allowedModElem = itr.next();
					 // Only the first CHANGE_APPOINTMENT entry counts: ThroughOverride false or
					 // absent gives Y, true gives N; with no such entry the attribute is not set.
					 if(allowedModElem.getAttribute("ModificationType").equals("CHANGE_APPOINTMENT")){
						 boolean modificationsAllowed = SCXmlUtil.getBooleanAttribute(allowedModElem, "ThroughOverride", false);
						 if(!modificationsAllowed){
							 workOrderElem.setAttribute("ModificationsAllowed", "Y");	
						 } else {
							 workOrderElem.setAttribute("ModificationsAllowed", "N");	
						 }
						 break;
					 }
				 }
				 
				 // The list is removed after use, so the client sees only the derived flag.
				 workOrderElem.removeChild(allowedModifications);
			 }
		 }
		
		 return outEl;
	}	
}
