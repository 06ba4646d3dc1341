/*
 * Formats the instant held by a Calendar as a date string or a time string, using the formats from
 * android.text.format.DateFormat that follow the device's locale and user settings, such as 12- or
 * 24-hour time.
 */
package com.privenex.appkiller.logic;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class DataUtil {

    public static String getReadableDateFromCalendar(Context context, Calendar c)
	{
    	Date date = c.getTime();
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);

        
		return dateFormat.format(date);
	}
    
    public static String getReadableTimeFromCalendar(Context context, Calendar c)
	{
    	Date date = c.getTime();
    	java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		return timeFormat.format(date);
	}
}
