/*
 * Prepares the request for a work order appointment options call and turns the returned promise
 * into an Appointments document of bookable slots. massageInput defaults the requested delivery
 * date to today when no Overrides element is sent and records that in hasReqDelDate. It also saves
 * EnterpriseCode in a field, strips it from the request, and stores the request in the UI context
 * under "input". massageOutput reads that saved request back, so massageInput must run first on
 * the same instance. localMassage then caps the slot window with a rule value fetched for the
 * saved enterprise code, converts slot times from the slot's time zone to the installation time
 * zone, and builds a localized label for each slot.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.utils.SCCSDateUtils;
import com.sterlingcommerce.baseutil.SCDateTimeUtil;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.date.YDate;
import com.yantra.yfc.date.YTime;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCLocale;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSGetWorkOrderAppointmentOptionsMashup extends SCCSBaseMashup {
	
	/**
	 * False once massageInput has had to supply today's date itself; localMassage then lets the
	 * suggested option's first date replace that default when it is later.
	 */
	boolean hasReqDelDate = true;
	/**
	 * Taken from the request in massageInput and sent later as CallingOrganizationCode in
	 * getNoOfDaysToAdd, because the attribute itself is removed before the call.
	 */
	String enterpriseCode = null;
	
	private final YFCLogCategory logger = YFCLogCategory.instance(SCCSGetWorkOrderAppointmentOptionsMashup.class);
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	 {
   
		Element overridesEle = SCXmlUtil.getChildElement(inputEl, "Overrides");

        // With no Overrides, an Overrides element holding today's date in yyyy-MM-dd form is
        // added, so localMassage finds a start for the slot window.
        if(SCUtil.isVoid(overridesEle))
        {
            org.w3c.dom.Document overridesDoc = SCXmlUtil.createDocument("Overrides");
            Element ovrElement = overridesDoc.getDocumentElement();
            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = sfd.format(new Date());
            ovrElement.setAttribute("ReqDeliveryDate", dateStr);
            SCXmlUtil.importElement(inputEl, ovrElement);
            hasReqDelDate = false;
        }
        enterpriseCode = inputEl.getAttribute("EnterpriseCode");
        // EnterpriseCode is kept in the field and removed from the outgoing input; the request is
        // parked in the context because massageOutput needs it later.
        inputEl.removeAttribute("EnterpriseCode");
        uiContext.setAttribute("input", inputEl);
		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}

	/**
	 * Recovers the request saved by massageInput and removes it from the context so it is read
	 * once; a ParseException from slot conversion is logged and not rethrown.
	 */
	@Override
	public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = null;
		com.yantra.yfc.util.YFCLocale locale = YFCLocale.getYFCLocale(uiContext.getUserPreferences().getLocale().getLocaleCode());
		
		if(!SCUtil.isVoid(uiContext.getAttribute("input"))){
			eInput =(Element) uiContext.getAttribute("input");
			uiContext.removeAttribute("input");
		}
		Element eOutput = null;
		try {
			 eOutput = localMassage(outEl,eInput,locale,uiContext);
		} catch (ParseException e) {
			
			logger.error(e);
		}
		return  super.massageOutput(eOutput,mashupMetaData,uiContext);
	}
		
    /**
     * Builds Appointments. It sets FirstAvlDate from the window start, SuggestedApptStart and
     * SuggestedApptEnd, the promise lines, and one Appointment for each qualifying available date
     * of each slot. When quantity is unavailable, it sets HasAnyUnavailableQty and possibly
     * InventoryNotAvl instead.
     */
    private Element localMassage(Element ePromise,Element eInput,com.yantra.yfc.util.YFCLocale locale,SCUIContext uiContext) throws ParseException
    {

    	int slotId = 0;
    	org.w3c.dom.Document dOutput = SCXmlUtil.createDocument("Appointments");
    	Date reqDelDate = null;
    	Date maxDate= null;
    	Date dFirstDate= null;
    	// The suggested first date is read up front only so that it can move a defaulted request
    	// date forward.
    	Element suggestedOption = SCXmlUtil.getChildElement(ePromise, "SuggestedOption");
        if(!SCUtil.isVoid(suggestedOption))
        {
        	Element option = SCXmlUtil.getChildElement(suggestedOption, "Option");
        	String firstDate = option.getAttribute("FirstDate");
        	dFirstDate = YDate.newDate(firstDate);
        	
        }
        // The window is set only when the request carries Overrides with a ReqDeliveryDate;
        // otherwise reqDelDate and maxDate stay null and no Appointment is produced further down.
        if(!(SCUtil.isVoid(SCXmlUtil.getChildElement(eInput, "Overrides")) || SCUtil.isVoid(SCXmlUtil.getChildElement(eInput, "Overrides").getAttribute("ReqDeliveryDate"))))
        {
            reqDelDate = YDate.newDate(SCXmlUtil.getChildElement(eInput, "Overrides").getAttribute("ReqDeliveryDate"));
            // Only a defaulted date is moved: if today was filled in and the option's first date
            // is later, the window starts at that first date instead.
            if(!hasReqDelDate && dFirstDate != null && dFirstDate.after(reqDelDate)){
            	reqDelDate = dFirstDate;
            }
            int noOfDays = getNoOfDaysToAdd(uiContext);
           
            // The window end is the start plus the rule value, e.g. start D with WCC_MAX_APPT_DAYS
            // of 14 gives D plus 14 days; available dates after it are skipped.
            maxDate = SCDateTimeUtil.addDays(reqDelDate, noOfDays);
            
        }
         Element eOutput = dOutput.getDocumentElement();
         if(reqDelDate != null)
         eOutput.setAttribute("FirstAvlDate", (new SimpleDateFormat("yyyy-MM-dd")).format(reqDelDate));
        // Everything below needs SuggestedOption/Option in the promise; without it the output
        // holds at most FirstAvlDate.
        if(!(SCUtil.isVoid(ePromise) || SCUtil.isVoid(SCXmlUtil.getChildElement(ePromise, "SuggestedOption")) || SCUtil.isVoid(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(ePromise, "SuggestedOption"), "Option"))))
        {


    		Element eSuggestedOption =  SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(ePromise, "SuggestedOption"), "Option");
    		String hasAnyUnavailableQty = eSuggestedOption.getAttribute("HasAnyUnavailableQty");
    		// Any value other than Y, including an absent attribute, is treated as fully
    		// available, and appointment slots are listed.
    		if(!SCUtil.equals(hasAnyUnavailableQty,"Y"))
    		{
    		
                	eOutput.setAttribute("SuggestedApptStart", eSuggestedOption.getAttribute("FirstDate"));
                    eOutput.setAttribute("SuggestedApptEnd", eSuggestedOption.getAttribute("LastDate"));
                    SCXmlUtil.importElement(eOutput, SCXmlUtil.getChildElement(eSuggestedOption, "PromiseLines", true));
                  
                    Element eServiceLine = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(eSuggestedOption, "PromiseServiceLines", true), "PromiseServiceLine");
                    if(!SCUtil.isVoid(eServiceLine))
                    {
                        eOutput.setAttribute("RequiredQty", eServiceLine.getAttribute("RequiredQty"));
                        eOutput.setAttribute("UnitOfMeasure", eServiceLine.getAttribute("UnitOfMeasure"));
                        Element eSlots = SCXmlUtil.getChildElement(eServiceLine, "Slots");
                        if(!SCUtil.isVoid(eSlots))
                        {
                            eOutput.setAttribute("TimeZone", eSlots.getAttribute("TimeZone"));

                            // Two formatters are used: one in the slot's declared zone to read
                            // slot times, one in the installation zone to write ApptStart and
                            // ApptEnd.
                            TimeZone timeZoneNode = SCCSDateUtils.getTimeZoneFromString(eSlots.getAttribute("TimeZone"));
                            SimpleDateFormat slotTzFormatter = SCCSDateUtils.getSimpleDateFormatter(timeZoneNode);
                            TimeZone timeZoneInstall = SCCSDateUtils.getInstallTimeZone();
                            SimpleDateFormat clientTzFormatter = SCCSDateUtils.getSimpleDateFormatter(timeZoneInstall);
                            
							for (Element eSlot : SCXmlUtil.getChildrenList(eSlots)) {
                                
                               for (Element eAvailableDate : SCXmlUtil.getChildrenList(SCXmlUtil.getChildElement(eSlot, "AvailableDates", true))) {
                                   
                                    String avlDate = eAvailableDate.getAttribute("Date");
                                    YDate dateToCompare = YDate.newMutableDate(avlDate);
                                    
                                    // A date qualifies only when a window end exists, the date is
                                    // not after it, and both CapacityAvailable and RegionServiced
                                    // are true; either flag missing counts as false.
                                    if(!(SCUtil.isVoid(maxDate)|| dateToCompare.after(maxDate)))
                                    	
                                    	if (SCXmlUtil.getBooleanAttribute(eAvailableDate, "CapacityAvailable", false) && SCXmlUtil.getBooleanAttribute(eAvailableDate, "RegionServiced", false))                                   
                                    {

                                        String startTime = eSlot.getAttribute("StartTime");
                                        String endTime = eSlot.getAttribute("EndTime"); 
                                        
                                        
										// The date, a T separator, the slot time and a 0000 suffix
										// are joined and read in the slot's zone, then rewritten
										// in the installation zone, so the same instant is
										// expressed in installation time.
										String startDateTime = avlDate+"T"+startTime+"0000";
                                        String endDateTime = avlDate +"T"+endTime+"0000";
                                        
                                        Date startDateTzSlot = slotTzFormatter.parse(startDateTime);
                                        Date endDateTzSlot = slotTzFormatter.parse(endDateTime);
                                        
                                        String startDateTzClient = clientTzFormatter.format(startDateTzSlot); 
                                        String endDateTzClient = clientTzFormatter.format(endDateTzSlot); 
                                         
                                        Element eAppointment = SCXmlUtil.createChild(eOutput, "Appointment");
                                        // The explicit attribute calls come after setAttributes,
                                        // so ApptStart, ApptEnd, Date, StartTime and EndTime end
                                        // with the values computed here.
                                        SCXmlUtil.setAttributes(eSlot, eAppointment);
                                        eAppointment.setAttribute("ApptStart", startDateTzClient);                                                                                                                   
                                        eAppointment.setAttribute("ApptEnd", endDateTzClient);
                                        eAppointment.setAttribute("Date", avlDate);
                                        eAppointment.setAttribute("StartTime", startTime);
                                        eAppointment.setAttribute("EndTime", endTime);
                                        // Post-increment gives the first appointment 0, the next
                                        // 1, and so on, counting across every slot in output
                                        // order.
                                        SCXmlUtil.setAttribute(eAppointment, "SlotId", slotId++); 
                                        
                                        // For localization
                                        String formattedStartTime = SCCSDateUtils.getFormattedTime(startTime, uiContext);
                                        String formattedEndTime = SCCSDateUtils.getFormattedTime(endTime, uiContext);
                                        
                                        YDate startDate = new YDate(true);
                                        startDate = YDate.newMutableDate(avlDate);
                                        YTime sTime = YTime.getYTime(eSlot.getAttribute("StartTime"));
                                        YTimestamp start = YTimestamp.newMutableTimestamp(startDate, sTime);
                                        YTime eTime = YTime.getYTime(eSlot.getAttribute("EndTime"));
                                        YTimestamp end = YTimestamp.newMutableTimestamp(startDate, eTime);
                                        // The localized pattern receives the date in the user's
                                        // locale as argument 0 and the localized start and end
                                        // times as arguments 1 and 2.
                                        String formattedTimeForSlots = SCUILocalizationHelper.getString(uiContext, "Formatted_Time_WorkOrder");
                                        String formattedStr = MessageFormat.format(formattedTimeForSlots, startDate.getDateString(locale), formattedStartTime, formattedEndTime );
                                        
                                        eAppointment.setAttribute("FormattedAppt", formattedStr);

                                        StringBuffer s = new StringBuffer(start.getString("yyyy-MM-dd'T'HH:mm:ss", locale));
                                        s.insert(s.length() - 2, ":");
                                        StringBuffer e = new StringBuffer(end.getString("yyyy-MM-dd'T'HH:mm:ss", locale));
                                        e.insert(e.length() - 2, ":");
                                }
                                }
                                }                                            
                        }
                    }                
    	
    		}
    		else
            {
    			// When quantity is short no slots are listed; the flag is passed through and each
    			// assignment of each promise line is checked.
    			eOutput.setAttribute("HasAnyUnavailableQty", hasAnyUnavailableQty);             
               Element promiseLines = SCXmlUtil.getChildElement(eSuggestedOption, "PromiseLines");              
                if(!SCUtil.isVoid(promiseLines))
                {
                	Iterator<Element> promisingLineItr =  SCXmlUtil.getChildren(promiseLines);
                	while(promisingLineItr.hasNext())
                	{
                		Element promiseLine = promisingLineItr.next();
                		if(!SCUtil.isVoid(promiseLine))
                		{
                          Element assignments = SCXmlUtil.getChildElement(promiseLine, "Assignments");
                  		if(!SCUtil.isVoid(assignments))
                  		{
                  			Iterator<Element> assignmentItr = SCXmlUtil.getChildren(assignments);
                    		while(assignmentItr.hasNext())
                    		{
                    			Element assignment = assignmentItr.next();
                    			// getAttribute yields an empty string for a missing attribute, so
                    			// the comparison does not fail; any one match sets
                    			// InventoryNotAvl.
                    			if(assignment.getAttribute("EmptyAssignmentReason").equals("NOT_ENOUGH_PRODUCT_CHOICES"))
                    			{
                    				eOutput.setAttribute("InventoryNotAvl","Y");
                    			}
                    		}
                  		   
                  		}
                		}
                		
                	}
                }
            }
        }
                 
          return eOutput;
    }
		
    /**
     * Asks the workOrder_getDaysForShowingAppt mashup for the WCC_MAX_APPT_DAYS rule of the
     * enterprise captured in massageInput and reads RuleSetValue as an int.
     */
    private int getNoOfDaysToAdd(SCUIContext uiContext)
    {  
    	org.w3c.dom.Document rulesDoc = SCXmlUtil.createDocument("Rules");
    	Element rulesElem = rulesDoc.getDocumentElement();
    	rulesElem.setAttribute("CallingOrganizationCode", enterpriseCode);
    	rulesElem.setAttribute("RuleSetFieldName", "WCC_MAX_APPT_DAYS");
    	
    	Element output = callXAPIMashup("workOrder_getDaysForShowingAppt", rulesElem, uiContext);    	
        return	SCXmlUtil.getIntAttribute(output, "RuleSetValue");
    }
    
	/**
	 * Resolves the zone id and delegates to the TimeZone overload.
	 */
	public static Date addDates(Date date1, Date date2,String timeZoneStr) {
		TimeZone tz = getTimeZoneFromString(timeZoneStr);
		return addDates( date1, date2, tz) ;
	}

	private static TimeZone getTimeZoneFromString(String timeZoneStr) {
		return TimeZone.getTimeZone(timeZoneStr);
	}
		
	
	private static Element callXAPIMashup(String mashupId, Element input, SCUIContext uiContext){
        
        return (Element) SCUIMashupHelper.invokeMashup(mashupId, input, uiContext);
  }

	/**
	 * Adds the millisecond values of both dates and the zone's raw offset, ignoring daylight
	 * saving; e.g. 1000 ms plus 2000 ms in a zone with raw offset 3600000 gives 3603000 ms.
	 */
	public static Date addDates(Date date1, Date date2,TimeZone timeZone) {
		return new Date(date1.getTime()+
				timeZone.getRawOffset()+ date2.getTime());
	}

	}
