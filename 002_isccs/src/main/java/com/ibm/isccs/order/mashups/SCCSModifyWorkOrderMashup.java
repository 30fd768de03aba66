/*
 * Reshapes the XML of a work-order modification mashup on its way in and out. On input, every
 * appointment loses its ApptStatus, and FAILED ones also lose ApptSeq and WorkOrderApptKey. On
 * output, the promised appointment start and end dates are converted from the installation time
 * zone into the zone named by the Timezone attribute. Appointments are then sorted by ApptSeq and
 * HasAppointment is flagged. ModificationsAllowed is derived from the CHANGE_APPOINTMENT entry,
 * and AllowedModifications is dropped. The two overrides share no state but the logger.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.core.utils.SCCSUtils;
import com.ibm.isccs.utils.SCCSDateUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCLocale;

import java.text.ParseException;
import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSModifyWorkOrderMashup extends SCCSBaseMashup {
  
  private final YFCLogCategory logger = YFCLogCategory
      .instance(SCCSModifyWorkOrderMashup.class);

  @Override
  public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
  
    // When WorkOrderAppointments is absent, the input is returned unchanged.
    Element workOrdersApptsElem = SCXmlUtil.getChildElement(inputEl, "WorkOrderAppointments");
    if(!SCUIUtils.isVoid(workOrdersApptsElem)) {
      Iterator<Element> it = SCXmlUtil.getChildren(workOrdersApptsElem);
      while(it.hasNext()) {
        Element workOrderApptElem = it.next();
        if(SCUIUtils.equals(workOrderApptElem.getAttribute("ApptStatus"), "FAILED")) {
          workOrderApptElem.removeAttribute("ApptSeq");
          workOrderApptElem.removeAttribute("WorkOrderApptKey");
        }
        // ApptStatus is removed from every appointment, failed or not, only after the check above
        // has read it.
        workOrderApptElem.removeAttribute("ApptStatus");
      }
    }    
    
    return inputEl;
  }

  @Override
  public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
    // get the current users locale preference
    YFCLocale ycpLocale = YFCLocale.getYFCLocale(uiContext.getUserPreferences().getLocale().getLocaleCode());
    
    // convert the appointment start and end date (PromisedApptStartDate, PromisedApptEndDate)
    // from the installation timezone to the timezone given in Timezone
    String startDate = outEl.getAttribute("PromisedApptStartDate");
    String endDate = outEl.getAttribute("PromisedApptEndDate");
    String tz = SCCSDateUtils.getInstallationTimeZone();
    TimeZone installTz = SCCSDateUtils.getTimeZoneFromString(tz);
    // Both formatters come from the same helper: this one reads in the installation zone, while
    // toFormatter writes in the output's own Timezone.
    SimpleDateFormat formatter = SCCSDateUtils.getSimpleDateFormatter(installTz);
    TimeZone timeZone = SCCSDateUtils.getTimeZoneFromString(outEl.getAttribute("Timezone"));
    SimpleDateFormat toFormatter = SCCSDateUtils.getSimpleDateFormatter(timeZone);
    try {
      // Each date is parsed and formatted in the installation zone, parsed again, then written in
      // the target zone. If the start date cannot be parsed, neither formatted attribute is set;
      // if only the end date fails, FormattedStartDate stays.
      String formattedStartDate = formatter.format(formatter.parse(startDate));
      outEl.setAttribute("FormattedStartDate", toFormatter.format(formatter.parse(formattedStartDate)));
      String formattedEndDate = formatter.format(formatter.parse(endDate));
      outEl.setAttribute("FormattedEndDate", toFormatter.format(formatter.parse(formattedEndDate)));
    }
    catch (ParseException e) {
      // A parse failure is only logged, so the rest of the output is still processed.
      logger.error(e);
    }
    
    Element workOrderAppointments = SCXmlUtil.getChildElement(outEl, "WorkOrderAppointments", true);
    
    SCCSUtils.sortChildren(workOrderAppointments, new String[]{"ApptSeq"}, false, true);
    
    // HasAppointment is set only when at least one appointment exists; otherwise the attribute is
    // left absent rather than set to N.
    if(!SCUIUtils.isVoid(SCXmlUtil.getFirstChildElement(workOrderAppointments))) {
      outEl.setAttribute("HasAppointment", "Y");
    }
    
    Element allowedModifications = SCXmlUtil.getChildElement(outEl, "AllowedModifications", true);
    Iterator<Element> itr = SCXmlUtil.getChildren(allowedModifications);
    while(itr.hasNext()){
      Element allowedModElem = itr.next();      
     // getAttribute yields an empty string for a missing attribute, so this comparison cannot hit
     // a null.
     if(!allowedModElem.getAttribute("ModificationType").equals("CHANGE_APPOINTMENT")) {
       continue;
       
     }else {
       //Check if the Appointment modification is allowed
       boolean modificationsAllowed = SCXmlUtil.getBoolean(allowedModElem.getAttribute("ThroughOverride")) ;
       // Only the first CHANGE_APPOINTMENT entry decides. ThroughOverride false gives Y and true
       // gives N; with no such entry, ModificationsAllowed is never set.
       if(!modificationsAllowed) {
         outEl.setAttribute("ModificationsAllowed", "Y");
         break; 
       }else {
         outEl.setAttribute("ModificationsAllowed", "N");
         break;
       }
       
     }
    }
    
    // AllowedModifications is removed only after being read, so it is not returned in the
    // response.
    outEl.removeChild(allowedModifications);  
    
    return outEl;
  }

}
