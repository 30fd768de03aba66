/*
 * Date and time helpers built around the installation time zone. Static methods resolve that zone,
 * either from the install time zone string or from the locale configured under
 * yfs.install.localecode. Other methods build a formatter for a given zone, render 24-hour times
 * as localized AM/PM text, and parse a date joined to an hour-shifted start time. The class
 * extends ICU TimeZone with fixed zero-offset, no-daylight overrides, and none of the static
 * methods use an instance.
 */
package com.ibm.isccs.utils;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.util.YFCConfigurator;
import com.yantra.yfc.util.YFCLocale;
import com.yantra.yfc.util.YFCTimeZone;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;

// SCCSDateUtils util class for generic date related methods. Provides functionality for time zone conversion
public class SCCSDateUtils extends TimeZone {

	private static final long serialVersionUID = -3886695907591975544L;
	
	public static String getInstallationTimeZone(){
		String tz =  YFCTimeZone.getInstallTimeZoneString();
		// A bare offset such as "+05:30" is prefixed to become "GMT+05:30", while named zones are
		// returned unchanged.
		if (tz.startsWith("+") || tz.startsWith("-")){
			tz = "GMT"+tz;
		}
		return tz;
	}

	
	public static TimeZone getInstallTimeZone() {
		String sLocaleCode = YFCConfigurator.getInstance().getProperty(
				"yfs.install.localecode");
		YFCLocale locale = YFCLocale.getYFCLocale(sLocaleCode);
		return getTimeZoneVal(locale);
	}
	
	public static TimeZone getTimeZoneFromString(String tz){
		return TimeZone.getTimeZone(tz);
	}
	
	private static TimeZone getTimeZoneVal(YFCLocale aLocale) {
		TimeZone lTz = null;
		// If there is no locale, the lookup is skipped and the default zone is used instead.
		if (aLocale != null) {
			lTz = TimeZone.getTimeZone(aLocale.getTimezone());
		}
		if (lTz == null) {
			lTz = TimeZone.getDefault();
		}
		return lTz;
	}


	/**
	 * These TimeZone overrides pin the offset at zero and turn off daylight saving, and
	 * setRawOffset ignores its argument.
	 */
	public int getOffset(int era, int year, int month, int day, int dayOfWeek,
			int milliseconds) {
		return 0;
	}

	public void setRawOffset(int offsetMillis) {
	}

	@Override
	public int getRawOffset() {
		return 0;
	}

	public boolean useDaylightTime() {
		return false;
	}

	@Override
	public boolean inDaylightTime(Date date) {
		return false;
	}
	
	public static SimpleDateFormat getSimpleDateFormatter(TimeZone tz){
		// The pattern has no zone field, so the zone set here decides which instant a wall-clock
		// string maps to.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		formatter.setTimeZone(tz);
		return formatter;
	}

    public static String getFormattedTime(String time, SCUIContext context) {
	 // getting value of AM and PM from Param passed to function in ISO Format
      String retStr = "";
      String timeStr = "";
      String sFormatKeyAM = SCUILocalizationHelper.getString(context, "AM_Time");
      String sFormatKeyPM = SCUILocalizationHelper.getString(context, "PM_Time");
        // A void input skips everything and returns the empty string.
        if (!SCUIUtils.isVoid(time)) {
        	// Expects the colon at index 2. For example, "15:30" gives hour 15, shifted to "03"
        	// and passed as {0} to the PM pattern. "12:05" keeps 12 under PM, and "00:10" stays
        	// "00:10" under AM.
        	String hourStr = time.substring(0, 2);
              String minStr = time.substring(3, 5);
              int hour = Integer.valueOf(hourStr);
              if (hour >= 12) {
                     if (hour == 12) {
                     timeStr = hourStr + ":" + minStr;
                     retStr = MessageFormat.format(sFormatKeyPM, timeStr);
                   } else {
                     hour = hour - 12;
                     hourStr = String.valueOf(hour);
                     if (hour < 10) {
                         hourStr = "0" + hourStr;
                     }
                     timeStr = hourStr + ":" + minStr;
                     retStr = MessageFormat.format(sFormatKeyPM, timeStr);
                   }
              } else {
                    timeStr = hourStr + ":" + minStr;
                    retStr = MessageFormat.format(sFormatKeyAM, timeStr);

              }
        }
        return retStr;
   }
    
    
    public static Date adjustTimeWithoutDST (String avlDate, String startTime, SimpleDateFormat slotTzFormatter) {
    	// always adjusts the hour by +1
    	String timeStr = "";
    	Date startDateTzSlot = null;
    	if (!SCUtil.isVoid(startTime)) {
    		String[] splitVal = startTime.split(":");
    		// A start time of "09:30" splits into ["09","30"] and becomes "10:30". "08" becomes
    		// "9", with no zero padding.
    		if (!SCUtil.isVoid(splitVal[0])) {
    			int hour = Integer.valueOf(splitVal[0]);
    			hour++;
    			timeStr = Integer.toString(hour);
    		}
    		for (int i=1;i<splitVal.length;i++) {  //splitVal[0] has hours which we used
    			timeStr+=":"+splitVal[i];
    		}
    		String startDateTime = avlDate+"T"+timeStr+"0000";
            try {
               // A parse failure is swallowed, so the caller gets null, the same as for a void
               // start time.
               startDateTzSlot = slotTzFormatter.parse(startDateTime);
            } catch (ParseException e) {
//          ignore                   
            }
    	}
		return startDateTzSlot;
    }


}
