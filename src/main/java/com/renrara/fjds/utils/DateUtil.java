/*
 * Formats a date relative to now for display. A recent past time is shown as seconds or minutes
 * ago; otherwise the absolute time is shown, with fewer details when the year or the day matches
 * today.
 */
package com.renrara.fjds.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
	private DateUtil(){
		
	}
	public static String toString(Date date){
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		
		Calendar pass = Calendar.getInstance();
		pass.setTime(date);
		// The age is counted in whole seconds. A date 150 seconds old gives "2 minutes ago"; an
		// age of 3600 or more, or a future date, goes to the patterns below.
		int diff = (int) ((now.getTimeInMillis() - pass.getTimeInMillis())/1000);
		
		
		if (diff < 0){
			// future dates fall through to the absolute format
		}else if (diff < 30 ){
			return "Just now";
		}else if (diff < 60){
			return diff + " seconds ago";
		}else if (diff < 3600){
			return (diff / 60) + " minutes ago";
		}
		String pattern;
		
		if ( now.get(Calendar.YEAR) != pass.get(Calendar.YEAR) ){
			pattern = "dd/MM/yyyy HH:mm";
		}else{
			if ( now.get(Calendar.MONTH) != pass.get(Calendar.MONTH) ||
			now.get(Calendar.DAY_OF_MONTH) != pass.get(Calendar.DAY_OF_MONTH)){
				pattern = "dd/MM HH:mm";
			}else{
				pattern = "'Today 'HH:mm";
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern,Locale.US);
		return sdf.format(date);
	}
}
